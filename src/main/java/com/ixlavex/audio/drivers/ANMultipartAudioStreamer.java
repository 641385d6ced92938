/*
 * Plays a camera's PCM audio, which arrives as a stream of multipart parts. The constructor
 * registers the inner Runnable as the playback class. For each part the Runnable skips the text
 * headers up to the blank line, then reads a 28-byte little-endian binary header and the payload
 * whose size that header gives. Each payload is written unchanged to an 8 kHz mono 16-bit
 * AudioTrack. The first packet that fails the type or format check ends the stream with an ERROR
 * state.
 */
package com.ixlavex.audio.drivers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixlavex.audio.AudioStreamer;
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

public class ANMultipartAudioStreamer extends AudioStreamer {
	
	public ANMultipartAudioStreamer(IPCamera cam) {
		super(cam);
		setPlaybackClass(new audioThread(cam));
	}
	
	/**
	 * Reads exactly length bytes in slices of at most 4096, so memory grows only with received
	 * data. For example, 5000 reads 4096 and then 904. A negative length throws IOException, which
	 * run reports as ERROR.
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
			int minBuff=AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			setAudioTrack(new AudioTrack(AudioManager.STREAM_MUSIC,8000,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,minBuff,AudioTrack.MODE_STREAM));
			
			try {
				URLCommand audioURL = new URLCommand("/cgi/audio/audio.cgi?type=PCM");
				cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
				
				HttpURLConnection con = (HttpURLConnection)cam.sendCommand(audioURL);
				if (con != null) {		
					cam.onAudioStateChanged(MediaStateEnum.CONNECTED);

					boolean audioTrackReady = false;
					InputStream is = con.getInputStream();				
					DataInputStream dis = new DataInputStream(is);
					// One header array is reused for every packet; PayloadHeaderWrapper wraps it
					// without copying, so each wrapper is only valid until the next readFully.
					byte[] payloadHeader = new byte[28];
					
					while (!Thread.interrupted()) {
						// read everything up to blank line
						String text = "";
						// readLine returns null at end of stream, which also ends this loop; the
						// following readFully then throws EOFException and the state becomes
						// ERROR.
						do {
							text = dis.readLine();
						} while (text != null && text.length() > 0);
						

						
						dis.readFully(payloadHeader);
						
						PayloadHeaderWrapper phw = new PayloadHeaderWrapper(payloadHeader);  							  					  	
						
				    	int length=phw.getSize();
				    	int type = phw.getType();
				    	
				    	// bit fields of the format word; decoded but not used
				    	int fmt = phw.getFormat();
						int rate = (fmt>>4)&0x3;
						int channels = (fmt>>6)&0x7;
						int bitsPerSample = (fmt>>9)&0x3;
						
						// only type 0x41 with format code 2 in the low nibble is accepted
						if (type != 0x41 || (fmt & 0xf) != 2) {
							con.disconnect();
							cam.onAudioStateChanged(MediaStateEnum.ERROR);
							return;
						}

						
						byte[] audioPacket=readPacket(dis, length);
						
						
						// Playback starts only once the first full payload is in hand, so the
						// track never starts on an empty buffer.
						if (!audioTrackReady) {
							audioTrackReady = true;
							playAudioTrack();
						}
						// The payload bytes are handed over unchanged, so they must already be
						// 16-bit samples matching the track's 8 kHz mono setup.
						writeAudioTrack(audioPacket,0,audioPacket.length);
					}
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);
					con.disconnect();
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);
				}
				// Reported after a normal disconnect and also when sendCommand returned null.
				cam.onAudioStateChanged(MediaStateEnum.INACTIVE);
			} catch (IOException e) {
				IPCameraApplication.debugLog("ANMultipartAudio", e.getMessage());
				cam.onAudioStateChanged(MediaStateEnum.ERROR);
			} finally {
				closeAudioTrack();
			}
		} 
	}
	
	/**
	 * Gives absolute little-endian int reads of the 28-byte part header: counter at 0, size at 4,
	 * type at 8, format at 20 and status at 24.
	 */
	public class PayloadHeaderWrapper {
		ByteBuffer buf; 
		
		public PayloadHeaderWrapper(byte[] data) {
			buf = ByteBuffer.wrap(data);
	        buf.order(ByteOrder.LITTLE_ENDIAN);
		}
		
		public int getCounter() {
			return buf.getInt(0);
		}
		
		public int getSize() {
			return buf.getInt(4);
		}

		public int getType() {
			return buf.getInt(8);
		}
		
		public int getFormat() {
			return buf.getInt(20);
		}
		
		public int getStatus() {
			return buf.getInt(24);
		}
	}
}
