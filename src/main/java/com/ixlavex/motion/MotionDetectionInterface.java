/*
 * Starts and stops motion detection per named context and receives motion state changes.
 */
package com.ixlavex.motion;

public interface MotionDetectionInterface {
	public void startMotionDetection(String context);
	public void stopMotionDetection(String context);
    public void onMotionDetected();
    public void onMotionStopped();
}
