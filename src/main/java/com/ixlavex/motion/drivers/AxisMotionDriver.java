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
import java.net.SocketTimeoutException;

public class AxisMotionDriver extends MotionDriver {
	
	final static int BUFF_SIZE = 5000;
    final byte buffer[] = new byte[BUFF_SIZE];

	public AxisMotionDriver(IPCamera cam) {
		super(cam);
		Runnable t = new axisMotionThread(cam);
		setMotionClass(t);
	}

	private class axisMotionThread implements Runnable {
        IPCamera cam;
        public axisMotionThread(IPCamera cam) { this.cam = cam ; }

        /**
         * Reads the camera's motion stream line by line. A "group=..;level=..;threshold=.." line
         * counts as motion when level exceeds threshold.
         */
        public void run() {
          // The stream is opened again whenever it ends or fails, until the thread is cancelled.
          while (!Thread.currentThread().isInterrupted()) {
	        HttpURLConnection con = null;
	        try {
	        	String motionURL = cam.getTokenizedString("/axis-cgi/motion/motiondata.cgi");
	        	URLCommand motionCmd = new URLCommand(motionURL);
	        	con = (HttpURLConnection) cam.sendCommand(motionCmd);
	
	        	
	        	if (con != null) {
	        		InputStream is = con.getInputStream();
	        		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					// Loop till thread is cancelled
	        		while (!Thread.currentThread().isInterrupted()) {
	        			// Wait for data to become ready
	        			int waited = 0;
	        			while (!br.ready()) {
	        				// readLine() would block and ignore interrupts, so readiness is polled
	        				// every 10 ms. An interrupt during the sleep disconnects and ends the
	        				// thread. ready() stays false at the end of the stream as well, so a
	        				// stream silent for the connection's read timeout is taken as ended.
	        				if (con.getReadTimeout() > 0 && (waited += 10) > con.getReadTimeout())
	        					throw new SocketTimeoutException("No motion data");
	        				try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                con.disconnect();
                                return;
                            }
	        			}
	        			
	        			String motionLine = br.readLine();
	        			if (motionLine.startsWith("group")) {
	        				String parms[] = motionLine.split(";");
	        				int level=0;
	        				int threshold=0;
	        				// Lines without exactly three fields leave level and threshold at 0.
	        				// They count as no motion and clear an active trigger.
	        				if (parms.length == 3) {
	        					for (String sParm : parms) {
	        						String subParm[] = sParm.split("=");
	        						String svarname = subParm[0];
	        						// A field with no value or a non-numeric one is skipped.
	        						int ivarval;
	        						try {
	        							ivarval = Integer.valueOf(subParm[1]);
	        						} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
	        							continue;
	        						}
	        						if (!svarname.equals("group")) {
	        							if (svarname.equals("level")) {
	                                        level = ivarval;
	                                    } else if (svarname.equals("threshold")) {
	                                        threshold = ivarval;
	                                    }
	        						}
	        					}
	        				}
	
	        				// Example: level=30 with threshold=20 is motion. The camera is
	        				// notified on every such line, not just the first.
	        				if (level > threshold) {
                                IPCameraApplication.debugLog("AxisMotionDriver", "Motion!");
                                onMotionDetected();
                                cam.onMotionDetected();
	        				} else {
								// The stop is reported only once, while a trigger is active.
								if (isTriggered()) {
	                                IPCameraApplication.debugLog("AxisMotionDriver", "MotionCancelled");
									onMotionStopped();
									cam.onMotionStopped();
								}
	        				}
	        			}
	        		}
	        	}
	        	if (con != null)
	        		con.disconnect();
	        } catch (IOException ie) {
                IPCameraApplication.debugLog("AxisMotion", ie.getMessage());
                if (con != null)
                    con.disconnect();
	        }
	        try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
          }
    } /* end public void run() */
	}; /* end private class axisMotionThread */
}
