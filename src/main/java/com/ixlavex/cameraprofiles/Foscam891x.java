/*
 * Describes a family of cameras that share one CGI interface: it lists the make and model pairs it
 * covers, builds the stream, snapshot, info and PTZ URLs, and sends two-way audio through a
 * FoscamAudioStreamer. getPTZCommand maps each PTZ value to a URL path, and sendPTZCommand sends
 * it. The one exception is the foscamalarm pseudo-path, which sendPTZCommand diverts to
 * performMotionConfigCommand. That method reads the camera's current alarm settings
 * asynchronously, rewrites motion_armed with getAlarmParams, and sends set_alarm.cgi back through
 * sendPTZCommand. Both constructors finish with init, so the default make/model and the audio
 * streamer exist before any other call.
 */
package com.ixlavex.cameraprofiles;

import android.app.Activity;
import android.widget.Toast;

import com.ixlavex.audio.drivers.FoscamAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.AsyncTaskCallback;
import com.ixlavex.utils.AsyncTaskCompleteWorker;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

//////////////////////////////////////////////////////////////////////////////////////////////////
// Foscam891x - subclass for Foscam 891x cameras and compatible devices.
/////////////////////////////////////////////////////////////////////////////////////////////////

public class Foscam891x extends IPCamera implements PTZDriver{
    /**
     * Calls super.init() explicitly because init is overridden here; the base setup runs first,
     * then this class fills in defaults and the audio streamer.
     */
    public Foscam891x() {
        super.init();
        init();
    }

    /**
     * The superclass restores state from the JSON, and init then keeps any stored make and model
     * but always installs a fresh audio streamer.
     */
    public Foscam891x(JSONObject jsonObject) {
        super(jsonObject);
        init();
    }

    /**
     * Builds a new list on every call. Its first entry must stay the generic Foscam device,
     * because init takes index 0 as the default make and model.
     */
    static public ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();

        String make = IPCameraFactory.Make.FOSCAM.toString();
        supportedDevices.add(new CameraDevice(make, "Generic"));
        supportedDevices.add(new CameraDevice(make, "8910E"));
        supportedDevices.add(new CameraDevice(make, "8910W"));
        supportedDevices.add(new CameraDevice(make, "8916W"));
        supportedDevices.add(new CameraDevice(make, "8918E"));
        supportedDevices.add(new CameraDevice(make, "8918W"));
        supportedDevices.add(new CameraDevice(make, "8919W"));

        make = IPCameraFactory.Make.BIQU.toString();
        supportedDevices.add(new CameraDevice(make, "F Series"));

        make = IPCameraFactory.Make.MYIHOME.toString();
        supportedDevices.add(new CameraDevice(make, "AirLinkWifi IP Cam"));

        make = IPCameraFactory.Make.SOLWISE.toString();
        supportedDevices.add(new CameraDevice(make, "SEC-C1062"));

        make = IPCameraFactory.Make.STORAGE_OPTIONS.toString();
        supportedDevices.add(new CameraDevice(make, "SON-IPC1"));

        make = IPCameraFactory.Make.EASYSE.toString();
        supportedDevices.add(new CameraDevice(make, "M2"));
        supportedDevices.add(new CameraDevice(make, "M2E"));
        supportedDevices.add(new CameraDevice(make, "IR2"));
        supportedDevices.add(new CameraDevice(make, "H3e"));

        make = IPCameraFactory.Make.EASYN.toString();
        supportedDevices.add(new CameraDevice(make, "F-M161"));
        supportedDevices.add(new CameraDevice(make, "F-M166"));
        supportedDevices.add(new CameraDevice(make, "F-M136"));
        supportedDevices.add(new CameraDevice(make, "F-M1BF"));

        make = IPCameraFactory.Make.EMINENT.toString();
        supportedDevices.add(new CameraDevice(make, "EM-6561"));

