/*
 * Describes one Avigilon camera model for the profile system. It reports its single supported
 * device, fills in a default make and model when none was loaded, and builds a snapshot URL from a
 * template passed through getTokenizedString. getCameraInfoURL returns null, so no camera-info
 * request is offered.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Avigilon1 extends IPCamera implements PTZDriver {

    public Avigilon1() {
        init();
    }

    public Avigilon1(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.AVIGILON.toString();

        supportedDevices.add(new CameraDevice(make, "2.0MP Network Camera"));

        return supportedDevices;
    }

    /**
     * Runs after either constructor. A make restored by the JSON constructor is kept; otherwise
     * make and model come from the only supported device.
     */
    protected void init() {
        if (make == null) {
            CameraDevice cam = getSupportedDevices().get(0);
            make = cam.getMake();
            model = cam.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return null;
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/media/still.jpg"));
    }

}
