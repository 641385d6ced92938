/*
 * Joins the audio and video callbacks with motion, volume-alert and property-change events from a
 * camera.
 */
package com.ixlavex.media;

public interface CameraEventListener extends AudioEventListener, VideoEventListener {

    public void onMotionDetected();
    public void onVolumeAlert();
    public void onMotionStopped();
    public void onPropertiesModified();

}
