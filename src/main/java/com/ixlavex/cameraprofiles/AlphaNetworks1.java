/*
 * Describes one family of network cameras to the wider camera code. It lists the supported make
 * and model pairs and builds the request paths for camera info, MJPEG video, snapshots and
 * pan/tilt, image and relay controls. It also turns the camera's preset listing into PTZPreset
 * entries and runs a talk-back audio channel. Most paths go through getTokenizedString, so
 * placeholders such as ${prefix} are resolved from the camera's own settings. The audio output is
 * created by connectAudioOutput and used by transmitAudio until disconnectAudioOutput clears it.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.ANMultipartAudioStreamer;
import com.ixlavex.audio.drivers.ANMultipartOutput;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlphaNetworks1 extends IPCamera implements PTZDriver {
    /**
     * Talk-back channel to the camera; it is null while not connected, and transmitAudio relies on
     * that to drop audio silently.
     */
    private ANMultipartOutput audioOutput = null;

    public AlphaNetworks1() {
        init();
    }

    public AlphaNetworks1(JSONObject json) {
        super(json);
        init();
    }

    /**
     * Builds a new list on every call. Order matters: init uses entry 0 (TRENDNET TV-IP110) as the
     * default device.
     */
    public static ArrayList<CameraDevice> getSupportedDevices(){
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
        String make;

        make = IPCameraFactory.Make.TRENDNET.toString();
        supportedDevices.add(new CameraDevice(make,"TV-IP110"));
        supportedDevices.add(new CameraDevice(make,"TV-IP121"));
        supportedDevices.add(new CameraDevice(make,"TV-IP212"));
        supportedDevices.add(new CameraDevice(make,"TV-IP252P"));
        supportedDevices.add(new CameraDevice(make,"TV-IP312"));
        supportedDevices.add(new CameraDevice(make,"TV-IP422"));

        make = IPCameraFactory.Make.IPUX.toString();
        supportedDevices.add(new CameraDevice(make,"ICS-1310"));

        make = IPCameraFactory.Make.DIGICOM.toString();
        supportedDevices.add(new CameraDevice(make,"IP Camera 100"));

        make = IPCameraFactory.Make.AIRLINK.toString();
        supportedDevices.add(new CameraDevice(make,"AICN747"));
        supportedDevices.add(new CameraDevice(make,"AICN777"));
        supportedDevices.add(new CameraDevice(make,"AIC500"));
        supportedDevices.add(new CameraDevice(make,"SkyIPCam1620"));

        make = IPCameraFactory.Make.ACTIVA.toString();
        supportedDevices.add(new CameraDevice(make,"ACT-3100WN"));
        supportedDevices.add(new CameraDevice(make,"ACT-2800WN"));

        make = IPCameraFactory.Make.ALINK.toString();
        supportedDevices.add(new CameraDevice(make,"IPC1"));
        supportedDevices.add(new CameraDevice(make,"IPC2"));

        return supportedDevices;
    }

    @Override
    protected void init() {
        // A null make means the JSON constructor supplied no make, or the no-argument constructor
        // was used, so the first supported device is filled in.
        if (make == null){
            // This is the default
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }

        // Runs on both construction paths, so every instance starts with a multipart audio
        // streamer.
        setAudioStreamer(new ANMultipartAudioStreamer(this));
    }

    @Override
    public URLCommand getCameraInfoURL() {
        // Unlike the stream and snapshot paths, this one is not tokenized, so no ${prefix} is
        // added in front of it.
        return new URLCommand("/cgi/admin/param.cgi?action=alllist");
    }


    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/cgi/mjpg/mjpg.cgi"));
    }

    @Override
    public URLCommand getSnapshotURL(){
        return new URLCommand(getTokenizedString("${prefix}/cgi/jpg/image.cgi"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd){
        // Returns null for any command this camera cannot do (diagonal moves, zoom and anything
        // reaching default), so callers must check for null before sending.
        URLCommand command = null;
        String commandPath = null;

        switch (cmd) {
            case MOVE_STOP:
                commandPath = "/cgi/admin/ptctrl.cgi?action=move&Cmd=stop";
                break;
            case MOVE_LEFT:
                commandPath = "/cgi/admin/ptctrl.cgi?action=move&Cmd=left";
                break;
            case MOVE_RIGHT:
                commandPath = "/cgi/admin/ptctrl.cgi?action=move&Cmd=right";
                break;
            case MOVE_UP:
                commandPath = "/cgi/admin/ptctrl.cgi?action=move&Cmd=up";
                break;
            case MOVE_DOWN:
                commandPath = "/cgi/admin/ptctrl.cgi?action=move&Cmd=down";
                break;
            case MOVE_UPLEFT:
            case MOVE_UPRIGHT:
            case MOVE_DOWNLEFT:
            case MOVE_DOWNRIGHT:
            case ZOOM_IN:
            case ZOOM_OUT:
                // Not Supported
                break;
            case MOVE_HOME:
                commandPath =  "/cgi/admin/ptctrl.cgi?action=move&Cmd=home";
                break;
            case LEFTRIGHT:
                // LEFTRIGHT starts a pan scan and UPDOWN starts an auto patrol, not a single move.
                commandPath =  "/cgi/admin/ptctrl.cgi?action=move&Cmd=panscan";
                break;
            case UPDOWN:
                commandPath =  "/cgi/admin/ptctrl.cgi?action=move&Cmd=autopatrol";
                break;
            case GETPRESETS:
                // The reply to this request is the text that parsePresets reads.
                commandPath =  "/cgi/admin/param.cgi?action=list&group=PanTilt";
                break;
            case GOTOPRESET:
                // ${presetnumber} is left for getTokenizedString to resolve, so preset 3 asks for
                // Cmd=Position3, matching the numbers that parsePresets reads.
                commandPath =  "/cgi/admin/ptctrl.cgi?action=move&Cmd=Position${presetnumber}";
                break;
            case ASSIGNPRESET:
                // A bare path with no query; any preset details must come from how the command is
                // sent.
                commandPath =  "/admin/ptctl.cgi";
                break;
            case INFRARED_ON:
                commandPath =  "/admin/trigger.cgi?night=1";
                break;
            case INFRARED_OFF:
                commandPath =  "/admin/trigger.cgi?night=0";
                break;
            case FLIP_ON:
                commandPath = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Flip=on";
                break;
            case FLIP_OFF:
                commandPath = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Flip=off";
                break;
            case MIRROR_ON:
                commandPath = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Mirror=on";
                break;
            case MIRROR_OFF:
                commandPath = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Mirror=off";
                break;
            case REBOOT:
                commandPath = "/cgi/admin/restart.cgi";
                break;
            case RELAY_ON:
                commandPath = "/admin/trigger.cgi?alarm=1";
                break;
            case RELAY_OFF:
                commandPath = "/admin/trigger.cgi?alarm=0";
                break;
            default:
                // Not Supported
                break;
        }
        // Tokenizing happens only here, once a path is chosen, so a null path yields a null
        // command instead of an exception.
        if (commandPath != null){
            command = new URLCommand(getTokenizedString(commandPath));
        }
        return command;
    }

    @Override
    public ArrayList<String> getAvailableResolutions() {
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add("320x240");
        resolutions.add("640x480");

        return resolutions;
    }

    @Override
    public void parsePresets(String presetData) {
        // Replaces the whole preset list instead of merging, so stale presets disappear after each
        // refresh.
        this.ptzPresets.clear();
        // Lines are split on CRLF only; a reply using bare LF arrives as one line and yields at
        // most one preset.
        String[] lines = presetData.split("\r\n");
        for (String line : lines) {
            if (line.startsWith("Position")){
                String[] props = line.split("=");
                // Only key=value lines are kept. "Position3=Door" becomes preset 3 named "Door";
                // "Position3=a=b" splits into three parts and "Position3=" into one (Java drops
                // the trailing empty part), so both are skipped.
                if (props != null && props.length == 2){
                    props[0] = props[0].replaceAll("Position", "");
                    // Whatever remains after removing "Position" must be a whole number, or
                    // Integer.valueOf throws NumberFormatException and parsing stops partway, with
                    // some presets already added.
                    int presetNumber = Integer.valueOf(props[0]);
                    String value = props[1];
                    PTZPreset newPreset = new PTZPreset(value, presetNumber);
                    ptzPresets.add(newPreset);
                }
            }
        }
    }

    @Override
    public boolean supportsTalk() {
        return true;
    }

    @Override
    public void connectAudioOutput() {
        // Each call makes a new output and starts it at once; the field then holds the newest one.
        audioOutput = new ANMultipartOutput(this);
        audioOutput.startOutput();
    }

    @Override
    public void disconnectAudioOutput() {
        // Stopping only when connected makes repeated disconnects harmless, and nulling the field
        // stops transmitAudio from sending.
        if (audioOutput != null){
            audioOutput.stopOutput();
        }
        audioOutput = null;
    }

    @Override
    public void transmitAudio(short[] data, int length) {
        // Audio given while no output is connected is discarded, not queued.
        if (audioOutput != null){
            audioOutput.transmitAudio(data, length);
        }
    }
}
