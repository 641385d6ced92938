/*
 * Foscam890x is a camera profile for a group of cameras that are controlled over CGI paths: it
 * lists the supported models, builds the relative URLs for camera info, MJPEG video, snapshots,
 * pan/tilt/zoom, presets and reboot, and passes talk-back audio to a FoscamAudioStreamer created
 * in init. Motion arming goes through a pseudo path, /foscamalarm. sendPTZCommand catches that
 * path and hands it to performMotionConfigCommand. That method reads get_params.cgi, rewrites the
 * alarm lines with getAlarmParams, and sends them back as set_alarm.cgi through sendPTZCommand,
 * which this time passes the request to the superclass.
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

public class Foscam890x extends IPCamera implements PTZDriver {

    public Foscam890x() {
        init();
    }
    
    /**
     * init runs after the superclass constructor, so a make already set by then is kept and only a
     * still-null make triggers the default device.
     */
    public Foscam890x(JSONObject jsonObj) {
        super(jsonObj);
        init();
    }
    
    /**
     * A new list is built on each call. Its order matters, because init takes entry 0 as the
     * default make and model.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> devList;
        devList = new ArrayList<CameraDevice>();
        String make;
        
        // make is reassigned before each group, and every CameraDevice added after that gets the
        // current make until the next reassignment.
        make = IPCameraFactory.Make.FOSCAM.toString();
        devList.add(new CameraDevice(make, "8903W"));
        devList.add(new CameraDevice(make, "8904W"));
        devList.add(new CameraDevice(make, "8905W"));
        devList.add(new CameraDevice(make, "8905E"));
        devList.add(new CameraDevice(make, "8906W"));
        devList.add(new CameraDevice(make, "8907W"));
        devList.add(new CameraDevice(make, "8908W"));
        devList.add(new CameraDevice(make, "8909W"));
        make = IPCameraFactory.Make.EASYN.toString();
        devList.add(new CameraDevice(make, "FM-136"));
        devList.add(new CameraDevice(make, "FM-161"));
        devList.add(new CameraDevice(make, "FM-166"));
        devList.add(new CameraDevice(make, "FS-613A-M136"));
        make = IPCameraFactory.Make.SAGAEYE.toString();
        devList.add(new CameraDevice(make, "Generic"));
        make = IPCameraFactory.Make.HOOTOO.toString();
        devList.add(new CameraDevice(make, "Generic"));
        make = IPCameraFactory.Make.TENVIS.toString();
        devList.add(new CameraDevice(make, "IP391W"));
        devList.add(new CameraDevice(make, "IP601W"));
        devList.add(new CameraDevice(make, "IP602W"));
        devList.add(new CameraDevice(make, "JPT3812W"));
        devList.add(new CameraDevice(make, "JPT3813W"));
        devList.add(new CameraDevice(make, "JPT3815W"));
        devList.add(new CameraDevice(make, "MINI319W"));
        devList.add(new CameraDevice(make, "PT7131W"));
        devList.add(new CameraDevice(make, "PT7132W"));
        make = IPCameraFactory.Make.AIRSIGHT.toString();
        devList.add(new CameraDevice(make, "X10 Outdoor"));
        make = IPCameraFactory.Make.DANNOVO.toString();
        devList.add(new CameraDevice(make, "DN-J01-WS"));
        devList.add(new CameraDevice(make, "DN-J01B-WS"));
        devList.add(new CameraDevice(make, "DN-J04-WS"));
        devList.add(new CameraDevice(make, "DN-J04B-WS"));
        devList.add(new CameraDevice(make, "DN-J06B-WS"));
        devList.add(new CameraDevice(make, "DN-J09B-WS"));
        devList.add(new CameraDevice(make, "DN-P112-WS"));
        devList.add(new CameraDevice(make, "DN-P113-WS"));
        devList.add(new CameraDevice(make, "DN-P115-WS"));
        devList.add(new CameraDevice(make, "DN-P116-WS"));
        make = IPCameraFactory.Make.DERICAM.toString();
        devList.add(new CameraDevice(make, "M501W"));
        make = IPCameraFactory.Make.HEDEN.toString();
        devList.add(new CameraDevice(make, "Generic"));
        make = IPCameraFactory.Make.IPCAMCENTRAL.toString();
        devList.add(new CameraDevice(make, "8900 Series"));
        make = IPCameraFactory.Make.DERICAM.toString();
        devList.add(new CameraDevice(make, "M202W"));
        devList.add(new CameraDevice(make, "M204W"));
        devList.add(new CameraDevice(make, "M205W"));
        make = IPCameraFactory.Make.INCAM.toString();
        devList.add(new CameraDevice(make, "Generic"));
        make = IPCameraFactory.Make.SEVENLINKS.toString();
        devList.add(new CameraDevice(make, "PX-3309-675"));
        make = IPCameraFactory.Make.KINSON.toString();
        devList.add(new CameraDevice(make, "F256"));
        make = IPCameraFactory.Make.EASYSE.toString();
        devList.add(new CameraDevice(make, "F1"));
        devList.add(new CameraDevice(make, "F2"));
        devList.add(new CameraDevice(make, "IR1"));
        make = IPCameraFactory.Make.EYESIGHT.toString();
        devList.add(new CameraDevice(make, "ES-IP607"));
        devList.add(new CameraDevice(make, "ES-IP611W"));
        
        return devList;
    }   
    
    @Override
    protected void init() {
        // Make and model are set together only when make is null. If make is already set but model
        // is null, model stays null.
        if (make==null) {
            ArrayList<CameraDevice> devList = getSupportedDevices();
            CameraDevice device=devList.get(0);
            make = device.getMake();
            model = device.getModel();
        }
        
        // The audio methods below cast getAudioStreamer() to FoscamAudioStreamer, so they rely on
        // this streamer type being the one installed.
        setAudioStreamer(new FoscamAudioStreamer(this));
    }
    
    @Override
    public URLCommand getCameraInfoURL() {
        // Unlike the stream and snapshot URLs, this path carries no ${prefix} token and is not
        // passed through getTokenizedString.
        String url = "/get_camera_params.cgi";
        return new URLCommand(url);
    }

    @Override
    public URLCommand getMjpegURL() {
        // getTokenizedString replaces ${prefix} in the template before the URLCommand is built.
        String url = "${prefix}/videostream.cgi";
        url = getTokenizedString(url);
        return new URLCommand(url);
    }

    @Override
    public URLCommand getSnapshotURL() {
        String url = "${prefix}/snapshot.cgi";
        url = getTokenizedString(url);
        return new URLCommand(url);
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        // url stays null for any PTZ value with no case below, so such commands return null
        // instead of a URLCommand.
        String url = null;
        
        switch (cmd) {
        case MOVE_STOP:
            url = "/decoder_control.cgi?command=1";
            break;
        case MOVE_LEFT:
            url = "/decoder_control.cgi?command=4";
            break;
        case MOVE_RIGHT:
            url = "/decoder_control.cgi?command=6";
            break;
        case MOVE_UP:
            url = "/decoder_control.cgi?command=0";
            break;
        case MOVE_DOWN:
            url = "/decoder_control.cgi?command=2";
            break;
        case MOVE_UPLEFT:
            url = "/decoder_control.cgi?command=90";
            break;
        case MOVE_UPRIGHT:
            url = "/decoder_control.cgi?command=91";
            break;
        case MOVE_DOWNLEFT:
            url = "/decoder_control.cgi?command=92";
            break;
        case MOVE_DOWNRIGHT:
            url = "/decoder_control.cgi?command=93";
            break;
        case MOVE_HOME:
            url = "/decoder_control.cgi?command=25";
            break;
        case ZOOM_IN:
            url = "/decoder_control.cgi?command=16";
            break;
        case ZOOM_OUT:
            url = "/decoder_control.cgi?command=18";
            break;
        case ZOOM_IN_STOP:
            url = "/decoder_control.cgi?command=17";
            break;
        case ZOOM_OUT_STOP:
            url = "/decoder_control.cgi?command=19";
            break;
        case LEFTRIGHT:
            url = "/decoder_control.cgi?command=28";
            break;
        case UPDOWN:
            url = "/decoder_control.cgi?command=26";
            break;
        case GOTOPRESET:
        case ASSIGNPRESET:
            // Both preset cases produce the same template. The ${foscampresetnumber} token is left
            // unresolved here and is not tokenized in this method.
            url = "/decoder_control.cgi?command=${foscampresetnumber}";
            break;
        case MOTION_ON:
            // This path is never sent as it stands: sendPTZCommand matches "foscamalarm" plus
            // "motion_armed" and turns it into a read-modify-write of the camera's alarm settings.
            url = "/foscamalarm?motion_armed=1";
            break;
        case MOTION_OFF:
            url = "/foscamalarm?motion_armed=0";
            break;
        case REBOOT:
            url =  "/reboot.cgi";
        default:
        }
        // A null url means the command has no mapping here, so callers receive null.
        if (url == null) return null;
        return new URLCommand(url);
    }

    @Override
    public int numberedPresetMin() {
        return 1;
    }

    @Override
    public int numberedPresetMax() {
        // Together with numberedPresetMin this gives presets numbered 1 through 8.
        return 8;
    }

    @Override
    public boolean hasNumberedPresets() {
        return true;
    }
    
    @Override
    public ArrayList<String> getAvailableResolutions() {
        // A new list is returned on each call, so callers may change it without affecting later
        // calls.
        ArrayList<String> resolutions = new ArrayList<String>();
        resolutions.add("320x240");
        resolutions.add("640x480");
        return resolutions;
    }


    @Override
    public boolean sendPTZCommand(URLCommand url, Activity activity) {
        // For the motion path this stays true, because the work finishes later in a callback and
        // only a failed read is reported, through a toast.
        boolean responseOK = true;
        String cmd = url.getCmd();
        
        // Both substrings must appear, and enable is true only for the exact text
        // "motion_armed=1". Any other value disarms.
        if (cmd.contains("foscamalarm") && cmd.contains("motion_armed")) {
            boolean enable = url.getCmd().contains("motion_armed=1");
            performMotionConfigCommand(enable, activity);
        } else {
            responseOK = super.sendPTZCommand(url, activity);
        }
        return responseOK;
    }
    
    /**
     * Keeps only lines starting with "var alarm_", strips that prefix and semicolons, swaps any
     * line whose name starts with replaceParam for withParam, and joins the results with '&'. For
     * example, "var alarm_motion_armed=0;\nvar alarm_sensitivity=5;\nvar x=1;" with "motion_armed"
     * and "motion_armed=1" gives "motion_armed=1&sensitivity=5". Input with no alarm lines gives
     * an empty string, and a null resultString throws NullPointerException at split.
     */
    public String getAlarmParams(String resultString, String replaceParam, String withParam) {
        String nodestring = "";
        String[] results = resultString.split("\n");
        for (String param : results) {
            if (param.startsWith("var alarm_")) {
                // The separator is added only once something has already been appended, so the
                // result never starts with '&'.
                if (nodestring.length()>0) nodestring += "&";
                param = param.replace("var alarm_", "").replace("\n", "").replace(";", "");
                // This is a prefix match, so any alarm parameter whose name begins with
                // replaceParam is replaced as well.
                if (param.startsWith(replaceParam)) param = withParam;
                nodestring += param;
            }
        }
        return nodestring;
    }
    
    public void performMotionConfigCommand(final boolean enable, final Activity activity) {
        /* First read the camera alarm parameters with get_params.cgi, which returns lines
         * such as "var alarm_motion_armed=0;", then replace motion_armed and send all
         * alarm parameters back with set_alarm.cgi as query parameters joined by '&'.
        */
        
        URLCommand url = new URLCommand(getTokenizedString("${prefix}/get_params.cgi"));
        // The worker captures enable and activity, which is why both parameters are final.
        AsyncTaskCallback parseResponse = new AsyncTaskCallback(this.getIPCamera(), new AsyncTaskCompleteWorker<Integer, String, String> () {
            
            @Override
            public void onTaskComplete(Integer responseCode, String responseStatusMsg, String resultString) {
                IPCameraApplication.debugLog("Camera", "PTZ Command response: ("+responseCode+") "+resultString);
                // Integer division groups the status by its hundreds digit: 200 or 204 gives 2 and
                // proceeds, while 401 gives 4 and shows the failure toast.
                int responseSeries = (responseCode / 100);
                if (responseSeries!=2) {
                    Toast toast = Toast.makeText(activity, "Command Failed\n" + responseStatusMsg+" ("+responseCode+")", Toast.LENGTH_SHORT);
                    IPCameraApplication.showCenteredToast(toast);
                } else {
                    // The camera's current alarm values are sent back unchanged except
                    // motion_armed, so the other alarm settings are not reset by the write.
                    String nodeString = getAlarmParams(resultString, "motion_armed", "motion_armed="+(enable?"1":"0"));
                    String mdCommand = "/set_alarm.cgi?"+nodeString;
                    // set_alarm.cgi does not contain "foscamalarm", so this call goes to the
                    // superclass branch of sendPTZCommand and does not start another read.
                    Foscam890x.this.sendPTZCommand(new URLCommand(getTokenizedString(mdCommand)), activity);
                }
            }
        });
        // The request is started here, and its reply is handled only in onTaskComplete above.
        parseResponse.execute(url);
    }
    
    @Override
    public boolean supportsTalk() { return true; }

    
    @Override
    public void connectAudioOutput() {
        // The null check skips the call when no streamer is set. If another streamer type was
        // installed, the cast throws ClassCastException.
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer!=null) streamer.startOutput();
    }

    @Override
    public void disconnectAudioOutput() {
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        if (streamer!=null) streamer.stopOutput();
    }
    
    @Override
    public void transmitAudio(short[] audioSamples, int sampleCount) {
        FoscamAudioStreamer streamer = (FoscamAudioStreamer)getAudioStreamer();
        // sampleCount is passed through unchanged; how many samples of the array are read is
        // decided by the streamer.
        if (streamer!=null) streamer.transmitAudio(audioSamples, sampleCount);
    }

}
