/*
 * Plays a camera's audio by sending an HTTP-style play request over a raw TCP socket, then reading
 * length-prefixed packets from the same connection. The nested Runnable is handed to the base
 * class as its playback class. It builds an 8 kHz mono 16-bit AudioTrack, skips the reply's header
 * lines, picks a decoder from the first packet's payload type, then decodes and writes each packet
 * until the thread is interrupted or a packet has no length. The camera's audio state moves from
 * CONNECTING through CONNECTED to DISCONNECTED and INACTIVE, or to ERROR on an I/O failure, and
 * the finally block closes the track on every exit.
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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FoscamH264AudioStreamer extends AudioStreamer {
	public FoscamH264AudioStreamer(IPCamera cam) {
		super(cam);
		setPlaybackClass(new audioThread(cam));
	}

	/**
	 * Reads exactly length bytes in pieces of at most 8192, so a large length value doesn't
	 * preallocate a buffer that size. If the stream ends first, it throws EOFException rather than
	 * returning a short array.
	 */
	private static byte[] readPacket(DataInputStream dis, int length) throws IOException {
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

	private class audioThread implements Runnable {
		IPCamera cam;

		public audioThread(IPCamera cam) {
			this.cam = cam;
		}

		@Override
		public void run() {
			int bufferSize = android.media.AudioTrack.getMinBufferSize(8000, 	
								AudioFormat.CHANNEL_OUT_MONO, 
								AudioFormat.ENCODING_PCM_16BIT);
                		setAudioTrack( new AudioTrack(AudioManager.STREAM_MUSIC, 8000, 		
						AudioFormat.CHANNEL_OUT_MONO, 
						AudioFormat.ENCODING_PCM_16BIT,
						bufferSize, 
						AudioTrack.MODE_STREAM));			
			Socket socket = null;
			try {
				String theIP = cam.getResolvedIP();
				int thePort = cam.getResolvedPort();
				InetAddress serverAddr = InetAddress.getByName(theIP);
				socket = new Socket(serverAddr, thePort);
				socket.setReuseAddress(true);

				DataOutputStream dos = new DataOutputStream(
						socket.getOutputStream());
				DataInputStream dis = new DataInputStream(
						socket.getInputStream());

				cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
				// The Authorization value is the user name and password joined by one space, sent
				// as is.
				String request = "GET http://" + theIP + ":" + thePort + "/livestream/11?action=play&media=audio HTTP/1.1\r\n";
				request += "User-Agent: HiIpcam/V100R003 VodClient/1.0.0\r\nConnection: Keep-Alive\r\n";
				request += "Cache-Control: no-cache\r\n"; 
				request += "Authorization: " + cam.getUsername() + " " + cam.getPassword() + "\r\n";
				String body = "Cseq: 1\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n";
				// writeBytes sends only the low byte of each char, so for this ASCII body the char
				// count equals the byte count the server receives.
				int bodyLength = body.length();
				request += "Content-Length: " + Integer.toString(bodyLength) + "\r\n\r\n";
				request += body;
				dos.writeBytes(request);
				dos.flush();

				boolean audioTrackReady = false;
				// The reply's header lines are read from dis itself, a byte at a time, so that no
				// byte of the packets after them is taken away from dis.
				String line;
        	                do {
                        	        line = dis.readLine();
					IPCameraApplication.debugLog("AstakH264Audio", line);
	                        } while ((line != null) && (line.length() > 0));

				cam.onAudioStateChanged(MediaStateEnum.CONNECTED);
				// Each packet starts with an 8-byte header whose big-endian int at offset 4 gives
				// the packet's length; the same array is refilled for every packet.
				byte[] rtpHeader = new byte[8];
				Decoder decoder = null;
				while(!Thread.interrupted()) {
					ByteBuffer rtpHeaderBuffer = ByteBuffer.wrap(rtpHeader);
		        		rtpHeaderBuffer.order(ByteOrder.BIG_ENDIAN);
					dis.readFully(rtpHeader);
					int length = rtpHeaderBuffer.getInt(4); 
					IPCameraApplication.debugLog("AstakH264Audio", "RTP Packet length: " + length);
					// Packet length
					if (length > 0) {
						byte rtpPacket[] = readPacket(dis, length);

						// audio samples start after the first 16 bytes of the packet
						int sampleOffset = 16;

						// The decoder is picked only once, from the first packet with a positive
						// length. An unknown payload type leaves the loop, and the connection then
						// ends through the normal disconnect steps below.
						if (!audioTrackReady) {
							// Get the payload type from the RTP header
							ByteBuffer buffer1 = ByteBuffer.wrap(rtpPacket);
							buffer1.get();
		                        		short payloadType = buffer1.get();
		                        		// The second byte holds the payload type in its low seven
		                        		// bits, and the mask drops the top bit: a byte of 0x88
		                        		// gives 8 and so A-law.
		                        		payloadType &= 0x7f;
							audioTrackReady = true;
							playAudioTrack();

							if (payloadType == 0) {
								decoder = new G711UCodec();
							} else if (payloadType == 8) {
								decoder = new G711ACodec();
							} else if (payloadType == 97) {
								decoder = new G726Codec(16000, true);
							} else
								break;
                    				}
						// A 176-byte packet gives 160 payload bytes after the 16-byte lead-in: 160
						// output samples for G.711, or 640 for G.726, which this code sizes at
						// four samples per byte.
						int sampleCount = length - sampleOffset;
						int sampleDecodeCount = sampleCount;
						if (decoder instanceof G726Codec) {
							sampleDecodeCount *= 4;
						}
						short[] out = new short[sampleDecodeCount];
						int writeCount = decoder.decode(out, rtpPacket, sampleCount, sampleOffset);
						writeAudioTrack(out, 0, writeCount);

					} else {
						// A zero or negative length sets the interrupt flag, so the next loop test
						// ends the stream as a normal disconnect.
						Thread.currentThread().interrupt();
					}
                		}

				cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);
				dis.close();
				dos.close();
				socket.close();
				cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);
				cam.onAudioStateChanged(MediaStateEnum.INACTIVE);
			} catch (IOException e) {
				IPCameraApplication.debugLog("FoscamH264", e.getMessage());
				cam.onAudioStateChanged(MediaStateEnum.ERROR);
				// The socket is closed here because an exception skips the close calls in the try
				// block.
				try {
					if (socket != null) socket.close();
				} catch (IOException ce) {
					// Errors while closing are ignored.
				}
			} finally {
				closeAudioTrack();
			}
		}
	}
}
