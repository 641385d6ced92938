/*
 * Camera profile shared by three models of one make and one model of another, all driven through
 * the same CGI paths. Each constructor ends in init, which sets a default make and model and
 * attaches a FoscamAudioStreamer. The talk methods cast getAudioStreamer() to that type and
 * forward to it. getPTZCommand maps each PTZ value to a decoder_control, camera_control, set_alarm
 * or reboot path and returns null for values it does not map. Flip and mirror share one camera
 * parameter, so each of those commands reads the other's current state.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.FoscamAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Cowkey1 extends IPCamera implements PTZDriver {

    public Cowkey1() {
        super.init();
        init();
    }

    public Cowkey1(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.COWKEY.toString();
        supportedDevices.add(new CameraDevice(make, "RAL 2501 OD"));
        supportedDevices.add(new CameraDevice(make, "RAL 3891 OD"));
        supportedDevices.add(new CameraDevice(make, "RAL 3891 OD V2"));
        // The make variable is reused for the second brand, and the list order matters: init takes
        // index 0, so the first RAL model is the default.
        make = IPCameraFactory.Make.DUCKI.toString();
        supportedDevices.add(new CameraDevice(make, "MIPC-F"));
        return supportedDevices;
    }

    @Override
    public void init() {
        if (make == null) {
            // Set defaults from the first supported device.
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
        // Runs on every init call, even when make came from JSON, so each constructed instance
        // gets its own streamer.
        setAudioStreamer(new FoscamAudioStreamer(this));
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return new URLCommand(getTokenizedString("/get_camera_params.cgi"));
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/videostream.cgi"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/snapshot.cgi"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        switch (cmd) {
            case MOVE_STOP: command = "/decoder_control.cgi?command=1"; break;
            case MOVE_LEFT: command = "/decoder_control.cgi?command=4"; break;
            case MOVE_RIGHT: command = "/decoder_control.cgi?command=6"; break;
            case MOVE_UP: command = "/decoder_control.cgi?command=0"; break;
            case MOVE_DOWN: command = "/decoder_control.cgi?command=2"; break;
            case MOVE_UPLEFT: command = "/decoder_control.cgi?command=90"; break;
            case MOVE_UPRIGHT: command = "/decoder_control.cgi?command=91"; break;
            case MOVE_DOWNLEFT: command = "/decoder_control.cgi?command=92"; break;
            case MOVE_DOWNRIGHT: command = "/decoder_control.cgi?command=93"; break;
            case MOVE_HOME: command = "/decoder_control.cgi?command=25"; break;
            case LEFTRIGHT: command = "/decoder_control.cgi?command=28"; break;
            case UPDOWN: command = "/decoder_control.cgi?command=26"; break;
            // Unlike the fixed codes above, the command value here comes entirely from the
            // ${foscampresetnumber} placeholder.
            case GOTOPRESET: command = "/decoder_control.cgi?command=${foscampresetnumber}"; break;
            // param=5 combines flip and mirror: 0 none, 1 flip, 2 mirror, 3 both
            case FLIP_ON: command = "/camera_control.cgi?param=5&value=" + (isVideoMirrored()?"3":"1"); break;
            // Example: with mirroring on, FLIP_ON sends 3 and FLIP_OFF sends 2, so the mirror
            // setting survives the flip change.
            case FLIP_OFF: command = "/camera_control.cgi?param=5&value=" + (isVideoMirrored()?"2":"0"); break;
            // Example: with flip on, MIRROR_ON sends 3 and MIRROR_OFF sends 1; with flip off they
            // send 2 and 0.
            case MIRROR_ON: command = "/camera_control.cgi?param=5&value=" + (isVideoFlipped()?"3":"2"); break;
            case MIRROR_OFF: command = "/camera_control.cgi?param=5&value=" + (isVideoFlipped()?"1":"0"); break;
            case MOTION_ON: command = "/set_alarm.cgi?motion_armed=1"; break;
            case MOTION_OFF: command = "/set_alarm.cgi?motion_armed=0"; break;
            case REBOOT: command = "/reboot.cgi"; break;
        }
        // Values without a case, such as ZOOM_IN, give null here.
        return (command == null) ? null : new URLCommand(getTokenizedString(command));
    }

    @Override
    public boolean hasNumberedPresets() {
        return true;
    }
    @Override
    public int numberedPresetMin() {
        return 1;
    }
    @Override
    public int numberedPresetMax() {
        // Presets run from 1 to 16, as numberedPresetMin and numberedPresetMax report.
        return 16;
    }

    @Override
    public ArrayList<String> getAvailableResolutions() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add("320x240");
        resolutions.add("640x480");
        return resolutions;
    }

    @Override
    public boolean supportsTalk() {
        return true;
    }

    @Override
    public void connectAudioOutput() {
        // The cast matches the streamer type that init attaches; the null check skips output when
        // no streamer is set.
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer != null) {
            streamer.startOutput();
        }
    }

    @Override
    public void disconnectAudioOutput() {
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer != null) {
            streamer.stopOutput();
        }
    }
    @Override
    public void transmitAudio(short audioBuff[], int numSamples) {
        // The buffer and sample count are passed through unchanged; without a streamer the audio
        // is dropped.
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer != null) {
            streamer.transmitAudio(audioBuff, numSamples);
        }
    }
}
