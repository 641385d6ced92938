/*
 * Plays audio from cameras that answer an HTTP request with one continuous audio body. The
 * constructor picks the request path by camera type. The nested Runnable opens the connection and
 * chooses a G.711 µ-law or G.726 decoder from the response's Content-Type header. It then reads
 * fixed-size blocks, decodes them and writes them to an 8 kHz mono 16-bit AudioTrack until the
 * thread is interrupted or the stream fails.
 */
package com.ixlavex.audio.drivers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixlavex.audio.AudioStreamer;
import com.ixlavex.audio.Decoder;
import com.ixlavex.audio.G711UCodec;
import com.ixlavex.audio.G726Codec;
import com.ixlavex.cameraprofiles.ABS1;
import com.ixlavex.cameraprofiles.ABS2;
import com.ixlavex.cameraprofiles.Sony4;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class SinglepartAudioStreamer extends AudioStreamer {
        private final String LOG_TAG = "iProAudio";
	/**
	 * The default equals what setABSAudio sets, so among the checked types only Sony4 cameras get
	 * a different path.
	 */
	private String urlCmd = "/fromserver.cgi?httptype=singlepart";

	public SinglepartAudioStreamer(IPCamera cam) {
		super(cam);

		setPlaybackClass(new audioThread(cam));

		if ((cam instanceof ABS1) || (cam instanceof ABS2))
			setABSAudio();
		else if( cam instanceof Sony4)
			setSony();
	}

	private void setABSAudio() {
		urlCmd = "/fromserver.cgi?httptype=singlepart";
	}
	
	private void setSony()
	{
		urlCmd = "/audio";
	}
	
	private class audioThread implements Runnable {
		IPCamera cam;

		public audioThread(IPCamera cam) {
			this.cam = cam;
		}

		@Override
		public void run() 
		{
			int bufferSize = android.media.AudioTrack.getMinBufferSize(8000, 
						AudioFormat.CHANNEL_OUT_MONO, 
						AudioFormat.ENCODING_PCM_16BIT);

                	setAudioTrack( new AudioTrack(AudioManager.STREAM_MUSIC, 
						8000, 
						AudioFormat.CHANNEL_OUT_MONO, 
						AudioFormat.ENCODING_PCM_16BIT, 
						bufferSize, 
						AudioTrack.MODE_STREAM));	

			try {
                		URLCommand audioURL = new URLCommand(urlCmd);
                		Decoder decoder = null;
                		cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
                		HttpURLConnection con =(HttpURLConnection) 
					cam.sendCommand(audioURL, 20000,
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:23.0) Gecko/20100101 Firefox/23.0",
						false, false);

                		if (con != null) 
				{
					cam.onAudioStateChanged(MediaStateEnum.CONNECTED);
					boolean audioTrackReady = false;
					InputStream is = con.getInputStream();
					DataInputStream dis = new DataInputStream(is);

	                            	String contentType = con.getHeaderField("content-type");
                            		// With no Content-Type header nothing is played, and the
                            		// connection goes straight through the disconnect states.
                            		if (contentType != null) 
					{
						// Types are matched as lowercase substrings, so "audio/32kadpcm" gives
						// 32000, and anything unmatched ends with ERROR before playback.
						contentType = contentType.toLowerCase();
						if(contentType.contains("audio/basic") || 
							contentType.contains("audio/pcmu")) {
							decoder = new G711UCodec();
                            			} else if (contentType.contains("16kadpcm")) {
                            				decoder = new G726Codec(16000, true);
						} else if (contentType.contains("32kadpcm")) {
							decoder = new G726Codec(32000, true);
						}

						if (decoder == null) {
							con.disconnect();
							cam.onAudioStateChanged(MediaStateEnum.ERROR);
							return;
						}
						
						// audioTrackReady is never set true in this driver, so playAudioTrack
						// always runs once before the loop.
						if (!audioTrackReady)
							playAudioTrack();

						// Each block is twice the track's minimum buffer in bytes; if that minimum
						// were 640, every read would wait for a full 1280 bytes.
						int minSize = bufferSize * 2;
						byte audioData[] = new byte[minSize];
						while (!Thread.interrupted()) 
						{
							// readFully blocks until the block is full, and an end of stream
							// throws EOFException, which the catch reports as ERROR.
							dis.readFully(audioData);
						               
							short out[] = new short[decoder.getSampleCount(minSize)];
                        				int numOfSamples = decoder.decode(out, audioData, minSize, 0);
								
                        				if (numOfSamples > 0)
								writeAudioTrack(out, 0, numOfSamples);
						}
					}
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);
					con.disconnect();
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);
				}
				cam.onAudioStateChanged(MediaStateEnum.INACTIVE);
			} catch (Exception e) {
				IPCameraApplication.debugLog(LOG_TAG, e.getMessage());
				cam.onAudioStateChanged(MediaStateEnum.ERROR);
			} finally {
				closeAudioTrack();
			}
		}
	}
}
