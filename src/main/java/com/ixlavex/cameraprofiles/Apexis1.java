/*
 * Describes how the program drives cameras that share one CGI command set. It covers the supported
 * models and the info, video and snapshot paths. It also maps numeric decoder_control codes for
 * pan, tilt, zoom and patrols, camera_control values for flip and mirror, and motion arming and
 * reboot. init picks a default make and model when none is set and installs a FoscamAudioStreamer,
 * which the talk methods later fetch and cast to send audio to the camera. Every command string
 * goes through getTokenizedString, unsupported actions return null, and presets are numbered 1 to
 * 16 rather than parsed from the camera.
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

public class Apexis1 extends IPCamera implements PTZDriver {

    /**
     * This runs the superclass init and then this class's init. The JSON constructor calls only
     * this class's init, after super(camera).
     */
    public Apexis1() {
        super.init();
        init();
    }

    public Apexis1(JSONObject camera){
        super(camera);
        init();
    }

    /**
     * Element 0 is the default device that init chooses, so its position must stay first.
     */
    public static ArrayList<CameraDevice> getSupportedDevices(){
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();

        String make = IPCameraFactory.Make.ADVANCE.toString();
        supportedDevices.add(new CameraDevice(make, "WB-IP03A"));

        make = IPCameraFactory.Make.APEXIS.toString();
        supportedDevices.add(new CameraDevice(make, "APM-J0W11-WS"));
        supportedDevices.add(new CameraDevice(make, "APM-J012-WS"));
        supportedDevices.add(new CameraDevice(make, "APM-J0111-WS"));
        supportedDevices.add(new CameraDevice(make, "APM-J0118-WS"));
        supportedDevices.add(new CameraDevice(make, "APM-J0210-IR"));
        supportedDevices.add(new CameraDevice(make, "APM-J0233-WS-IR"));
        supportedDevices.add(new CameraDevice(make, "APM-J601-WS-IR"));
        supportedDevices.add(new CameraDevice(make, "APM-J602-WS-IR"));
        supportedDevices.add(new CameraDevice(make, "APM-J801-WS"));
        supportedDevices.add(new CameraDevice(make, "APM-J802-WS"));
        supportedDevices.add(new CameraDevice(make, "APM-J901-Z-WS"));

        make = IPCameraFactory.Make.AQUILAVIZION.toString();
        supportedDevices.add(new CameraDevice(make, "AV-IP602"));

        return supportedDevices;
    }


    @Override
    public void init() {
        // A make already set, for example by super(camera), is kept; otherwise the first listed
        // device is used.
        if (make == null){
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
        // The connect, disconnect and transmit methods cast this streamer back to
        // FoscamAudioStreamer, so a streamer of another type would make those casts throw
        // ClassCastException.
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
        // Each action maps to a numeric decoder command. Zoom has its own stop codes, 17 and 19,
        // while every plain move is stopped with code 1.
        String command = null;
        switch (cmd){
            case MOVE_STOP:
                command = "/decoder_control.cgi?command=1";
                break;
            case MOVE_LEFT:
                command = "/decoder_control.cgi?command=4";
                break;
            case MOVE_RIGHT:
                command = "/decoder_control.cgi?command=6";
                break;
            case MOVE_UP:
                command = "/decoder_control.cgi?command=0";
                break;
            case MOVE_DOWN:
                command = "/decoder_control.cgi?command=2";
                break;
            case MOVE_UPLEFT:
                command = "/decoder_control.cgi?command=90";
                break;
            case MOVE_UPRIGHT:
                command = "/decoder_control.cgi?command=91";
                break;
            case MOVE_DOWNLEFT:
                command = "/decoder_control.cgi?command=92";
                break;
            case MOVE_DOWNRIGHT:
                command = "/decoder_control.cgi?command=93";
                break;
            case MOVE_HOME:
                command = "/decoder_control.cgi?command=25";
                break;
            case ZOOM_IN:
                command = "/decoder_control.cgi?command=16";
                break;
            case ZOOM_OUT:
                command = "/decoder_control.cgi?command=18";
                break;
            case ZOOM_IN_STOP:
                command = "/decoder_control.cgi?command=17";
                break;
            case ZOOM_OUT_STOP:
                command = "/decoder_control.cgi?command=19";
                break;
            case LEFTRIGHT:
                command = "/decoder_control.cgi?command=28";
                break;
            case UPDOWN:
                command = "/decoder_control.cgi?command=26";
                break;
            case GOTOPRESET:
                // The preset token stays in the string so that the getTokenizedString pass at the
                // end of the method handles it.
                command = "/decoder_control.cgi?command=${foscampresetnumber}";
                break;
            case FLIP_ON:
                // Param 5 holds flip and mirror together: 1 means flip, 2 means mirror, 3 means
                // both and 0 means neither. Each flip or mirror change therefore reads the other
                // current state to keep it. For example, FLIP_ON while mirrored sends 3, and
                // MIRROR_OFF while flipped sends 1.
                command = "/camera_control.cgi?param=5&value=" + (isVideoMirrored() ? "3" : "1");
                break;
            case FLIP_OFF:
                command = "/camera_control.cgi?param=5&value=" + (isVideoMirrored() ? "2" : "0");
                break;
            case MIRROR_ON:
                command = "/camera_control.cgi?param=5&value=" + (isVideoFlipped() ? "3" : "2");
                break;
            case MIRROR_OFF:
                command = "/camera_control.cgi?param=5&value=" + (isVideoFlipped() ? "1" : "0");
                break;
            case MOTION_ON:
                command = "/set_alarm.cgi?motion_armed=1";
                break;
            case MOTION_OFF:
                command = "/set_alarm.cgi?motion_armed=0";
                break;
            case REBOOT:
                command = "/reboot.cgi";
                break;
            // Unlisted actions, such as GETPRESETS, ASSIGNPRESET or relay control, leave command
            // null.
            default:
                break;
        }
        // Only non-null strings are tokenized, so unsupported actions return null.
        return command != null ? new URLCommand(getTokenizedString(command)) : null;
    }

    /**
     * Presets are addressed by number, from numberedPresetMin to numberedPresetMax (1 to 16),
     * instead of a list read from the camera.
     */
    @Override
    public boolean hasNumberedPresets(){
        return true;
    }

    @Override
    public int numberedPresetMin(){
        return 1;
    }

    @Override
    public int numberedPresetMax(){
        return 16;
    }

    @Override
    public ArrayList<String> getAvailableResolutions() {
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add("320x240");
        resolutions.add("640x480");
        return resolutions;
    }

    /**
     * Reports two-way audio, which the three methods below carry through the streamer installed by
     * init.
     */
    @Override
    public boolean supportsTalk() {
        return true;
    }

    @Override
    public void connectAudioOutput(){
        // The null check skips output when no streamer has been set.
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer != null)
            streamer.startOutput();
    }

    @Override
    public void disconnectAudioOutput(){
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer != null)
            streamer.stopOutput();
    }

    @Override
    public void transmitAudio(short[] data, int size){
        // The sample array and its size are passed on unchanged.
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer != null)
            streamer.transmitAudio(data, size);
    }
}
