/*
 * Plays a camera's audio stream over HTTP. The constructor registers the inner Runnable with
 * setPlaybackClass. When that Runnable runs, it reads repeated 40-byte little-endian headers, each
 * followed by a payload of the length the header gives. It picks a decoder from the first header's
 * format code and writes PCM to an 8 kHz mono 16-bit AudioTrack. Progress is reported to the
 * camera through onAudioStateChanged, and the track is closed on every exit path.
 */
package com.ixlavex.audio.drivers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixlavex.audio.AudioStreamer;
import com.ixlavex.audio.Decoder;
import com.ixlavex.audio.G711ACodec;
import com.ixlavex.audio.G711UCodec;
import com.ixlavex.audio.G726Codec;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ACASStreamer extends AudioStreamer {
		
	private static final int PCM   = 16;
	private static final int ULAW  = 1;
	private static final int ALAW  = 2;
	private static final int G726  = 4096;
	

	public ACASStreamer(IPCamera cam) {
		super(cam);
		setPlaybackClass(new audioThread(cam));
	}
	
	/**
	 * Reads exactly length bytes in slices of at most 4096, so the buffer grows with the data
	 * actually received rather than being sized from the header up front. For example, 10000 gives
	 * slices of 4096, 4096 and 1808. Zero returns an empty array, and readFully throws
	 * EOFException if the stream ends early.
	 */
	private static byte[] readPacket(DataInputStream dis, int length) throws IOException {
		if (length < 0) throw new IOException("Invalid packet length " + length);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
		byte[] chunk = new byte[Math.min(length, 4096)];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			dis.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	private class audioThread implements Runnable {
		IPCamera cam;
		
		public audioThread(IPCamera cam) {
			this.cam = cam;
		}
		
		public void run() {		
			// getMinBufferSize returns bytes, and that smallest legal size becomes the streaming
			// track's buffer.
			int minBuff=AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			setAudioTrack(new AudioTrack(AudioManager.STREAM_MUSIC,8000,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,minBuff,AudioTrack.MODE_STREAM));
			
			try {
				URLCommand audioURL = new URLCommand("/audio/ACAS.cgi");
				cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
				
				HttpURLConnection con = (HttpURLConnection)cam.sendCommand(audioURL);
				if (con != null) {		
					cam.onAudioStateChanged(MediaStateEnum.CONNECTED);

					boolean audioTrackReady = false;
					InputStream is = con.getInputStream();				
					DataInputStream dis = new DataInputStream(is);
					byte[] payloadHeader = new byte[40];
					Decoder decoder = null;
					boolean formatChecked = false;
					boolean formatSupported = false;
					
					// Thread.interrupted() clears the flag as it checks it, so an interrupt ends
					// the loop only after the current packet is read and written.
					while (!Thread.interrupted()) {
						dis.readFully(payloadHeader);
						
						PayloadHeaderWrapper phw = new PayloadHeaderWrapper(payloadHeader);  							  					  	
						
						int length=phw.getDataLength();
						
						// verify current format is a format we support
						int fmt = phw.getFormat();
						// Only the first header's format is inspected; every later packet goes
						// through the decoder chosen here, or is passed raw if that format was
						// PCM.
						if (!formatChecked) {
							if (fmt == PCM) { 
								formatSupported = true;
							} else if (fmt == ULAW) {
								formatSupported = true;
								if (decoder == null) decoder = new G711UCodec();
							} else if (fmt == ALAW) {
								formatSupported = true;
								if (decoder == null) decoder = new G711ACodec();
							} else if (fmt == G726) {
								formatSupported = true;
								// The first argument is rate times bits; for example 8000 Hz at 4
								// bits gives 32000.
								if (decoder == null) decoder = new G726Codec(phw.getSampleRate()*phw.getSampleBits(), true);
							} 

							
							formatChecked = true;
							// An unknown format ends playback right away; finally still closes the
							// track.
							if (!formatSupported) {
								con.disconnect();
								cam.onAudioStateChanged(MediaStateEnum.ERROR);
								return;
							}
						}
						
						
						byte[] audioPacket=readPacket(dis, length);
						
						if (!audioTrackReady) {
							audioTrackReady = true;
							playAudioTrack();
						}
						
			    		//decode the audio if needed
			    		if (decoder == null) {
			    			 // For PCM the payload bytes go to the track unchanged, so the stream
			    			 // must already be 16-bit samples at 8 kHz.
			    			 writeAudioTrack(audioPacket,0,length);
			    		} else {
			    			 // getSampleCount sizes the output from the payload length, and decode
			    			 // returns how many shorts it filled; nothing is written when that is
			    			 // zero.
			    			 short[] pcm16 = new short[decoder.getSampleCount(length)];
							 int decoded = decoder.decode(pcm16, audioPacket, length, 0);
							 if (decoded > 0) writeAudioTrack(pcm16,0, decoded);
			    		}
					}
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);
					con.disconnect();
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);
				}
				// Also reached when sendCommand returns null, so the camera ends INACTIVE without
				// ever passing through CONNECTED.
				cam.onAudioStateChanged(MediaStateEnum.INACTIVE);
			} catch (IOException e) {
				IPCameraApplication.debugLog("ACASStrreamer", e.getMessage());
				cam.onAudioStateChanged(MediaStateEnum.ERROR);
			} finally {
				closeAudioTrack();
			}
		} 
	}
	
	/**
	 * Reads header fields at fixed byte offsets with absolute gets, so the buffer position never
	 * moves and the getters can be called in any order.
	 */
	public class PayloadHeaderWrapper {
		ByteBuffer buf; 
		
		public PayloadHeaderWrapper(byte[] data) {
			buf = ByteBuffer.wrap(data);
	        buf.order(ByteOrder.LITTLE_ENDIAN);
		}
		
		public long getId() {
			return buf.getLong(0);
		}

		public long getHeaderLength() {
			return buf.getLong(4);
		}

		public int getDataLength() {
			return (int) buf.getLong(8);
		}

		public long getSequenceNumber() {
			return buf.getLong(12);
		}

		public long getTimeSec() {
			return buf.getLong(16);
		}

		/**
		 * Format, channels, rate and bits are signed 16-bit fields at offsets 28 to 35.
		 */
		public int getFormat() {
			return buf.getShort(28);
		}

		public int getChannels() {
			return buf.getShort(30);
		}

		public int getSampleRate() {
			return buf.getShort(32);
		}

		public int getSampleBits() {
			return buf.getShort(34);
		}
	}
}
