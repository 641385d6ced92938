/*
 * Profile for ASANTE megapixel cameras that supplies camera-info, MJPEG and snapshot URL
 * templates. Each template is passed through getTokenizedString and wrapped in a URLCommand. No
 * credential tokens appear in these templates, and no PTZ commands are defined here. init defaults
 * make and model to the single supported device when make is null.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Asante extends IPCamera implements PTZDriver {

    /**
     * Calls only this class's init, so make and model become ASANTE "Megapixel IP cameras" when
     * make starts out null.
     */
    public Asante() {
        this.init();
    }

    public Asante(JSONObject json) {
        super(json);
        this.init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.ASANTE.toString();
        supportedDevices.add(new CameraDevice(make, "Megapixel IP cameras"));
        return supportedDevices;
    }

    @Override
    protected void init() {
        if (this.make == null) {
            CameraDevice device = getSupportedDevices().get(0);
            this.make = device.getMake();
            this.model = device.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL() {
        String command = getTokenizedString("/param.cgi?action=list&group=*");
        return new URLCommand(command);
    }

    @Override
    public URLCommand getMjpegURL() {
        String command = getTokenizedString("${prefix}/image.jpg?type=motion");
        return new URLCommand(command);
    }

    @Override
    public URLCommand getSnapshotURL() {
        String command = getTokenizedString("${prefix}/image.cgi");
        return new URLCommand(command);
    }
}
