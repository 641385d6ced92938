/*
 * Repeatedly queries the camera's device state over HTTP and reads each response line by line. An
 * alarm value of 2 reports motion to this driver and the camera; 1 or 0 clears the local flag.
 * After each response, if no motion was seen and motion was reported, it reports motion stopped.
 * The loop ends when the thread is interrupted.
 */
package com.ixlavex.motion.drivers;

import com.ixlavex.motion.MotionDriver;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class FoscamMediaPortMotionDriver extends MotionDriver {
	
	final static int BUFF_SIZE = 5000;
    final byte buffer[] = new byte[BUFF_SIZE];
    final String TAG = "FoscamMediaPortMotion";

	public FoscamMediaPortMotionDriver(IPCamera cam) {
		super(cam);
		Runnable t = new foscamMotionThread(cam);
		setMotionClass(t);
	}

	private class foscamMotionThread implements Runnable {
        IPCamera cam;
        public foscamMotionThread(IPCamera cam) { this.cam = cam ; }

        public void run() {
	        // Kept across polls, so the last alarm line read decides whether a response ends in
	        // motion.
	        boolean motion=false;
	        // Keep looping while it is not interrupted
	        while (!Thread.currentThread().isInterrupted()) {
	        	try {
		        	String motionURL = cam.getTokenizedString("/cgi-bin/CGIProxy.fcgi?cmd=getDevState&usr=${username}&pwd=${password}");
		        	URLCommand motionCmd = new URLCommand(motionURL);
		        	HttpURLConnection con = (HttpURLConnection) cam.sendCommand(motionCmd);
		
		        	if (con != null) {
		        		InputStream is = con.getInputStream();
		        		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		
		        		while (true) {
		        			// readLine blocks until a line or the end of the response, and does
		        			// not respond to interrupts, so a stopping thread finishes the current
		        			// response first; null ends the inner loop.
		        			String motionLine = br.readLine();
		        			if (motionLine == null)
		        				break;
		
		        			// Value 2 is checked first; any other line leaves the flag unchanged.
		        			if (motionLine.contains("<motionDetectAlarm>2")) {
                                IPCameraApplication.debugLog(TAG, "Motion!");
                                onMotionDetected();
                                cam.onMotionDetected();
                                motion = true;
		        			} else if (motionLine.contains("<motionDetectAlarm>1")||motionLine.contains("<motionDetectAlarm>0")) {
                                motion = false;
		        			}
		        		}
		        	}
		        	// After a successful response the next request starts at once, with no pause;
		        	// the one-second wait runs only after an IOException.
		        	if (con != null)
		        		con.disconnect();
		        	// isTriggered turns false on the first report, so motion stopped is sent once
		        	// per motion episode.
		        	if (!motion && isTriggered()) {
                        IPCameraApplication.debugLog(TAG, "MotionCancelled");
						onMotionStopped();
						cam.onMotionStopped();
		        	}
	        	} catch (IOException ie) {
	                IPCameraApplication.debugLog("AxisMotion", ie.getMessage());
	                // A failed poll is tried again after a second, until the thread is cancelled.
	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException e) {
	                    return;
	                }
	        	}
	        }
    } /* end public void run() */
	}; /* end private class foscamMotionThread */
}