        make = IPCameraFactory.Make.IBABY.toString();
        supportedDevices.add(new CameraDevice(make, "iBaby Monitor"));

        make = IPCameraFactory.Make.HORSTEK.toString();
        supportedDevices.add(new CameraDevice(make, "VC 19W"));

        make = IPCameraFactory.Make.PROCCTV.toString();
        supportedDevices.add(new CameraDevice(make, "CamView J Series"));
        supportedDevices.add(new CameraDevice(make, "PetzView"));

        make = IPCameraFactory.Make.ICAMPLUS.toString();
        supportedDevices.add(new CameraDevice(make, "i918W"));

        make = IPCameraFactory.Make.SMARTHOME.toString();
        supportedDevices.add(new CameraDevice(make, "75790"));

        make = IPCameraFactory.Make.AZTECH.toString();
        supportedDevices.add(new CameraDevice(make, "WIPC401"));

        make = IPCameraFactory.Make.ACROMEDIA.toString();
        supportedDevices.add(new CameraDevice(make, "IN/EX Series"));

        make = IPCameraFactory.Make.SUNEYES.toString();
        supportedDevices.add(new CameraDevice(make, "SP-FJ01W"));
        supportedDevices.add(new CameraDevice(make, "SP-FJ02W"));
        supportedDevices.add(new CameraDevice(make, "SP-FJ03W"));
        supportedDevices.add(new CameraDevice(make, "SP-FJ04W"));
        supportedDevices.add(new CameraDevice(make, "SP-FJ05W"));


        make = IPCameraFactory.Make.AGASIO.toString();
        supportedDevices.add(new CameraDevice(make, "A502W"));
        supportedDevices.add(new CameraDevice(make, "A603W"));
        supportedDevices.add(new CameraDevice(make, "A621W"));
        supportedDevices.add(new CameraDevice(make, "A622W"));

        make = IPCameraFactory.Make.WENHUA.toString();
        supportedDevices.add(new CameraDevice(make, "WH_0M3M"));

