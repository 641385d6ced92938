/*
 * Plays a camera's ADPCM audio, which is fetched with an HTTP/1.1 GET written by hand to a raw
 * socket. The stream is read as records, each a 32-byte little-endian header followed by the
 * number of payload bytes given at header offset 16. Each payload is decoded to 16-bit PCM with a
 * fresh codec state and written to an 8 kHz mono AudioTrack. Reading stops on interrupt or when a
 * header's first byte is not 0x55. Any exception, including a read timeout, sets ERROR and closes
 * the socket, and finally closes the track.
 */
package com.ixlavex.audio.drivers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixlavex.audio.ADPCMCodec;
import com.ixlavex.audio.AudioStreamer;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.Base64Encoder;
import com.ixlavex.utils.IPCamera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudiostreamCGIStreamer extends AudioStreamer {
	/**
	 * Used as the AudioTrack buffer size in bytes; 15000 bytes holds 7500 16-bit samples, just
	 * under one second at 8 kHz.
	 */
	static final int BUFF_SIZE = 15000;
	final byte[] buffer = new byte[AudiostreamCGIStreamer.BUFF_SIZE]; 
	
	public AudiostreamCGIStreamer(IPCamera cam) {
		super(cam);
		setPlaybackClass(new audioThread(cam));
	}
	
	private class audioThread implements Runnable {
		IPCamera cam;
		
		public audioThread(IPCamera cam) {
			this.cam = cam;
		}
		
		public void run() {
			
			final int freq=8000;
			setAudioTrack(new AudioTrack(AudioManager.STREAM_MUSIC,freq,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,AudiostreamCGIStreamer.BUFF_SIZE,AudioTrack.MODE_STREAM));
			Socket socket = null;
			
			try {
				
				// The credentials are part of the query string passed to getTokenizedString, as
				// well as being sent in the Authorization header below.
				String audioURL = cam.getTokenizedString("/audiostream.cgi?user=${username}&pwd=${password}&streamid=3");
				try {
					cam.handleURLRedirections();
				} catch (Exception e) {
					e.printStackTrace();
				}
				InetAddress serverAddr = InetAddress.getByName(cam.getResolvedIP());
				
		    	cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
		    	socket = new Socket(serverAddr,cam.getResolvedPort());
		    	// A read that stalls for 7.5 seconds throws SocketTimeoutException, which the
		    	// general catch turns into ERROR.
		    	socket.setSoTimeout(7500);
		    	socket.setReuseAddress(true);
		    	DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		    	DataInputStream dis = new DataInputStream(socket.getInputStream());
		    	String requestString = "GET "+audioURL+" HTTP/1.1\r\n";
		    	requestString += "User-Agent: Mozilla/4.0 (compatible; MSIE6.0; Windows 2000)\r\n";
				// This header is added when either credential is non-null, even if it is empty.
				if (cam.getUsername() != null || cam.getPassword() != null) {	
					requestString += "Authorization: " +Base64Encoder.userNamePasswordBase64(cam.getUsername(), cam.getPassword())+"\r\n";
				}

				requestString += "Host: " + cam.getResolvedIP() + "\r\n";
				
				requestString += "Connection: Keep-Alive\r\n\r\n";
				
		    	dos.writeBytes(requestString);
		    	
		    	// the request carries credentials, so only the target is logged
		    	IPCameraApplication.debugLog("audiostreamcgi", serverAddr.getHostAddress() + " on port " + cam.getResolvedPort());

		    	// One codec serves the whole connection; little-endian mode and a state reset on
		    	// every packet mean each payload decodes on its own.
		    	ADPCMCodec decoder = new ADPCMCodec();
		    	decoder.setBigEndian(false);
		    	decoder.setResetStateEveryPacket(true);
		    	
		    	playAudioTrack();
		    	while (!Thread.currentThread().isInterrupted()){
		    		AudiostreamCgiData audiocgi = new AudiostreamCgiData();
		    		audiocgi.readHeader(dis);
		    		
		    		// CONNECTED is reported only after the first full header arrives, and only
		    		// when getAudioState is not already CONNECTED.
		    		if (cam.getAudioState() != MediaStateEnum.CONNECTED) {
		    			cam.onAudioStateChanged(MediaStateEnum.CONNECTED);
		    		}

		    		if (Thread.currentThread().isInterrupted()) break;
		    		// The length is never read for an invalid header; the loop exits into the
		    		// normal DISCONNECTING, DISCONNECTED and INACTIVE sequence.
		    		if (!audiocgi.isValid()) break;
		    		
		    		audiocgi.readData(dis);
		    		int bytesTotal = audiocgi.getLength();
											
		    		// Allocates two shorts per payload byte; for example, a 512-byte payload gives
		    		// room for 1024 samples. A negative length throws NegativeArraySizeException,
		    		// which the catch reports as ERROR.
		    		short[] outBuffer = new short[bytesTotal*2];
		    		int decoded = decoder.decode(outBuffer, audiocgi.getData(), bytesTotal, 0);
		    		writeAudioTrack(outBuffer,0,decoded);
		    		
		    	}
		    	
				cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);
		    	socket.close();
		    	cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);
		    	cam.onAudioStateChanged(MediaStateEnum.INACTIVE);
		    	IPCameraApplication.debugLog("audiostreamcgi", "Data Socket Closed");
							
			}  catch (Exception e) {
				IPCameraApplication.debugLog("audiostreamcgi", e.getMessage());
		        cam.onAudioStateChanged(MediaStateEnum.ERROR);
		        try {
		        	if (socket != null) socket.close();
		        } catch (IOException ce) {
		        	// Errors while closing are ignored.
		        }
			} finally {
				IPCameraApplication.debugLog("audiostreamcgi", "Finally");
	        	closeAudioTrack();
			}
	    	
		} 
	}
	
	/**
	 * Holds one record: a 32-byte header read first with readHeader, then the payload read with
	 * readData using the header's length. run creates a new instance for every record, so audio is
	 * null until readData is called with a positive length.
	 */
	private class AudiostreamCgiData {
		byte[] header;
		byte[] audio;
		
		ByteBuffer headerData;
		ByteBuffer audioData;
		
		public AudiostreamCgiData() {
			header = new byte[32];
			audio = null;
			
			headerData = null;
			audioData = null;
			
			headerData = ByteBuffer.wrap(header);
			headerData.order(ByteOrder.LITTLE_ENDIAN);
		}
		
		public boolean isValid() {
			return (headerData.get(0) & 0xFF) == 0x55; 
		}
		
		public int getLength() {
			return headerData.getInt(16);
		}
		
		public byte[] getData() {
			// Returns a copy, so the decoder cannot change the stored payload.
			return audio == null?null:audio.clone();
		}
		
		public void readHeader(DataInputStream dis) throws IOException {
			// Resetting position and limit does not affect the absolute gets in isValid and
			// getLength; the header array is simply overwritten by readFully.
			headerData.clear();
			dis.readFully(header);
		}
		
		/**
		 * A length of zero or less reads nothing and leaves audio null. Larger lengths are read in
		 * slices of at most 4096 bytes, so memory grows only with the data received.
		 */
		public void readData(DataInputStream dis) throws IOException {
			int length = getLength();
			if (length > 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
				byte[] chunk = new byte[Math.min(length, 4096)];
				int remaining = length;
				while (remaining > 0) {
					int n = Math.min(remaining, chunk.length);
					dis.readFully(chunk, 0, n);
					out.write(chunk, 0, n);
					remaining -= n;
				}
				audio = out.toByteArray();
				audioData = ByteBuffer.wrap(audio);
				audioData.order(ByteOrder.LITTLE_ENDIAN);
			}
		}
	}
}
