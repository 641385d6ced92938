/*
 * Plays audio from cameras that send it as an HTTP multipart stream, where each part has its own
 * headers and a body of Content-Length bytes. The constructor picks a request path and a G.726
 * packing flag by camera type. The nested Runnable requests that path and reads each part's
 * headers to get its length. From the first content type it recognises, it also sets a decoder. It
 * then reads the body, decodes it and writes it to an 8 kHz mono 16-bit AudioTrack. A part with no
 * usable length, or a stream with no recognised codec, ends playback with ERROR.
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
import com.ixlavex.cameraprofiles.ABS1;
import com.ixlavex.cameraprofiles.Axis;
import com.ixlavex.cameraprofiles.Dahua;
import com.ixlavex.cameraprofiles.Panasonic1;
import com.ixlavex.cameraprofiles.Panasonic_iPro1;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class MultipartAudioStreamer extends AudioStreamer {
	private final String LOG_TAG = "iProAudio";
	private String urlCmd = "";
	/**
	 * Passed to G726Codec when a G.726 stream is found; of the profile setters, only the Axis one
	 * sets it to false.
	 */
	private boolean packingLeft = true;
	
	public MultipartAudioStreamer(IPCamera cam) {
		super (cam);
		// These defaults stay when the camera matches none of the type checks below.
		urlCmd = "/cgi-bin/audio?connect=start&protocol=http&mode=in&UID=7777&Language=0";
		packingLeft = true;
		setPlaybackClass(new audioThread(cam));
		
		// The first matching type wins, so a camera that is an instance of several listed types
		// gets the earliest branch.
		if (cam instanceof Axis)
			setAxisMultipart();
		else if (cam instanceof ABS1)
			setABSMultipart();
		else if( cam instanceof Dahua)
			setDahua(1);
		else if (cam instanceof Panasonic_iPro1)
			setIProMultipart();
		else if ( cam instanceof Panasonic1)
			setFirstGenPanasonic();
	}
	
	/**
	 * Reads exactly length bytes in pieces of at most 8192 and throws EOFException if the stream
	 * ends first.
	 */
	private static byte[] readPart(DataInputStream dis, int length) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			bytes.write(chunk, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray();
	}

	private void setFirstGenPanasonic() {
		urlCmd = "/nphAudio?Mode=Mixed";
		packingLeft = true;
	}
	
	private void setIProMultipart() {
		urlCmd = "/cgi-bin/audio?connect=start&protocol=http&mode=in&UID=7777&Language=0";
		packingLeft = true;
	}
	
	private void setAxisMultipart(){
		urlCmd = "/axis-cgi/audio/receive.cgi?httptype=multipart&camera=${cameranumber}";
		packingLeft = false;
	}
	private void setABSMultipart(){
		urlCmd = "/fromserver.cgi?httptype=multipart";
		packingLeft = true;
	}
	
	private void setDahua(int channel){
		urlCmd = "/cgi-bin/audio.cgi?action=getAudio&httptype=multipart&channel=" + channel;
		packingLeft = true;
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
				
			HttpURLConnection con = null;
			try {
                		// Tokens such as ${cameranumber} in the Axis path are filled in by
                		// getTokenizedString before the request is built.
                		URLCommand audioURL = new URLCommand(cam.getTokenizedString(urlCmd));
                		Decoder decoder = null;
                		cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
                		con =(HttpURLConnection) cam.sendCommand(audioURL);

				if (con != null) {
					cam.onAudioStateChanged(MediaStateEnum.CONNECTED);
					boolean audioTrackReady = false;
					InputStream is = con.getInputStream();
					DataInputStream dis = new DataInputStream(is);

					// Each pass handles one part: header lines up to a blank line, then the body,
					// then one more line read after it.
					while (!Thread.interrupted()) {
						int contentLength = -1;
						String line;
						
						do {
							// At end of stream readLine returns null and toLowerCase throws; the
							// catch block reports this as ERROR.
							line = dis.readLine().toLowerCase();
							if(line.contains("content-length")) {
								// For "Content-Length: 320" this leaves ": 320", then "320" once
								// the colon is removed and the line trimmed. A value that doesn't
								// parse leaves contentLength at -1.
								line = line.replaceAll("content-length", "");
								line = line.replaceAll(":", "").trim();
								try {
									contentLength = Integer.valueOf(line);
								} catch (Exception e) {}
							} else if (line.contains("content-type")) {
								// Only the first recognised content type sets the decoder; later
								// parts keep it even if their type differs.
								if (decoder == null) {
									line = line.toLowerCase();
									if (line.contains("g.711") ||
										line.contains("audio/basic") ||
										line.contains("audio/pcmu") ||
										line.contains("G.711")) {
										// A G.711 type naming "g.711a" gets A-law; every other
										// G.711, basic or PCMU type gets µ-law.
										if (line.contains("g.711a")) {
											decoder = new G711ACodec();
										} else {
											decoder = new G711UCodec();
										}
									} else if (line.contains("g.726") || 
										line.contains("g726")) {
										// only 16k and 32k streams get a bitrate, all others stay at 0
										int bitrate = 0;
										// For example, "g726-16" gives 16000 and "g726-mixed"
										// gives 32000. "g726-24", or a G.726 type with no rate,
										// stays at 0, since a 24k mark blocks the 32000 branch.
										if (line.contains("16k") || 
											line.contains("g726-16")) {
											bitrate = 16000;
										} else if (!(line.contains("24k") ||
										   	line.contains("g726-24")) &&
										   	(line.contains("32k") ||
										   	line.contains("g726-32") ||
										   	line.contains("g726-mixed"))) {	
											bitrate = 32000;
										}

										decoder = new G726Codec(bitrate, packingLeft);
									}
								}
							}
						} while ((line != null) && (line.length() > 0));

						// This return skips the disconnect states and INACTIVE, though the finally
						// block still closes the track.
						if ((contentLength < 1) || (decoder == null)) {
							con.disconnect();
							cam.onAudioStateChanged(MediaStateEnum.ERROR);
							return;
						}
						byte[] audioData = readPart(dis, contentLength);
						// Consumes the rest of the line after the body before the next part's
						// headers are read.
						dis.readLine();
						if (!audioTrackReady) {
							audioTrackReady = true;
							playAudioTrack();
						}

						// The decoder sizes the output array from the byte count, and only a
						// positive decoded count is written.
						short out[] = new short[decoder.getSampleCount(contentLength)];
						int numOfSamples = decoder.decode(out, audioData, contentLength, 0);
                        			if (numOfSamples > 0){
                            				writeAudioTrack(out, 0, numOfSamples);
						}
					}
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);
					con.disconnect();
					cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);
				}
				// Also reached when sendCommand returns null, so a connection that fails without
				// an exception reports INACTIVE without ever reaching CONNECTED.
				cam.onAudioStateChanged(MediaStateEnum.INACTIVE);
				
			} catch (Exception e) {
				IPCameraApplication.debugLog(LOG_TAG, e.getMessage());
				cam.onAudioStateChanged(MediaStateEnum.ERROR);
				if (con != null)
					con.disconnect();
			} finally {
				closeAudioTrack();
			}
		}
	}
}
