/*
 * Drives cameras that are reached through a cgi-bin HTTP interface: it builds MJPEG, snapshot and
 * PTZ/configuration URLs, reports multi-channel and talk support, and streams microphone audio
 * back to the camera. Outgoing audio follows connect, transmit, disconnect. connectAudioOutput
 * opens a POST connection and keeps it and its DataOutputStream in fields. transmitAudio encodes
 * each block of 16-bit samples to G.711 A-law and writes it to that stream, and
 * disconnectAudioOutput flushes and closes the stream. Each PTZ path is run through
 * getTokenizedString once, after the switch has picked it.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.G711ACodec;
import com.ixlavex.audio.drivers.MultipartAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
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

import org.json.JSONObject;

public class Dahua extends IPCamera implements PTZDriver {

    private final String TAG = "Dahua";
    /**
     * Set by connectAudioOutput and used by transmitAudio and disconnectAudioOutput; both fields
     * stay null until a connection succeeds.
     */
    private HttpURLConnection transmitCon;
    private DataOutputStream transmitStream;

    public Dahua() {
        // The no-arg path runs the base class init before this class's init, which then supplies
        // the default make and the audio streamer.
        super.init();
        init();
    }
    public Dahua(JSONObject settingsToMap) {
        super(settingsToMap);
        init();
    }

    // Add all supported models of this brand of cameras
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedModels = new ArrayList<>();
        String make = IPCameraFactory.Make.DAHUA.toString();
        supportedModels.add(new CameraDevice(make, "IPC Series"));
        return supportedModels;
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/cgi-bin/mjpg/video.cgi?channel=${cameranumberminusone}"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ ptzRequest) {
        // Holds an untokenized path, and stays null for PTZ values the switch does not list.
        String request = null;
        switch (ptzRequest) {
            case MOVE_STOP:
                // Movement is a start/stop pair: each direction case below sends action=start, and
                // MOVE_STOP sends action=stop.
                request = "/cgi-bin/ptz.cgi?action=stop&channel=0&code=Down&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_LEFT:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=Left&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_RIGHT:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=Right&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_UP:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=Up&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_DOWN:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=Down&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_UPLEFT:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=LeftUp&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_UPRIGHT:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=RightUp&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_DOWNLEFT:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=LeftDown&arg1=0&arg2=5&arg3=0";
                break;
            case MOVE_DOWNRIGHT:
                request = "/cgi-bin/ptz.cgi?action=start&channel=0&code=RightDown&arg1=0&arg2=5&arg3=0";
                break;
            case ZOOM_IN:
                // ZOOM_IN and ZOOM_IN_STOP share code=ZoomTele and differ only in action, start
                // versus stop; the ZoomWide pair follows the same pattern.
                request = "/cgi-bin/ptz.cgi?action=start&channel=${cameranumberminusone}&code=ZoomTele&arg1=0&arg2=5&arg3=0&arg4=0";
                break;
            case ZOOM_OUT:
                request = "/cgi-bin/ptz.cgi?action=start&channel=${cameranumberminusone}&code=ZoomWide&arg1=0&arg2=5&arg3=0&arg4=0";
                break;
            case ZOOM_IN_STOP:
                request = "/cgi-bin/ptz.cgi?action=stop&channel=${cameranumberminusone}&code=ZoomTele&arg1=0&arg2=5&arg3=0&arg4=0";
                break;
            case ZOOM_OUT_STOP:
                request = "/cgi-bin/ptz.cgi?action=stop&channel=${cameranumberminusone}&code=ZoomWide&arg1=0&arg2=5&arg3=0&arg4=0";
                break;
            case GOTOPRESET:
                // GOTOPRESET and ASSIGNPRESET send the same parameters and differ only in code,
                // GotoPreset versus SetPreset.
                request = "/cgi-bin/ptz.cgi?action=start&channel=${cameranumberminusone}&code=GotoPreset&arg1=0&arg2=${presetnumberminusone}&arg3=0&arg4=0";
                break;
            case ASSIGNPRESET:
                request = "/cgi-bin/ptz.cgi?action=start&channel=${cameranumberminusone}&code=SetPreset&arg1=0&arg2=${presetnumberminusone}&arg3=0&arg4=0";
                break;
            case FLIP_ON:
                // Flip and mirror change a configManager setting for the channel instead of
                // calling ptz.cgi.
                request = "/cgi-bin/configManager.cgi?action=setConfig&VideoInOptions[${cameranumberminusone}].Flip=true";
                break;
            case FLIP_OFF:
                request = "/cgi-bin/configManager.cgi?action=setConfig&VideoInOptions[${cameranumberminusone}].Flip=false";
                break;
            case MIRROR_ON:
                request = "/cgi-bin/configManager.cgi?action=setConfig&VideoInOptions[${cameranumberminusone}].Mirror=true";
                break;
            case MIRROR_OFF:
                request = "/cgi-bin/configManager.cgi?action=setConfig&VideoInOptions[${cameranumberminusone}].Mirror=false";
                break;
            case REBOOT:
                request = "/cgi-bin/magicBox.cgi?action=reboot";
                break;
            default:
                break;

        }
        // Tokenizing after the switch means every case, including REBOOT, passes through
        // getTokenizedString, and a null request is returned as null without calling it.
        return request != null ? new URLCommand(getTokenizedString(request)) : null;
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/cgi-bin/snapshot.cgi?channel=${cameranumberminusone}"));
    }

    @Override
    public boolean hasNumberedPresets() {
        return true;
    }

    @Override
    public void init() {
        if (make == null) {
            CameraDevice defaultCamera = getSupportedDevices().get(0);
            make = defaultCamera.getMake();
            model = defaultCamera.getModel();
        }
        // The default device is DAHUA "IPC Series", the only supported entry.
        setAudioStreamer(new MultipartAudioStreamer(this));
    }

    @Override
    public boolean isMultiChannel() {
        return true;
    }

    @Override
    public int numberedPresetMax() {
        // With numberedPresetMin this gives presets 1 through 80.
        return 80;
    }

    @Override
    public int numberedPresetMin() {
        return 1;
    }

    @Override
    public boolean supportsTalk() {
        return true;
    }

    @Override
    public void connectAudioOutput() {
        IPCameraApplication.debugLog(TAG, "Connecting audio out");
        URL mediaurl = null;
        try {
            // A failure while resolving redirections is only logged, and setup goes on with
            // whatever getURI returns.
            handleURLRedirections();
        }
        catch (Exception e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
        }
        String transmitRequest = getURI();
        // With no URI the method returns before touching transmitCon or transmitStream.
        if (transmitRequest == null)
            return;
        // The path is appended with no leading slash, so the result from getURI is expected to end
        // in one; channel is appended as it stands.
        transmitRequest += "cgi-bin/audio.cgi?action=postAudio&httptype=singlepart&channel=" + channel;

        IPCameraApplication.debugLog(TAG, "audio requesturl = " + transmitRequest);
        try {
            mediaurl = new URL(transmitRequest);
        } catch (MalformedURLException e) {
            IPCameraApplication.debugLog("Axis", e.getMessage());
            return;
        }
        try {
            // An IOException here returns silently, leaving the earlier connection fields
            // unchanged.
            transmitCon = (HttpURLConnection) mediaurl.openConnection();
        } catch (IOException e) {
            return;
        }
        // The connect timeout is in milliseconds, so the camera gets 10 seconds to accept the
        // connection.
        transmitCon.setConnectTimeout(10000);
        transmitCon.setDoOutput(true);
        // Output only: the connection posts audio and never reads the response body.
        transmitCon.setDoInput(false);
        transmitCon.setUseCaches(false);

        try {
            transmitCon.setRequestMethod("POST");
        } catch (ProtocolException e) {
            IPCameraApplication.debugLog("Axis", e.getMessage());
        }
        transmitCon.setRequestProperty("Content-Type", "Audio/G.711A");
        // Fixed-length mode lets HttpURLConnection stream the body as it is written instead of
        // buffering all of it before sending.
        transmitCon.setFixedLengthStreamingMode(9999999);

        // The header is skipped when either credential equals the empty string or when both are
        // null.
        if ((username != null) || (password != null)) {
            if (!"".equals(username) && !"".equals(password))
                transmitCon.setRequestProperty("Authorization", Base64Encoder.userNamePasswordBase64(username, password));
        }
        try {
            // Obtaining the output stream opens the connection; if that fails, transmitStream
            // keeps its earlier value, which is null on a first connect, so later transmitAudio
            // calls drop their samples.
            transmitStream = new DataOutputStream(transmitCon.getOutputStream());
        } catch (IOException e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
        }
    }

    @Override
    public void disconnectAudioOutput() {
        IPCameraApplication.debugLog(TAG, "Disconnecting audio out");
        try {
            // Flushing before closing pushes any buffered bytes to the camera first; with no
            // stream there is nothing to do.
            if (transmitStream == null) return;
            transmitStream.flush();
            transmitStream.close();
        } catch (IOException e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
        }
    }

    @Override
    public void transmitAudio(short[] lin, int size) {
        IPCameraApplication.debugLog(TAG, "Transmitting audio out - " + size + " bytes");

        // G.711 gives one byte per sample, so b8 has exactly size bytes; a block of 160 samples
        // becomes 160 bytes. A new codec is created on each call.
        G711ACodec g711 = new G711ACodec();
        final byte[] b8 = new byte[size];
        g711.encode(lin, size, b8, 0);
        try {
            // Without an open stream the encoded block is discarded silently.
            if (transmitStream != null) transmitStream.write(b8);
        } catch (IOException e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
        }
    }
}
