/*
 * Reference-counts motion detection by context string: the first context starts one thread running
 * the runnable given to setMotionClass, and removing the last interrupts and joins it. Subclass
 * runnables report through onMotionDetected and onMotionStopped, which set the flag isTriggered
 * reads. setMotionClass must come before the first start.
 */
package com.ixlavex.motion;

import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;

import java.util.ArrayList;

public class MotionDriver implements MotionDetectionInterface {
	
	private ArrayList<String> motionContexts=new ArrayList<String>();
	private Runnable motionRunnable;
	boolean bMotionTriggered = false;
	private Thread t = null;
    IPCamera camera;
	
	public MotionDriver(IPCamera cam) {
		super();
        camera = cam;
	}
	
	public void setMotionClass(Runnable r) {
		motionRunnable = r;		
	} /* end public void setMotionClass() */
	
	public void startMotionDetection(String context) {
		synchronized (motionContexts) {
			// A context already present is ignored, so repeated starts need only one stop.
			if (!motionContexts.contains(context)) {
				motionContexts.add(context);
				if (motionContexts.size() == 1) {
					// t is nulled after each stop, so a restart gets a new Thread; a Thread cannot
					// be started twice.
					if (t == null) {
			            t = new Thread(motionRunnable);
            			t.setName("Motion - " + camera.getIp());
					}
					t.start();
				}
			}
		}
		
	} /* end public void startMotionDetection() */

	public void stopMotionDetection(String context) {
		if (t != null) {
			synchronized (motionContexts) {
				if (motionContexts.contains(context)) {
					motionContexts.remove(context);
					if (motionContexts.size() == 0) {
						t.interrupt();
						try {
							IPCameraApplication.debugLog("MotionDriver", "Waiting for motion thread to die");
							// The join runs while holding the lock, so other start and stop calls
							// wait until the thread ends.
							t.join();
						} catch (InterruptedException e) {

						}
						IPCameraApplication.debugLog("MotionDriver","Motion thread is now done");
						t = null;
					}
				}
			}
		}		
	} /* end public void stopMotionDetection() */
	
	public boolean isTriggered() { return bMotionTriggered; }

	public void onMotionDetected() {
		bMotionTriggered=true;	
	}

	public void onMotionStopped() {
		bMotionTriggered=false;	
	}
}
