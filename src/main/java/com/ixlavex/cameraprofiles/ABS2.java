/*
 * Camera profile for two ABS models that sends every info, preset and picture-setting request to
 * param.cgi. Its PTZ table also offers a preset and guard-tour listing and a three-state IR cut
 * filter setting, but it has no reboot command. Flip and mirror URLs still depend on the other
 * flag's current state in the parent.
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

public class ABS2 extends IPCamera implements PTZDriver {
    /**
     * The parent's init is called explicitly because init is overridden, and then this class's
     * init runs.
     */
    public ABS2() {
        super.init();
        init();
    }

    public ABS2(JSONObject data) {
        super(data);
        init();
    }

    /**
     * The first entry, ABS 4210, is the default that init applies when make is null, so the order
     * of these entries matters.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();

        String make = IPCameraFactory.Make.ABS.toString();
        supportedDevices.add(new CameraDevice(make, "4210"));
        supportedDevices.add(new CameraDevice(make, "4220"));

        return supportedDevices;
    }

    @Override
    public void init() {
        // A non-null make is left as loaded, even when model is null.
        if (make == null) {
            CameraDevice defaultDevice = getSupportedDevices().get(0);
            make = defaultDevice.getMake();
            model = defaultDevice.getModel();
        }

        setAudioStreamer(new SinglepartAudioStreamer(this));
    }

    @Override
    public URLCommand getCameraInfoURL() {
        // This path is not tokenized, unlike the video and image paths that start with ${prefix}.
        return new URLCommand("/param.cgi?action=list");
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
        // REBOOT and any other command without a case leave this null, so the caller gets null.
        String command = null;
        switch (cmd) {
            // Stop also switches autopan off, which ends a LEFTRIGHT sweep.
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
            case ZOOM_IN: command = "/ptz.cgi?rzoom=100&speed=10";        break;
            case ZOOM_OUT: command = "/ptz.cgi?rzoom=-100&speed=10";     break;
            case LEFTRIGHT: command = "/ptz.cgi?speed=10&autopan=on";     break;
            // Only builds the request that lists the PTZ.PresetPos and GuardTour groups; reading
            // the reply happens outside this method.
            case GETPRESETS: command = "/param.cgi?action=list&group=PTZ.PresetPos,GuardTour";   break;
            // The IR cut filter takes on, off or auto here.
            case INFRARED_ON: command = "/param.cgi?action=update&ImageSource.I0.DayNight.IrCutFilter=on";    break;
            case INFRARED_OFF: command = "/param.cgi?action=update&ImageSource.I0.DayNight.IrCutFilter=off";   break;
            case INFRARED_AUTO: command = "/param.cgi?action=update&ImageSource.I0.DayNight.IrCutFilter=auto";   break;
            // Flip and mirror are both set through one rotation value, so the other's current state picks the angle
            case FLIP_ON: command = "/param.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoMirrored() ?"180" : "270"); break;
            case FLIP_OFF: command = "/param.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoMirrored() ?"90" : "0");    break;
            case MIRROR_ON: command = "/param.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoFlipped() ?"180" : "90"); break;
            case MIRROR_OFF: command = "/param.cgi?action=update&Image.I0.Appearance.Rotation=" + (isVideoFlipped() ?"270" : "0"); break;
            default: break;
        }

        // Each non-null path goes through getTokenizedString before it is wrapped, so tokens in a
        // path would be substituted the same way as the video and image paths.
        return command != null ? new URLCommand(getTokenizedString(command)) : null;
    }
}
