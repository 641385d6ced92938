/*
 * Describes a family of cameras that share one set of CGI endpoints, listed by getSupportedDevices
 * under three makes, and turns stream, snapshot, audio, info and pan/tilt requests into URLCommand
 * objects. Both constructors end in init, which fills in a missing make and model from the first
 * supported device and attaches a WaveStreamer for audio. getPTZCommand is a plain lookup from a
 * PTZ value to a path and a parameter string, and it returns null for any value it does not
 * handle. The preset range methods bound the numbers that can go into the preset move command.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.WaveStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class DLink9xx extends IPCamera implements PTZDriver {
    public DLink9xx() {
        init();
    }
    /**
     * The base constructor maps the JSON settings first, so init then sees any make given there
     * and leaves it in place.
     */
    public DLink9xx(JSONObject settingsToMap) {
        super(settingsToMap);
        init();
    }

    // Add all supported models of this brand of cameras
    public static ArrayList<CameraDevice> getSupportedDevices() {
        // Order matters because init takes index 0 as the default: the list holds 15 entries (9
        // DLINK, 5 TRENDNET, 1 ELRO), so get(0) is DLINK "DCS-900".
        ArrayList<CameraDevice> supportedModels = new ArrayList<>();
        String make = IPCameraFactory.Make.DLINK.toString();
        supportedModels.add(new CameraDevice(make, "DCS-900"));
        supportedModels.add(new CameraDevice(make, "DCS-910"));
        supportedModels.add(new CameraDevice(make, "DCS-920"));
        supportedModels.add(new CameraDevice(make, "DCS-930"));
        supportedModels.add(new CameraDevice(make, "DCS-932"));
        supportedModels.add(new CameraDevice(make, "DCS-942"));
        supportedModels.add(new CameraDevice(make, "DCS-1000"));
        supportedModels.add(new CameraDevice(make, "DCS-3220G"));
        supportedModels.add(new CameraDevice(make, "DCS-6620"));
        // Reassigning make means every entry added after this line carries the next brand.
        make = IPCameraFactory.Make.TRENDNET.toString();
        supportedModels.add(new CameraDevice(make, "TV-IP100"));
        supportedModels.add(new CameraDevice(make, "TV-IP400"));
        supportedModels.add(new CameraDevice(make, "TV-IP501P"));
        supportedModels.add(new CameraDevice(make, "TV-IP600"));
        supportedModels.add(new CameraDevice(make, "TV-IP551W"));
        make = IPCameraFactory.Make.ELRO.toString();
        supportedModels.add(new CameraDevice(make, "C901IP"));
        return supportedModels;
    }

    @Override
    protected void init() {
        // Only a null make triggers the default, so the no-arg constructor ends up as DLINK
        // DCS-900.
        if (make == null) {
            CameraDevice defaultCamera = getSupportedDevices().get(0);
            make = defaultCamera.getMake();
            model = defaultCamera.getModel();
        }
        // Each call to init attaches a new WaveStreamer bound to this camera.
        setAudioStreamer(new WaveStreamer(this));
    }

    @Override
    public URLCommand getCameraInfoURL() {
        // Unlike the stream, snapshot and audio URLs, this path is not passed through
        // getTokenizedString, so it carries no ${prefix}.
        return new URLCommand("/isystem.cgi");
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/mjpeg.cgi"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/image.jpg"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ ptzRequest) {
        // Stays null for any PTZ value the switch does not list.
        URLCommand request = null;
        switch (ptzRequest) {
            case MOVE_STOP:
                // Stop is sent as swing mode 0, not as a single move, so it shares the
                // PanTiltSwingMode parameter with the LEFTRIGHT (2) and UPDOWN (1) cases.
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSwingMode=0");
                break;
            case MOVE_LEFT:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=3");
                break;
            case MOVE_RIGHT:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=5");
                break;
            case MOVE_UP:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=1");
                break;
            case MOVE_DOWN:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=7");
                break;
            case MOVE_UPLEFT:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=0");
                break;
            case MOVE_UPRIGHT:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=2");
                break;
            case MOVE_DOWNLEFT:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=6");
                break;
            case MOVE_DOWNRIGHT:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=8");
                break;
            case MOVE_HOME:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSingleMove=4");
                break;
            case LEFTRIGHT:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSwingMode=2");
                break;
            case UPDOWN:
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltSwingMode=1");
                break;
            case GOTOPRESET:
                // The ${presetnumber} placeholder is not resolved in this method and stays in the
                // parameter string as written.
                request = new URLCommand("/pantiltcontrol.cgi", "PanTiltPresetPositionMove=${presetnumber}");
                break;
            case MOTION_ON:
                // MOTION_ON and MOTION_OFF post the same form and differ only in
                // MotionDetectionEnable, 1 versus 0.
                request = new URLCommand("/setSystemMotion", "ReplySuccessPage=motion.htm&ReplyErrorPage=motion.htm&MotionDetectionEnable=1&ConfigSystemMotion=Save");
                break;
            case MOTION_OFF:
                request = new URLCommand("/setSystemMotion", "ReplySuccessPage=motion.htm&ReplyErrorPage=motion.htm&MotionDetectionEnable=0&ConfigSystemMotion=Save");
                break;
            case REBOOT:
                // The DCS-910 and DCS-920, matched ignoring case, get a single path with the query
                // inline; every other model uses setSystemReboot with a separate parameter string.
                if (model.equalsIgnoreCase("DCS-910") || model.equalsIgnoreCase("DCS-920"))
                    request = new URLCommand("/reset.cgi?Reset=Yes");
                else
                    request = new URLCommand("/setSystemReboot", "ReplySuccessPage=reboot.htm&ReplyErrorPage=reboot.htm");
                break;
            default:
                // Unlisted requests such as ZOOM_IN reach this branch and make the method return
                // null, so callers must check for it.
                break;
        }
        return request;
    }

    @Override
    public int numberedPresetMin() {
        // Together with numberedPresetMax this bounds preset numbers to 1 through 24.
        return 1;
    }

    @Override
    public int numberedPresetMax() {
        return 24;
    }

    @Override
    public boolean hasNumberedPresets() {
        return true;
    }

    @Override
    public URLCommand getAudioPlaybackURL() {
        return new URLCommand(getTokenizedString("${prefix}/audio.cgi"));
    }
}
