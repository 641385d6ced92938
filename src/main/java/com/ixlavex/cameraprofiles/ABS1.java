/*
 * Camera profile that lists the make and model pairs it covers, fills in a default make and model
 * when none are set, attaches a single-part audio streamer, and turns stream, snapshot, info and
 * PTZ requests into URL commands for a CGI interface. Each constructor runs this class's init
 * after the parent is set up, so the default device and the audio streamer exist before any URL is
 * requested. The orientation commands read the current flip and mirror state from the parent, so
 * the URL built depends on the state last recorded there.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.SinglepartAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class ABS1 extends IPCamera implements PTZDriver {
    /**
     * The no-argument path calls the parent's init explicitly because init is overridden here,
     * then runs this class's own init.
     */
    public ABS1() {
        super.init();
        init();
    }

    /**
     * A make loaded from the JSON survives the init call that follows, because init only fills in
     * defaults while make is still null.
     */
    public ABS1(JSONObject data) {
        super(data);
        init();
    }

    /**
     * Builds a new list on each call; the first entry, ABS 311M, is the default that init picks,
     * so inserting entries ahead of it changes that default.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();

        String make = IPCameraFactory.Make.ABS.toString();
        supportedDevices.add(new CameraDevice(make, "311M"));
        supportedDevices.add(new CameraDevice(make, "312M"));
        supportedDevices.add(new CameraDevice(make, "421M"));
        supportedDevices.add(new CameraDevice(make, "422M"));

        make = IPCameraFactory.Make.ALFA.toString();
        supportedDevices.add(new CameraDevice(make, "AIPC933D"));

        make = IPCameraFactory.Make.AMTK.toString();
        supportedDevices.add(new CameraDevice(make, "AM2231D"));
        supportedDevices.add(new CameraDevice(make, "AM2590D"));
        supportedDevices.add(new CameraDevice(make, "AM2630D"));
        supportedDevices.add(new CameraDevice(make, "AM9060M"));
        supportedDevices.add(new CameraDevice(make, "AM9670M"));

        make = IPCameraFactory.Make.XVISION.toString();
        supportedDevices.add(new CameraDevice(make, "X100C"));

        return supportedDevices;
    }
    @Override
    public void init() {
        // Only make is tested: when make is null, both make and model become ABS and 311M.
        if (make == null) {
            CameraDevice defaultDevice = getSupportedDevices().get(0);
            make = defaultDevice.getMake();
            model = defaultDevice.getModel();
        }

        setAudioStreamer(new SinglepartAudioStreamer(this));
    }

    @Override
    public URLCommand getCameraInfoURL() {
        // Unlike the video and image paths, this path has no ${prefix} and is not passed through
        // getTokenizedString.
        return new URLCommand("/config.cgi?action=list");
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/video.cgi"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/image.cgi"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        // Any command without a case below, such as INFRARED_AUTO or GETPRESETS, leaves this null,
        // and the method then returns null instead of a URL.
        String command = null;

        switch (cmd) {
            // Stop also sends autopan=off, so it ends the sweep that LEFTRIGHT starts.
            case MOVE_STOP: command = "/ptz.cgi?speed=10&autopan=off";    break;
            case MOVE_LEFT: command = "/ptz.cgi?move=left&speed=20";      break;
            case MOVE_RIGHT: command = "/ptz.cgi?move=right&speed=20";    break;
            case MOVE_UP: command = "/ptz.cgi?move=up&speed=20";          break;
            case MOVE_DOWN: command = "/ptz.cgi?move=down&speed=20";      break;
            case MOVE_UPLEFT: command = "/ptz.cgi?move=leftup&speed=20";  break;
            case MOVE_UPRIGHT: command = "/ptz.cgi?move=rightup&speed=20";    break;
            case MOVE_DOWNLEFT: command = "/ptz.cgi?move=leftdown&speed=20";  break;
            case MOVE_DOWNRIGHT: command = "/ptz.cgi?move=rightdown&speed=20";    break;
            case MOVE_HOME: command = "/ptz.cgi?move=home&speed=20";      break;
            // Zoom sends a relative rzoom of plus or minus 100 at speed 10, while the pan and tilt
            // moves use speed 20.
            case ZOOM_IN: command = "/ptz.cgi?rzoom=100&speed=10";        break;
            case ZOOM_OUT: command = "/ptz.cgi?rzoom=-100&speed=10";      break;
            case LEFTRIGHT: command = "/ptz.cgi?speed=10&autopan=on";     break;

            case INFRARED_ON: command = "/asp/config.cgi?action=update&ImageSource.I0.DayNight.IrCutFilter=yes"; break;
            case INFRARED_OFF: command = "/asp/config.cgi?action=update&ImageSource.I0.DayNight.IrCutFilter=no"; break;
            // Flip and mirror are both set through one rotation value, so the other's current state picks the angle
            case FLIP_ON: command = "/asp/config.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoMirrored() ? "180" : "270"); break;
            // The cases map neither flag to 0, mirror only to 90, both to 180 and flip only to
            // 270; for example, FLIP_OFF while mirrored sends 90.
            case FLIP_OFF: command = "/asp/config.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoMirrored() ? "90" : "0"); break;
            case MIRROR_ON: command = "/asp/config.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoFlipped() ?"180" : "90"); break;
            case MIRROR_OFF: command = "/asp/config.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoFlipped() ? "270" : "0"); break;
            case REBOOT: command = "/asp/reboot.cgi";    break;
            default: break;
        }

        // A null cmd throws NullPointerException at the switch before this line is reached.
        return command != null ? new URLCommand(getTokenizedString(command)) : null;
    }
}
