/*
 * Describes Eneo and Appro cameras. It supplies a per-channel MJPEG URL and a fixed snapshot URL,
 * reports no camera-info URL, and answers every PTZ command with null. The constructors run init
 * after the superclass constructor, so a default make and model exist.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Eneo extends IPCamera implements PTZDriver {

    public Eneo() {
        super();
        init();
    }

    public Eneo(JSONObject json) {
        super(json);
        init();
    }

    /**
     * The list holds six devices, and entry 0, ENEO GXB-1610, becomes the default in init.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList();
        String make = IPCameraFactory.Make.ENEO.toString();
        supportedDevices.add(new CameraDevice(make, "GXB-1610"));
        supportedDevices.add(new CameraDevice(make, "GXB-1710"));
        supportedDevices.add(new CameraDevice(make, "GXD-1610"));
        supportedDevices.add(new CameraDevice(make, "GXD-1710"));
        make = IPCameraFactory.Make.APPRO.toString();
        supportedDevices.add(new CameraDevice(make, "LC74XX"));
        supportedDevices.add(new CameraDevice(make, "LC75XX"));
        return supportedDevices;
    }

    protected void init() {
        if (make == null) {
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
    }

    @Override
    public boolean isMultiChannel() {
        // Reported as multi-channel for every make in the list.
        return true;
    }    

    @Override
    public URLCommand getCameraInfoURL() {
        // Null means no info request is offered for these cameras.
        return null;
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/video${cameranumber}.mjpg"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/dms"));
    }
    
    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        // The switch has only a default branch, so command stays null and every non-null cmd
        // returns null. A null cmd throws NullPointerException here.
        switch (cmd) {
            default:
                break;
        }
        return (command != null) ? new URLCommand(getTokenizedString(command)) : null;
    }
}