        return supportedDevices;
    }

    @Override
    public void init() {
        // Defaults are applied only when make is unset, so a profile restored with a make keeps
        // both its make and its model.
        if(make == null) {
            CameraDevice cameraDevice = getSupportedDevices().get(0);
            make = cameraDevice.getMake();
            model = cameraDevice.getModel();
        }
        // The audio methods below cast getAudioStreamer() to FoscamAudioStreamer, so the streamer
        // set here must stay of that type.
        setAudioStreamer(new FoscamAudioStreamer(this));
    }
    @Override
    public URLCommand getCameraInfoURL() {
        // Returned as a plain path; unlike the stream and snapshot URLs, it is not passed through
        // getTokenizedString.
        URLCommand url = new URLCommand("/get_camera_params.cgi");
        return url;
    }

    /////////////////////////////////////////////
    // URLs and PTZ Commands
    /////////////////////////////////////////////
    @Override
    public URLCommand getMjpegURL() {
        // getTokenizedString expands ${prefix} before the URLCommand is built.
        return new URLCommand(getTokenizedString("${prefix}/videostream.cgi"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/snapshot.cgi"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        // Any PTZ value without a case leaves this null, so callers get null for unsupported
        // commands. A null cmd makes the switch throw NullPointerException.
        URLCommand ptzCommand = null;
        switch (cmd) {
            case MOVE_STOP:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=1");
                break;
            case MOVE_LEFT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=6");
                break;
            case MOVE_RIGHT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=4");
                break;
            case MOVE_UP:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=0");
                break;
            case MOVE_DOWN:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=2");
                break;
            case MOVE_UPLEFT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=91");
                break;
            case MOVE_UPRIGHT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=90");
                break;
            case MOVE_DOWNLEFT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=93");
                break;
            case MOVE_DOWNRIGHT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=92");
                break;
            case MOVE_HOME:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=25");
                break;
            case ZOOM_IN:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=16");
                break;
            case ZOOM_OUT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=18");
                break;
            case ZOOM_IN_STOP:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=17");
                break;
            case ZOOM_OUT_STOP:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=19");
                break;
            case LEFTRIGHT:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=28");
                break;
            case UPDOWN:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=26");
                break;
            // Going to and assigning a preset share one URL, whose ${foscampresetnumber} token is
            // not expanded here. Valid preset numbers are 1 to 8, per numberedPresetMin and
            // numberedPresetMax.
            case GOTOPRESET:
            case ASSIGNPRESET:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=${foscampresetnumber}");
                break;
            case INFRARED_ON:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=95");
                break;
            case INFRARED_OFF:
                ptzCommand = new URLCommand("/decoder_control.cgi?command=94");
                break;
            case FLIP_ON:
                // Value 5 packs both settings: flip contributes 1 and mirror contributes 2. The
                // current mirror state is kept, so FLIP_ON on a mirrored image sends 3 and
                // FLIP_OFF on it sends 2.
                int flip = isVideoMirrored()?3:1;
                ptzCommand = new URLCommand("/camera_control.cgi?param=5&value=" + flip);
                break;
            case FLIP_OFF:
                flip = isVideoMirrored()?2:0;
                ptzCommand = new URLCommand("/camera_control.cgi?param=5&value=" + flip);
                break;
            case MIRROR_ON:
                // Mirror is the 2 bit and the current flip state is preserved, so MIRROR_ON on an
                // unflipped image sends 2 and MIRROR_OFF on a flipped one sends 1.
                int mirror = isVideoFlipped()?3:2;
                ptzCommand = new URLCommand("/camera_control.cgi?param=5&value=" + mirror);
                break;
            case MIRROR_OFF:
                mirror = isVideoFlipped()?1:0;
                ptzCommand = new URLCommand("/camera_control.cgi?param=5&value=" + mirror);
                break;
            case MOTION_ON:
                // Not a path the camera serves; sendPTZCommand recognises it and turns it into a
                // read-then-write of the alarm settings.
                ptzCommand = new URLCommand("/foscamalarm?motion_armed=1");
                break;
            case MOTION_OFF:
                ptzCommand = new URLCommand("/foscamalarm?motion_armed=0");
                break;
            case REBOOT:
                ptzCommand = new URLCommand("/reboot.cgi");
                break;
        }
        return ptzCommand;
    }

    /**
     * Together with the 1 to 8 range below, this tells callers to offer numbered presets that fill
     * ${foscampresetnumber}.
     */
    @Override
    public boolean hasNumberedPresets() { return true; }

    @Override
    public int numberedPresetMin() {
        return 1;
    }

    @Override
    public int numberedPresetMax() {
        return 8;
    }

    /**
     * Returns a new list each time, so callers may modify it without affecting later calls.
     */
    @Override
    public ArrayList<String> getAvailableResolutions() {
        ArrayList<String> resolutions = new ArrayList<String>();
        resolutions.add("320x240");
        resolutions.add("640x480");
        return resolutions;
    }

    /////////////////////////////////////////////
    // 2 Way Audio functions
    /////////////////////////////////////////////
    @Override
    public boolean supportsTalk() { return true; }
    /**
     * Each audio method does nothing when no streamer is set, rather than failing.
     */
    @Override
    public void connectAudioOutput() {
        FoscamAudioStreamer audioStreamer = (FoscamAudioStreamer) (getAudioStreamer());
        if(audioStreamer != null) {
            audioStreamer.startOutput();
        }
    }

    @Override
    public void disconnectAudioOutput() {
        FoscamAudioStreamer audioStreamer = (FoscamAudioStreamer) (getAudioStreamer());
        if(audioStreamer != null) {
            audioStreamer.stopOutput();
        }
    }

    /**
     * The buffer and sample count go to the streamer unchanged.
     */
    @Override
    public void transmitAudio(short[] audioData, int read) {
        FoscamAudioStreamer audioStreamer = (FoscamAudioStreamer) (getAudioStreamer());
        if(audioStreamer != null) {
            audioStreamer.transmitAudio(audioData, read);
        }
    }

    ////////////////////////////////////////////////////
    // PTZ Command handling methods
    ////////////////////////////////////////////////////
    @Override
    public boolean sendPTZCommand(URLCommand ptzCommand, Activity activity) {
        boolean commandSuccess = true;
        // the foscamalarm pseudo-command toggles motion detection instead of being sent as is
        String strCheck = ptzCommand.getCmd();
        // Both substrings must be present. The direction comes only from "motion_armed=1", so any
        // other value, such as motion_armed=0, disarms.
        if(strCheck.contains("foscamalarm") && strCheck.contains("motion_armed")) {
            // The work finishes asynchronously after this returns, so this branch always reports
            // true, whatever the camera later answers.
            performMotionConfigCommand(ptzCommand.getCmd().contains("motion_armed=1"), activity);
        } else {
            // regular send command
            commandSuccess = super.sendPTZCommand(ptzCommand, activity);
        }
        return commandSuccess;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Support methods for sending MD config to the camera
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    // Builds a query string from the "var alarm_" lines, substituting the line that starts with replaceParam
    public String getAlarmParams(String resultString, String replaceParam, String withParam) {
        String nodestring = "";
        String[] lines= resultString.split("\n");
        for(String line : lines) {
            // Only lines starting exactly with this prefix are used; all other lines in the
            // response are skipped.
            if(line.startsWith("var alarm_")) {
                // Puts the ampersand only between entries, so the result never starts or ends with
                // one.
                if(nodestring.length() > 0) nodestring += "&";
                line = line.replace("var alarm_","").replace("\n","").replace(";","");
                // This is a prefix match, so every key beginning with replaceParam is replaced. If
                // no line matches, withParam is never added.
                if(line.startsWith(replaceParam)) line = withParam;
                nodestring += line;
            }
        }
        return nodestring;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Send motion configuration commands to the camera
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public void performMotionConfigCommand(final boolean activateMD, final Activity activity) {
        // read the current alarm settings, then send them back with motion_armed set as requested
        URLCommand url = new URLCommand(getTokenizedString("${prefix}/get_params.cgi"));
        // The callback runs when get_params.cgi completes, with result holding the response code
        // and response holding the body.
        AsyncTaskCallback existingSettingsAsync =
                new AsyncTaskCallback(getIPCamera(),
                        new AsyncTaskCompleteWorker<Integer, String, String>() {
                            public void onTaskComplete(Integer result, String message, String response) {
                                IPCameraApplication.debugLog("Camera", "PTZ Command response: (" + result + ") " + response);
                                // Integer division sends every code from 200 to 299 to the success
                                // branch; for example, 404/100 is 4, which shows the failure
                                // toast.
                                if (result/100 != 2) {
                                    Toast toast = Toast.makeText(activity, "Command Failed\n" + message + " (" + result + ")", Toast.LENGTH_SHORT);
                                    IPCameraApplication.showCenteredToast(toast);
                                } else {
                                    // Writes back every current alarm setting, with only
                                    // motion_armed changed, so the other alarm settings are sent
                                    // back with the values just read.
                                    String nodeString =getAlarmParams(response, "motion_armed", "motion_armed=" + ((activateMD?1:0)));
                                    String alarmPath = "/set_alarm.cgi?" + nodeString;
                                    URLCommand alarmUrl = new URLCommand(getTokenizedString(alarmPath));
                                    // The set_alarm path has no foscamalarm text in normal use, so
                                    // sendPTZCommand passes it to the superclass rather than
                                    // calling this method again.
                                    sendPTZCommand(alarmUrl, activity);
                                }
                            }});
        // Starts the request and returns immediately; the toast or the follow-up command happens
        // later in the callback.
        existingSettingsAsync.execute(url);
    }
}
