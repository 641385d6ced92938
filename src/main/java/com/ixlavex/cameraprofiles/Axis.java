/*
 * Generic Axis camera profile that maps the app's video, snapshot, PTZ, preset, custom-command and
 * two-way audio requests onto Axis CGI paths. Construction sets a default make and model and
 * attaches a multipart audio streamer and an Axis motion driver. Talk-back works as a sequence:
 * connectAudioOutput opens a POST connection and stores its output stream, transmitAudio encodes
 * samples and writes them to that stream, and disconnectAudioOutput flushes and closes it. Presets
 * come from the GETPRESETS parameter listing fed to parsePresets, and custom commands add event
 * and output controls read from props when it is set.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.G711UCodec;
import com.ixlavex.audio.drivers.MultipartAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.motion.drivers.AxisMotionDriver;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.Base64Encoder;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Axis extends IPCamera implements PTZDriver {

    public Axis() {
        init();
    }

    public Axis(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.AXIS.toString();

        supportedDevices.add(new CameraDevice(make, "Generic"));

        return supportedDevices;
    }

    /**
     * Each construction attaches a new audio streamer and motion driver, even when make and model
     * came from JSON.
     */
    protected void init() {
        if (make == null) {
            CameraDevice cam = getSupportedDevices().get(0);
            make = cam.getMake();
            model = cam.getModel();
        }
        setAudioStreamer(new MultipartAudioStreamer(this));
        setMotionDriver(new AxisMotionDriver(this));
    }

    /**
     * Reports multiple channels; the media and PTZ paths pass ${cameranumber} as the camera
     * parameter.
     */
    @Override
    public boolean isMultiChannel() {
        return true;
    }

    /**
     * Unlike the other paths this one is not tokenized and has no ${prefix}. It requests the
     * Properties, Audio, PanTiltInfo, PTZ, Event and Output groups, and the last two match the
     * keys that getCustomCommands looks up in props.
     */
    @Override
    public URLCommand getCameraInfoURL() {
        return new URLCommand("/axis-cgi/operator/param.cgi?action=list&group=root.Properties,root.Audio,root.PanTiltInfo,root.PTZ,root.Event,root.Output");
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/axis-cgi/mjpg/video.cgi?camera=${cameranumber}"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/axis-cgi/jpg/image.cgi?camera=${cameranumber}"));
    }

    @Override
    public String getConfigurationNotes() {
        String notes = "Your camera must have audio settings of G711 or G726 (32 kbits/s) encoding. AAC is unsupported.";
        return notes;
    }

    /**
     * Continuous moves take pan,tilt speeds from -100 to 100, with positive meaning right and up,
     * so MOVE_UPLEFT sends -100,100 and zero speeds stop motion. Zoom works the same way with a
     * single speed. The template goes through getTokenizedString, which also fills ${presetnumber}
     * for GOTOPRESET. Any PTZ value without a case leaves command null, and the method then
     * returns null.
     */
    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        switch (cmd) {
            case MOVE_STOP:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=0,0&camera=${cameranumber}";
                break;
            case MOVE_LEFT:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=-100,0&camera=${cameranumber}";
                break;
            case MOVE_RIGHT:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=100,0&camera=${cameranumber}";
                break;
            case MOVE_UP:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=0,100&camera=${cameranumber}";
                break;
            case MOVE_DOWN:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=0,-100&camera=${cameranumber}";
                break;
            case MOVE_UPLEFT:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=-100,100&camera=${cameranumber}";
                break;
            case MOVE_UPRIGHT:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=100,100&camera=${cameranumber}";
                break;
            case MOVE_DOWNLEFT:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=-100,-100&camera=${cameranumber}";
                break;
            case MOVE_DOWNRIGHT:
                command = "/axis-cgi/com/ptz.cgi?continuouspantiltmove=100,-100&camera=${cameranumber}";
                break;
            case MOVE_HOME:
                command = "/axis-cgi/com/ptz.cgi?move=home&camera=${cameranumber}";
                break;
            case ZOOM_IN:
                command = "/axis-cgi/com/ptz.cgi?continuouszoommove=100&camera=${cameranumber}";
                break;
            case ZOOM_OUT:
                command = "/axis-cgi/com/ptz.cgi?continuouszoommove=-100&camera=${cameranumber}";
                break;
            case ZOOM_STOP:
                command = "/axis-cgi/com/ptz.cgi?continuouszoommove=0&camera=${cameranumber}";
                break;
            case GETPRESETS:
                command = "/axis-cgi/view/param.cgi?action=list&group=root.PanTiltInfo,root.PTZ";
                break;
            case GOTOPRESET:
                command = "/axis-cgi/com/ptz.cgi?gotoserverpresetno=${presetnumber}&camera=${cameranumber}";
                break;
            case REBOOT:
                command = "/axis-cgi/admin/restart.cgi";
                break;
        }
        return (command != null) ? new URLCommand(getTokenizedString(command)) : null;
    }

    /**
     * Fixed list; the camera is not queried.
     */
    @Override
    public ArrayList<String> getAvailableResolutions() {
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add("320x240");
        resolutions.add("640x480");
        return resolutions;
    }

    @Override
    public boolean supportsTalk() {
        return true;
    }

    /**
     * Opens the talk-back upload. Failures in redirect handling are logged and ignored. A null
     * base URI, a malformed URL or a failure to open the connection returns early without
     * assigning transmitStream.
     */
    @Override
    public void connectAudioOutput() {
        IPCameraApplication.debugLog("Axis", "Connecting audio out");
        URL url = null;
        try {
            handleURLRedirections();
        } catch (Exception e) {
            IPCameraApplication.debugLog("Axis", e.getMessage());
        }
        String newCmd = getURI();
        if(newCmd == null) {return;}
        // The path is appended with no leading slash, so the base from getURI must end in the
        // separator.
        newCmd += "axis-cgi/audio/transmit.cgi";
        IPCameraApplication.debugLog("Axis", "audio requesturl = " + newCmd);
        try {
            url = new URL(newCmd);
        } catch (MalformedURLException e1) {
            IPCameraApplication.debugLog("Axis", e1.getMessage());
            return;
        }
        try {
            transmitCon = (HttpURLConnection) url.openConnection();
        } catch (IOException e1) {
            return;
        }
        transmitCon.setConnectTimeout(10000);
        transmitCon.setDoOutput(true);
        transmitCon.setDoInput(false);
        transmitCon.setUseCaches(false);
        try {
            transmitCon.setRequestMethod("POST");
        } catch (ProtocolException e1) {
            IPCameraApplication.debugLog("Axis", e1.getMessage());
        }
        // audio/basic labels the G.711 mu-law bytes that transmitAudio writes.
        transmitCon.setRequestProperty("Content-Type", "audio/basic");
        // A fixed length near 10 MB lets HttpURLConnection stream each write instead of buffering
        // the whole body, and it caps the total bytes one session can send.
        transmitCon.setFixedLengthStreamingMode(9999999);
        transmitCon.setRequestProperty("Connection", "Keep-Alive");
        transmitCon.setRequestProperty("Cache-Control", "no-cache");
        // Credentials are sent only when neither value is an empty string and at least one is
        // non-null. For example, user admin with an empty password sends no Authorization header.
        // Digest is used when getDigestAuthString returns a value; otherwise Basic is used.
        if ((username != null || password != null) && !"".equals(username) && !"".equals(password)) {
            String digestAuth = getDigestAuthString();
            transmitCon.setRequestProperty("Authorization", (digestAuth != null) ? digestAuth : Base64Encoder.userNamePasswordBase64(username, password));

        }
        try {
            // Getting the output stream starts the request. If this fails, transmitStream is not
            // reassigned, and transmitAudio writes nothing while it is null.
            transmitStream = new DataOutputStream(transmitCon.getOutputStream());
        } catch (IOException e) {
            IPCameraApplication.debugLog("Axis", e.getMessage());
        }
    }

    /**
     * Flushes before closing so that buffered samples reach the camera; does nothing if no stream
     * was opened.
     */
    @Override
    public void disconnectAudioOutput() {
        IPCameraApplication.debugLog("Axis", "Disconnecting audio out");
        try {
            if (transmitStream == null) return;
            transmitStream.flush();
            transmitStream.close();
        } catch (IOException e) {
            IPCameraApplication.debugLog("Axis", e.getMessage());
        }
    }

    /**
     * G.711 mu-law turns each 16-bit sample into one byte, so length samples fill a buffer of
     * length bytes; for example, 160 samples write 160 bytes. When no stream is open, the encoded
     * data is dropped.
     */
    @Override
    public void transmitAudio(short[] data, int length) {
        IPCameraApplication.debugLog("Axis", "Transmitting audio out - " + length + " bytes");
        G711UCodec g711 = new G711UCodec();
        byte[] b8 = new byte[length];
        g711.encode(data, length, b8, 0);
        try {
            if (transmitStream != null) transmitStream.write(b8);
        } catch (IOException e) {
            IPCameraApplication.debugLog("Axis", e.getMessage());
        }
    }

    /**
     * Replaces the preset list with entries for the current channel only. With channel 1 the
     * prefix is root.PTZ.Preset.P0.Position.P, so the line
     * root.PTZ.Preset.P0.Position.P3.Name=Gate strips down to 3 and yields preset 3 named Gate. A
     * line must split into exactly two parts on '=' to be used.
     */
    @Override
    public void parsePresets(String presetData) {
        ptzPresets.clear();
        String[] lines = presetData.split("\n");
        for (String line : lines) {
            String prefix = "root.PTZ.Preset.P" + (channel - 1) + ".Position.P";
            if (line.startsWith(prefix)) {
                String[] props = line.split("=");
                if (props != null && props.length == 2) {
                    props[0] = props[0].replaceAll(prefix, "");
                    props[0] = props[0].replaceAll(".Name", "");
                    int pid = Integer.valueOf(props[0]);
                    String presetName = props[1];
                    PTZPreset preset = new PTZPreset(presetName, pid);
                    ptzPresets.add(preset);
                }
            }
        }
    }

    /**
     * Always returns the seven backlight, autofocus and IR-cut toggles. When props is set, it also
     * scans indices 0 to 19 for named events and outputs.
     */
    @Override
    public HashMap<String, URLCommand> getCustomCommands() {

        HashMap<String, URLCommand> cmds = new HashMap<>();
        cmds.put("Backlight On", new URLCommand("/axis-cgi/com/ptz.cgi?backlight=on"));
        cmds.put("Backlight Off", new URLCommand("/axis-cgi/com/ptz.cgi?backlight=off"));
        cmds.put("Autofocus On", new URLCommand("/axis-cgi/com/ptz.cgi?autofocus=on"));
        cmds.put("Autofocus Off", new URLCommand("/axis-cgi/com/ptz.cgi?autofocus=off"));
        cmds.put("IR Cut Filter On", new URLCommand("/axis-cgi/com/ptz.cgi?ircutfilter=on"));
        cmds.put("IR Cut Filter Off", new URLCommand("/axis-cgi/com/ptz.cgi?ircutfilter=off"));
        cmds.put("IR Cut Filter Auto", new URLCommand("/axis-cgi/com/ptz.cgi?ircutfilter=auto"));

        if (props == null) {
            return cmds;
        }

        String key;
        // Each named event adds an Enable and Disable pair keyed by its name, so two events with
        // the same name leave only the commands for the later index.
        for (int i=0; i<20; i++) {
            key = "root.Event.E" + i + ".Name";
            String name = props.getProperty(key);
            if (name != null) {
                cmds.put("Event '" + name + "' - Enable", new URLCommand("/axis-cgi/operator/param.cgi?action=update&Event.E" + i + ".Enabled=yes"));
                cmds.put("Event '" + name + "' - Disable", new URLCommand("/axis-cgi/operator/param.cgi?action=update&Event.E" + i + ".Enabled=no"));
            }
        }
        // Only outputs whose Button is actinact get commands. The action uses i+1, so an output O0
        // named Door becomes action=1:/ to activate and action=1:\ to deactivate.
        for (int i=0; i<20; i++) {
            key = "root.Output.O" + i + ".Name";
            String name = props.getProperty(key);
            String buttonkey = "root.Output.O" + i + ".Button";
            String buttontype = props.getProperty(buttonkey);
            if (name != null) {
                if(buttontype.equalsIgnoreCase("actinact")) {
                    cmds.put("Output - Activate '" + name +"'", new URLCommand("/axis-cgi/io/output.cgi?action=" + (i+1) + ":/"));
                    cmds.put("Output - Deactivate '" + name +"'", new URLCommand("/axis-cgi/io/output.cgi?action=" + (i + 1) + ":\\"));
                } else if(buttontype.equalsIgnoreCase("pulse")) {
                    // Pulse outputs get no command.
                }
            }
        }

        return cmds;
    }

    /**
     * Talk-back connection and stream opened by connectAudioOutput and used by transmitAudio and
     * disconnectAudioOutput.
     */
    private HttpURLConnection transmitCon;
    private DataOutputStream transmitStream;

}
