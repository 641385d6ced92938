/*
 * Describes one family of network cameras, listing thirteen models under a single make and
 * building the request paths used to stream, snapshot, move, zoom, run presets on and reboot the
 * camera. Each path is a template whose ${...} placeholders are passed to the inherited
 * getTokenizedString before being wrapped in a URLCommand. Both constructors call init after the
 * parent is set up, so a make already supplied keeps its value and otherwise the first listed
 * model becomes the default. PTZ commands with no path produce null rather than a URL.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class LilinHD extends IPCamera implements PTZDriver {

    public LilinHD () {
        init();
    }

    /**
     * The parent constructor runs first, so a make read from the JSON is already set when init
     * checks it.
     */
    public LilinHD (JSONObject json) {
        super(json);
        init();
    }

    /**
     * Builds a fresh list on every call; the order matters because init takes the entry at index
     * 0, IPG012ES, as the default.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();

        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPG012ES"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPG1022ES"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPG1052ES"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPD112ESX"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPD2220ES"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPD322ESX"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPR31ESX"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPR414ESX"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPR434ESX"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPR614ES"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPR712S"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPR742S"
        ));
        supportedDevices.add(new CameraDevice(
            IPCameraFactory.Make.LILIN.toString(),
            "IPR824ESX"
        ));

        return supportedDevices;
    }

    @Override
    protected void init () {
        // Only fills make and model together when make is unset; a set make with a null model is
        // left unchanged.
        if (make == null) {
            CameraDevice res = getSupportedDevices().get(0);
            this.make = res.getMake();
            this.model = res.getModel();
        }
    }

    @Override
    public URLCommand getMjpegURL () {
        return new URLCommand(
            getTokenizedString("${prefix}/getimage")
        );
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(
            getTokenizedString("${prefix}/snap")
        );
    }

    /**
     * Picks a path template per command, then tokenizes it, so ${cameranumber} and ${presetnumber}
     * are substituted in the same step; a null cmd throws when the switch reads it.
     */
    @Override
    public URLCommand getPTZCommand (PTZ cmd) {
        URLCommand url = null;
        String pathOnly = null;

        switch (cmd) {
            case MOVE_STOP:
                pathOnly =
                    "/control?camid=${cameranumber}&stop=1";
                break;
            // Movement uses a relative step of 4: rpan is negative for left and positive for
            // right, rtilt positive for up, so MOVE_UPLEFT sends rpan=-4&rtilt=4.
            case MOVE_LEFT:
                pathOnly =
                    "/control?camid=${cameranumber}&rpan=-4";
                break;
            case MOVE_RIGHT:
                pathOnly =
                    "/control?camid=${cameranumber}&rpan=4";
                break;
            case MOVE_UP:
                pathOnly =
                    "/control?camid=${cameranumber}&rtilt=4";
                break;
            case MOVE_DOWN:
                pathOnly =
                    "/control?camid=${cameranumber}&rtilt=-4";
                break;
            case MOVE_UPLEFT:
                pathOnly =
                    "/control?camid=${cameranumber}&rpan=-4&rtilt=4";
                break;
            case MOVE_UPRIGHT:
                pathOnly =
                    "/control?camid=${cameranumber}&rpan=4&rtilt=4";
                break;
            case MOVE_DOWNLEFT:
                pathOnly =
                    "/control?camid=${cameranumber}&rpan=-4&rtilt=-4";
                break;
            case MOVE_DOWNRIGHT:
                pathOnly =
                    "/control?camid=${cameranumber}&rpan=4&rtilt=-4";
                break;
            // Zoom in sends rzoom=-4 and zoom out sends rzoom=4, the reverse sign from the pan and
            // tilt pattern.
            case ZOOM_IN:
                pathOnly =
                    "/control?camid=${cameranumber}&rzoom=-4";
                break;
            case ZOOM_OUT:
                pathOnly =
                    "/control?camid=${cameranumber}&rzoom=4";
                break;
            case LEFTRIGHT:
                pathOnly =
                    "/ptzpreset?camid=${cameranumber}&autopan=1";
                break;
            case GOTOPRESET:
                pathOnly =
                    "/ptzpreset?camid=${cameranumber}"
                    + "&gotopreset=${presetnumber}";
                break;
            // These cases set no path, so pathOnly stays null and the method returns null; any
            // constant without a case behaves the same.
            case INFRARED_ON:
                break;
            case INFRARED_OFF:
                break;
            case INFRARED_AUTO:
                break;
            case FLIP_ON:
                break;
            case FLIP_OFF:
                break;
            case MIRROR_ON:
                break;
            case MIRROR_OFF:
                break;
            case REBOOT:
                // The reboot path carries no camid, unlike the other commands, and has no
                // placeholder for tokenizing to replace.
                pathOnly = "/control?reboot=1";
                break;
        }


        // The null check turns an unsupported command into a null result instead of a URLCommand
        // built from a null path.
        if (pathOnly != null) {
            url = new URLCommand(getTokenizedString(pathOnly));
        }

        return url;
    }

}
