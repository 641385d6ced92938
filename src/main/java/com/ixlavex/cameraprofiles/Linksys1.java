package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This profile covers (at least): Linksys, Sercomm & Cisco brand IP Cameras.
 */
public class Linksys1 extends IPCamera
    implements PTZDriver {

    public Linksys1 () {
        init();
    }

    /**
     * super(json) runs first, then init(), so a make from the JSON survives and the default
     * applies only when it is missing.
     */
    public Linksys1 (JSONObject json) {
        super(json);
        init();
    }

    /**
     * Returns a list of the supported CameraDevice objects.
     * @return the supported devices.
     * @see com.ixlavex.data.CameraDevice 
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        // Entry 0, the Linksys WVC54GCA, becomes the default in init(), so keep it first.
        ArrayList<CameraDevice> supportedDevices
            = new ArrayList<CameraDevice>();

        // Uses /adm/reboot.cgi to reboot

        String make = IPCameraFactory.Make.LINKSYS.toString();

        supportedDevices.add(new CameraDevice(
            make,
            "WVC54GCA"
        ));

        supportedDevices.add(new CameraDevice(
            make,
            "WVC80N"
        ));


        // The same make variable is reassigned per brand, and every add below it takes the newest
        // value.
        make = IPCameraFactory.Make.CISCO.toString();

        supportedDevices.add(new CameraDevice(
            make,
            "PVC2300"
        ));

        supportedDevices.add(new CameraDevice(
            make,
            "WVC2300"
        ));

        // WVC80N is listed under both Linksys and Cisco. The two entries differ only by make.
        supportedDevices.add(new CameraDevice(
            make,
            "WVC80N"
        ));


        make = IPCameraFactory.Make.SERCOMM.toString();

        supportedDevices.add(new CameraDevice(
            make,
            "iCamera-1000"
        ));


        make = IPCameraFactory.Make.XANBOO.toString();

        supportedDevices.add(new CameraDevice(
            make,
            "RC2081"
        ));

        return supportedDevices;
    }

    /**
     * Sets the make & model of this camera if it wasn't explicitly set already.
     */
    @Override
    protected void init () {
        // The model is overwritten with the default even if it was set while make was null.
        if (make == null) {
            CameraDevice res = getSupportedDevices().get(0);
            this.make = res.getMake();
            this.model = res.getModel();
        }
    }

    /**
     * Gets the camera info url to execute.
     * @return the URL to query the camera info.
     */
    @Override
    public URLCommand getCameraInfoURL() {
        // Unlike the stream URLs, this path is passed as is, without getTokenizedString, so no
        // ${...} token in it would be replaced.
        return new URLCommand("/util/query.cgi");
    }

    /**
     * Returns a URL to get MJPEG from.
     * @return the url.
     */
    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(
            getTokenizedString("${prefix}/img/mjpeg.cgi")
        );
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(
            getTokenizedString("${prefix}/img/snapshot.cgi?size=3")
        );
    }

    /**
     * Gets the pan/tilt/zoom command to execute.
     * @param cmd a command representing one of the supported
     * commands found in the PTZ class.
     * @return the url to execute. Null if the command is not
     * supported.
     * @see com.ixlavex.ptzdrivers.PTZ
     */
    @Override
    public URLCommand getPTZCommand (PTZ cmd) {
        URLCommand url = null;
        String pathOnly = null;

        // Only REBOOT has a path, and every other command returns null. A null cmd throws
        // NullPointerException here.
        switch (cmd) {
            case REBOOT:
                pathOnly = "/adm/reboot.cgi";

                break;
            default:
                break;
        }


        if (pathOnly != null) {
            // This path is also not tokenized and is used literally.
            url = new URLCommand(pathOnly);
        }

        return url;
    }

}
