/*
 * Profile for the Aviosys 9070. It reports that one device and defaults make and model when the
 * constructor left make unset. It exposes MJPEG and snapshot URLs built from templates passed
 * through getTokenizedString. getCameraInfoURL returns null, so no camera-info request URL is
 * offered.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Aviosys1 extends IPCamera implements PTZDriver {

    public Aviosys1() {
        init();
    }

    public Aviosys1(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.AVIOSYS.toString();

        supportedDevices.add(new CameraDevice(make, "9070"));

        return supportedDevices;
    }

    /**
     * Only make is tested. When make is already set, as after a JSON restore, the stored model is
     * left as is even if it differs from 9070.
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
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/ipcam/mjpeg.cgi"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/snapshot.cgi"));
    }

}
