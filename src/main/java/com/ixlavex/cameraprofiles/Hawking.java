/*
 * Camera profile shared by a Hawking, a Micronet and a Sitecom model, which use the same fixed
 * MJPEG and JPEG paths under ${prefix}. Construction runs init, which defaults make and model to
 * the Hawking HNC290G Rev R when no make was given. No camera info request is offered.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Hawking extends IPCamera implements PTZDriver { // non-PTZ functionality

    public Hawking()
    {
        init();
    }

    public Hawking(JSONObject jsonObject) {
        super(jsonObject);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices()
    {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
        String make = IPCameraFactory.Make.HAWKING.toString();
        supportedDevices.add(new CameraDevice(make,"HNC290G Rev R"));
        make = IPCameraFactory.Make.MICRONET.toString();
        supportedDevices.add(new CameraDevice(make,"SP5512W"));
        make = IPCameraFactory.Make.SITECOM.toString();
        supportedDevices.add(new CameraDevice(make,"150N WL-405"));
        return supportedDevices;
    }

    @Override
    protected void init() {
        // Only a null make brings in the default, so a Micronet or Sitecom make set by
        // super(jsonObject) is kept.
        if (make == null) {
            ArrayList<CameraDevice> devices = getSupportedDevices();
            CameraDevice d = devices.get(0); // default
            make = d.getMake();
            model = d.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL() {
        // Null here means this profile has no camera info request to send.
        return null;
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/mjpg/video.mjpg"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/jpg/image.jpg"));
    }

}
