/*
 * Describes a single EvoCam software source that offers per-channel MJPEG and JPEG URLs, built
 * from ${prefix} and ${cameranumber} templates, and no PTZ commands.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Evocam extends IPCamera implements PTZDriver {

    /**
     * Reported as multi-channel unconditionally, which matches the ${cameranumber} in both URL
     * templates.
     */
    public boolean isMultiChannel() {
        return true;
    }

    public Evocam() {
        super();
        init();
    }

    public Evocam(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList();
        supportedDevices.add(new CameraDevice(IPCameraFactory.Make.EVOCAM.toString(), "MAC Software"));
        return supportedDevices;
    }

    /**
     * There is only one supported device, so when no make was set, the default make and model are
     * always that device's.
     */
    protected void init() {
        if (make == null) {
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/${cameranumber}/stream.mjpg"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/${cameranumber}/image.jpg"));
    }

    public URLCommand getPTZCommand(PTZ cmd) {
        // Every non-null cmd yields null, meaning no PTZ URL exists. A null cmd throws
        // NullPointerException at the switch.
        switch (cmd) {
            default:
                return null;
        }
    }
}
