/*
 * Plays uncompressed WAV audio sent over HTTP. The nested Runnable connects with the camera's
 * playback URL, reads the 36-byte RIFF and format header and one 8-byte sub-chunk header, and
 * sizes an AudioTrack from the header's rate, channel count and sample width. It then copies raw
 * bytes from the stream to the track until the stream ends or the thread is interrupted. The
 * buffer field holds each block between the read and the write.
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

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;

public class WaveStreamer extends AudioStreamer {
	/**
	 * Reads take at most BUFF_SIZE - 1 bytes, leaving the last slot for the byte that evens out an
	 * odd count. For example, 4999 bytes read gets one more at index 4999 and becomes a 5000-byte
	 * write.
	 */
	static final int BUFF_SIZE = 5000;
	final byte[] buffer = new byte[BUFF_SIZE];

	public WaveStreamer(IPCamera cam) {
		super(cam);
		setPlaybackClass(new audioThread(cam));
	}

	private class WaveHeader {
		public byte header_id[] = new byte[4];
		public int size;
		public byte format[] = new byte[4];
		public byte format_id[] = new byte[4];
		public int format_size;
		public short audioformat;
		public short numchannels;
		public int samplerate;
		public int byterate;
		public short blockalign;
		public short bitspersample;

		public void load(DataInputStream dis) throws IOException {
			ByteBuffer buf;
			// The 36 bytes hold three 4-byte tags, four ints and four shorts, read in field order:
			// 12 + 16 + 8 = 36.
			byte[] bytes = new byte[36];
			dis.readFully(bytes);
			buf = ByteBuffer.wrap(bytes);
			buf.order(null);
			buf.get(header_id);
			size = buf.getInt();
			buf.get(format);
			buf.get(format_id);
			format_size = buf.getInt();
			audioformat = buf.getShort();
			numchannels = buf.getShort();
			samplerate = buf.getInt();
			byterate = buf.getInt();
			blockalign = buf.getShort();
			bitspersample = buf.getShort();
		}
	}

	private class WaveSubChunk {
		
		public byte id[] = new byte[4];
		public int size;

		public void load(DataInputStream dis) throws IOException {
			ByteBuffer buf;
			byte[] bytes = new byte[8];
			dis.readFully(bytes);
			buf = ByteBuffer.wrap(bytes);
			buf.order(null);
			buf.get(id);
			size = buf.getInt();
		}
	}

	private class audioThread implements Runnable {
		
		IPCamera cam;

		public audioThread(IPCamera cam) {
			this.cam = cam;
		}

		@Override
		public void run() {
			try {
				URLCommand audioURL = cam.getAudioPlaybackURL();
				cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
				HttpURLConnection con = (HttpURLConnection) 
					cam.sendCommand(audioURL);
				if (con != null) {
					cam.onAudioStateChanged(MediaStateEnum.CONNECTED);
					InputStream is = con.getInputStream();
					DataInputStream dis = new DataInputStream(is);

					WaveHeader waveHeader = new WaveHeader();
					waveHeader.load(dis);					
                            
					WaveSubChunk subChunk = new WaveSubChunk();
					// Only this one sub-chunk header is read and its size is not used, so the
					// bytes after it are played as samples. The stream therefore has to put its
					// data chunk right after a 16-byte fmt body.
					subChunk.load(dis);

					final int samplerate = waveHeader.samplerate;
					// A channel count of 1 gives mono and any other count stereo; 8 bits per
					// sample gives 8-bit PCM and any other width 16-bit.
					final int channelconfig = (waveHeader.numchannels == 1) ? 
						AudioFormat.CHANNEL_OUT_MONO : 
						AudioFormat.CHANNEL_OUT_STEREO;

					final int audioformat = (waveHeader.bitspersample == 8) ?
						AudioFormat.ENCODING_PCM_8BIT : 
						AudioFormat.ENCODING_PCM_16BIT;
					
					int minBufferSize = android.media.AudioTrack.getMinBufferSize(
						samplerate, 
						channelconfig, 
						audioformat);
					
					// The track gets twice the minimum buffer for the header's format.
					setAudioTrack( new AudioTrack(AudioManager.STREAM_MUSIC, 
						samplerate, 
						channelconfig, 
						audioformat, 
						minBufferSize*2,
						AudioTrack.MODE_STREAM));	
				
					playAudioTrack();
					while(!Thread.currentThread().isInterrupted()) {
						synchronized(buffer) {
							// is and dis wrap the same stream, and DataInputStream adds no
							// buffering of its own, so reading from either keeps the bytes in
							// order.
							int amountRead = is.read(buffer, 0, BUFF_SIZE - 1);
							// An odd count would split a 16-bit sample and shift every later one, so the
							// sample's other byte is read too.
							if (amountRead % 2 == 1)
								dis.readFully(buffer, amountRead++, 1);
							// At end of stream read returns -1, and -1 % 2 is -1 in Java, so the
							// odd-count step is skipped and this branch breaks out.
							if(amountRead!= -1)
								writeAudioTrack(buffer, 0, amountRead);
							else break;
						}
					}
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);
					con.disconnect();
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);
				}

				cam.onAudioStateChanged(MediaStateEnum.INACTIVE);
			} catch (IOException e) {
				IPCameraApplication.debugLog("WaveStreamer", e.getMessage());
				cam.onAudioStateChanged(MediaStateEnum.ERROR);
			} finally {
				closeAudioTrack();
			}
		}
	}
}
