/*
 * Sends talk audio to a camera as a multipart/mixed POST body. Either startOutput, which writes a
 * raw HTTP/1.0 request to a socket, or startOutput2, which uses HttpURLConnection in chunked mode,
 * sets transmitStream. Each transmitAudio call then writes one part: a boundary line, a
 * Content-Length, a 28-byte binary header and the little-endian samples. stopOutput flushes and
 * closes the stream. The calls must come in that order, because transmitAudio does nothing while
 * transmitStream is null.
 */
package com.ixlavex.audio.drivers;

import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.Base64Encoder;
import com.ixlavex.utils.IPCamera;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ANMultipartOutput  {
	private final String TAG = "ANMultipartOutput";
	private HttpURLConnection transmitCon;
	private int packetCounter;
	private IPCamera cam;
	private DataOutputStream transmitStream;
	
	public ANMultipartOutput(IPCamera camera) {
		cam = camera;
	}
	
	
	/**
	 * Writes only the request line and headers; the body is supplied afterwards by transmitAudio
	 * on the same stream. Any IOException is logged, and transmitStream is then left as it was.
	 */
	public void startOutput() {
		try {
			String theIP = cam.getResolvedIP();
			int thePort = cam.getResolvedPort();
			InetAddress serverAddr = InetAddress.getByName(theIP);
	    	Socket socket = new Socket(serverAddr,thePort);
	    	socket.setReuseAddress(true);
	    	transmitStream = new DataOutputStream(socket.getOutputStream());
	    	String connectString;
	    	
	    	connectString = "POST /cgi/audio/audio.cgi?type=PCM HTTP/1.0\r\n";
	    	connectString += "Content-Type: multipart/mixed;boundary=myboundary\r\n";
			// The Authorization header is sent when either the username or the password is
			// non-empty.
			if ((cam.getUsername() != null && cam.getUsername().length() > 0) || (cam.getPassword() != null && cam.getPassword().length() > 0)) {
				connectString += "Authorization: " +Base64Encoder.userNamePasswordBase64(cam.getUsername(), cam.getPassword())+"\r\n";
			}
			connectString += "\r\n\r\n";
				
	        transmitStream.writeBytes(connectString);
			} catch (IOException e) {
	        IPCameraApplication.debugLog(TAG, e.getMessage());
	       }
		
		IPCameraApplication.debugLog(TAG, "StartAudio done");
	}
	
	
	
	
	/**
	 * Opens the upload with HttpURLConnection and resets packetCounter, so the part counters in
	 * this request start at 0. A null URI, a malformed URL or a failed openConnection returns
	 * without changing transmitStream.
	 */
	public void startOutput2() {
		IPCameraApplication.debugLog(TAG, "Connecting audio out");
    	URL url=null;
    	packetCounter = 0;
    	try {
    		// Redirect handling failures are logged and ignored, so the URI read next may be the
    		// unresolved one.
    		cam.handleURLRedirections();
    	} catch (Exception e) {
    		IPCameraApplication.debugLog(TAG, e.getMessage());
    	}
    	
    	String newCmd = cam.getURI();
    	if (newCmd != null)  {
        	// The path is appended with no leading slash, so it joins directly onto whatever
        	// getURI returns.
        	newCmd += "cgi/audio/audio.cgi?type=PCM";
 	    	IPCameraApplication.debugLog(TAG, "audio requesturl = " + newCmd );
 	    	
 	    	try {
				url = new URL(newCmd);
			} catch (MalformedURLException e) {
				IPCameraApplication.debugLog(TAG,e.getMessage());
				return;
			}
 	    	
 	    	try {
				transmitCon = (HttpURLConnection)url.openConnection();
			} catch (IOException e) {
				return;
			}
 	    	transmitCon.setConnectTimeout(10000);
 	    	transmitCon.setDoOutput(true);
 	    	transmitCon.setDoInput(false);
 	    	// Without a streaming mode the body would be kept in memory until a response is read.
 	    	transmitCon.setChunkedStreamingMode(0);
 	    	transmitCon.setAllowUserInteraction(false); 
 	    	transmitCon.setUseCaches(false);
 	    	try {
				transmitCon.setRequestMethod("POST");
			} catch (ProtocolException e) {
				IPCameraApplication.debugLog(TAG, e.getMessage());
			}
 	       
 	    	transmitCon.setRequestProperty("Content-Type", "multipart/mixed;boundary=myboundary");
 	       
 	    	String username = cam.getUsername();
 	    	String password =cam.getPassword();
 	    	
 	    	if ((username != null || password != null) && username != "" && password != "")
 	        {       
 	    		transmitCon.setRequestProperty ("Authorization",Base64Encoder.userNamePasswordBase64(username, password));
 	        }
			try {
				// getOutputStream is where the connection is actually made, so connection failures
				// surface here and only get logged.
				transmitStream = new DataOutputStream(transmitCon.getOutputStream());
			} catch (IOException e) {
				IPCameraApplication.debugLog(TAG, e.getMessage());
			}
    	} 
		
	}
	
	 /**
	  * Builds the 28-byte part header in a caller-supplied array. The constructor fills the fixed
	  * fields: a little-endian char 'A' at offset 8, zeros at 12, 16 and 24, and 18 at 20. The
	  * counter at 0 and the size at 4 are set for each packet.
	  */
	 public class PayloadHeaderWrapper {
			ByteBuffer buf; 
			
			public PayloadHeaderWrapper(byte[] data) {
				buf = ByteBuffer.wrap(data);
		        buf.order(ByteOrder.LITTLE_ENDIAN);
		        buf.putChar(8,'A');
		        buf.putInt(12,0);
		        buf.putInt(16, 0);
		        buf.putInt(20, 18);
		        buf.putInt(24, 0);
			}
			
			public int getCounter() {
				return buf.getInt(0);
			}
			
			public void putCounter(int counter) {
				buf.putInt(0, counter);
			}
			
			public int getSize() {
				return buf.getInt(4);
			}
			
			public void putSize(int size) {
				buf.putInt(4, size);
			}
		}
	 
	 
	public void stopOutput() {
		 IPCameraApplication.debugLog(TAG, "Disconnecting audio out");
		if (transmitStream != null) {
			try  {
				transmitStream.flush();
				transmitStream.close();
			} catch (IOException e) {
				IPCameraApplication.debugLog(TAG, e.getMessage());
			} 
		}
	}
	
	
	/**
	 * Writes one multipart part for numShorts samples. For example, 160 samples give byteCount 320
	 * and Content-Length 348, the 28-byte header plus the sample bytes. packetCounter advances
	 * even if the write then fails, and IOExceptions are printed rather than rethrown.
	 */
	public void transmitAudio(short[] data, int numShorts) {
		 if (transmitStream != null) {
			 int byteCount = numShorts*2;		 
			 IPCameraApplication.debugLog(TAG, "Sending talk data: " + byteCount + " bytes");
			 	
     		PayloadHeaderWrapper phw = new PayloadHeaderWrapper(new byte[28]);
     		phw.putCounter(packetCounter++);
     		phw.putSize(byteCount);
     		
				
			String multiPartPayloadHeader = "--myboundary\r\n" +
	        		"Content-Length: " +
	        		(byteCount+28) + "\r\n\r\n";
			
			try {
					transmitStream.writeBytes(multiPartPayloadHeader);
					// Sends the whole backing array, so the wrapper must wrap exactly 28 bytes.
					transmitStream.write(phw.buf.array());			        	
	        		byte[] bytes = new byte[byteCount];
	        		ByteBuffer bb = ByteBuffer.wrap(bytes);
	        		bb.order(ByteOrder.LITTLE_ENDIAN);
	        		// The ShortBuffer view inherits the little-endian order, so each sample goes
	        		// out low byte first.
	        		bb.asShortBuffer().put(data,0,numShorts);
	        		transmitStream.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
	}
	 
}
