/*
 * Profile for a multi-channel device family whose default model is Digital Sprite 2. The MJPEG and
 * snapshot URLs both go to display_pic.cgi and pick the channel through ${cameranumber}. They
 * differ only in the fields value, 0 for the stream and 1 for the snapshot. No camera info URL is
 * provided.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class DedicatedMicros extends IPCamera implements PTZDriver {
    public DedicatedMicros() {
        init();
    }

    public DedicatedMicros(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> devices = new ArrayList<>();
        String make = IPCameraFactory.Make.DEDICATEDMICROS.toString();
        devices.add(new CameraDevice(make, "Digital Sprite 2"));
        devices.add(new CameraDevice(make, "NetVu compatible devices"));

        return devices;
    }

    @Override
    protected void init() {
        if (make == null) {
            CameraDevice defaultModel = getSupportedDevices().get(0);
            this.make = defaultModel.getMake();
            this.model = defaultModel.getModel();
        }
    }

    @Override
    public boolean isMultiChannel() {
        return true;
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return null;
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/display_pic.cgi?cam=${cameranumber}&fields=0"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/display_pic.cgi?cam=${cameranumber}&fields=1"));
    }

}
