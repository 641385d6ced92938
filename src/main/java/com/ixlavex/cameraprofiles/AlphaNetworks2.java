/*
 * Camera profile for a second family of network cameras: it lists supported models, builds info,
 * stream, snapshot and control paths, reads presets and handles talk-back audio. Pan/tilt moves
 * use the /admin/ptctl.cgi?move= form, and image, relay, infrared and reboot use the same paths as
 * the first profile. setModel swaps the audio streamer, so a TV-IP410 ends up without one, and
 * connectAudioOutput, transmitAudio and disconnectAudioOutput share the audioOutput field in that
 * order.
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

public class AlphaNetworks2 extends IPCamera implements PTZDriver {
    /**
     * Null whenever no talk-back session is open; transmitAudio checks this before sending.
     */
    private ANMultipartOutput audioOutput = null;

    public AlphaNetworks2() {
        init();
    }

    public AlphaNetworks2(JSONObject json) {
        super(json);
        init();
    }

    /**
     * Entry 0, TRENDNET TV-IP410, is the default that init fills in, so this list's order sets the
     * default model.
     */
    public static ArrayList<CameraDevice> getSupportedDevices(){
        String make;
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();

        make = IPCameraFactory.Make.TRENDNET.toString();
        supportedDevices.add(new CameraDevice(make,"TV-IP410"));

        make = IPCameraFactory.Make.IPUX.toString();
        supportedDevices.add(new CameraDevice(make,"ICS-103A"));
        supportedDevices.add(new CameraDevice(make,"ICS-203A"));
        supportedDevices.add(new CameraDevice(make,"ICS-303C"));
        supportedDevices.add(new CameraDevice(make,"ICS-1033"));
        supportedDevices.add(new CameraDevice(make,"ICS-1330"));
        supportedDevices.add(new CameraDevice(make,"ICS-2230"));
        supportedDevices.add(new CameraDevice(make,"ICS-2330"));
        supportedDevices.add(new CameraDevice(make,"ICS-7221"));
        supportedDevices.add(new CameraDevice(make,"ICS-7521"));
        supportedDevices.add(new CameraDevice(make,"ICS-7232"));
        supportedDevices.add(new CameraDevice(make,"ICL-5122"));
        supportedDevices.add(new CameraDevice(make,"ICL-5422"));

        make = IPCameraFactory.Make.MARMITEK.toString();
        supportedDevices.add(new CameraDevice(make,"IP Eye Anywhere 470"));
        supportedDevices.add(new CameraDevice(make,"IP RoboCam 641"));

        make = IPCameraFactory.Make.DIGICOM.toString();
        supportedDevices.add(new CameraDevice(make,"IP Camera 400W"));

        return supportedDevices;
    }

    @Override
    protected void init() {
        // The default model is assigned straight to the field, so setModel's audio check does not
        // run here.
        if (make == null){
            // This is the default
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }

        setAudioStreamer(new ANMultipartAudioStreamer(this));
    }

    @Override
    public URLCommand getCameraInfoURL() {
        // Sent as is, without the ${prefix} that the stream and snapshot paths get.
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
        // Stays null for diagonal moves, zoom and any command reaching default, including
        // ASSIGNPRESET, which has no case here.
        URLCommand command = null;
        String commandPath = null;

        switch (cmd) {
            case MOVE_STOP:
                commandPath = "/admin/ptctl.cgi?move=stop";
                break;
            case MOVE_LEFT:
                commandPath = "/admin/ptctl.cgi?move=left";
                break;
            case MOVE_RIGHT:
                commandPath = "/admin/ptctl.cgi?move=right";
                break;
            case MOVE_UP:
                commandPath = "/admin/ptctl.cgi?move=up";
                break;
            case MOVE_DOWN:
                commandPath = "/admin/ptctl.cgi?move=down";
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
                // Short codes: h is home, pscan is pan scan and patrol is auto patrol.
                commandPath =  "/admin/ptctl.cgi?move=h";
                break;
            case LEFTRIGHT:
                commandPath =  "/admin/ptctl.cgi?move=pscan";
                break;
            case UPDOWN:
                commandPath =  "/admin/ptctl.cgi?move=patrol";
                break;
            case GETPRESETS:
                commandPath =  "/cgi/admin/param.cgi?action=list&group=PanTilt";
                break;
            case GOTOPRESET:
                // This camera counts presets from zero, so ${presetnumberminusone} is used; for
                // preset 3 it should yield move=p2, provided getTokenizedString fills that token.
                commandPath =  "/admin/ptctl.cgi?move=p${presetnumberminusone}";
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
        // Only a chosen path is tokenized and wrapped; otherwise the method returns null.
        if (commandPath != null) {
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

    /**
     * The streamer is reset on every model change, so moving from TV-IP410 to another model
     * restores audio, and moving back removes it.
     */
    @Override
    public void setModel(String model) {
        super.setModel(model);

        // Trendnet TV-IP410 does not have audio
        boolean hasAudio = true;
        // Compared without case, so "tv-ip410" also counts; a null model throws here after
        // super.setModel has already run.
        if (model.equalsIgnoreCase("TV-IP410")){
            hasAudio = false;
        }

        setAudioStreamer(hasAudio ? new ANMultipartAudioStreamer(this) : null);
    }

    @Override
    public void parsePresets(String presetData) {
        // Clearing first means the result holds only what this reply lists.
        this.ptzPresets.clear();
        // Expects CRLF line ends; other line ends leave the text as a single line.
        String[] lines = presetData.split("\r\n");
        for (String line : lines) {
            if (line.startsWith("Position")){
                String[] props = line.split("=");
                // Lines with no '=', an empty value or more than one '=' are skipped, because
                // split does not give exactly two parts.
                if (props != null && props.length == 2){
                    props[0] = props[0].replaceAll("Position", "");
                    // "Position2=Gate" gives preset 2 named "Gate"; a non-numeric rest such as
                    // "PositionX" throws NumberFormatException and ends parsing.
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
        // Starts streaming right away; the new output replaces whatever the field held before.
        audioOutput = new ANMultipartOutput(this);
        audioOutput.startOutput();
    }

    @Override
    public void disconnectAudioOutput() {
        // Safe to call with nothing connected; the field is cleared in either case.
        if (audioOutput != null){
            audioOutput.stopOutput();
        }
        audioOutput = null;
    }

    @Override
    public void transmitAudio(short[] data, int length){
        // Samples passed with no open output are dropped.
        if (audioOutput != null){
            audioOutput.transmitAudio(data, length);
        }
    }

}
