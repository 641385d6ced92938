/*
 * Camera profile whose only listed model, DF4900HD, is installed by init as the default make and
 * model when none is set. It builds a snapshot URL from the ${prefix} template, and its camera
 * info URL is null.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Dallmeier extends IPCamera implements PTZDriver {
    public Dallmeier() {
        init();
    }

    public Dallmeier(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> devices = new ArrayList<>();
        String make = IPCameraFactory.Make.DALLMEIER.toString();
        devices.add(new CameraDevice(make, "DF4900HD"));
        return devices;
    }

    @Override
    protected void init() {
        // Defaults are applied only while make is still null, so a make already loaded by the JSON
        // constructor is kept.
        if (make == null) {
            CameraDevice defaultModel = getSupportedDevices().get(0);
            this.make = defaultModel.getMake();
            this.model = defaultModel.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return null;
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/live/image0.jpg"));
    }
}
