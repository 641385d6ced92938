/*
 * Describes one family of network cameras sold under two makes, and builds the HTTP request paths
 * used for camera info, MJPEG video, snapshots and pan/tilt/zoom control. Each URL is written as a
 * template holding ${...} placeholders such as ${username}, ${password} and ${prefix}. The
 * template is passed through the inherited getTokenizedString and then wrapped in a URLCommand.
 * Construction runs init, which falls back to the first entry of getSupportedDevices when no make
 * is set, so the order of that list decides the default identity. Numbered presets are declared as
 * 1 to 32 and are reached through the GOTOPRESET command.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Apexis2 extends IPCamera implements PTZDriver {

    /**
     * Runs the base init and then this class's init, so make and model end up as the AIRSIGHT
     * "H264 Cameras" entry unless make is already non-null by then.
     */
    public Apexis2() {
        super.init();
        this.init();
    }

    /**
     * Builds the camera from saved JSON; if make is still null after super(json), init fills in
     * the default device.
     */
    public Apexis2(JSONObject json) {
        super(json);
        this.init();
    }

    /**
     * Returns a new list on each call. The first element is the default that init uses, so adding
     * an entry ahead of it changes what an unconfigured instance reports.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.AIRSIGHT.toString();
        supportedDevices.add(new CameraDevice(make, "H264 Cameras"));
        make = IPCameraFactory.Make.APEXIS.toString();
        supportedDevices.add(new CameraDevice(make, "APM-H804-WS"));
        return supportedDevices;
    }

    @Override
    public void init() {
        // Only a null make triggers the fallback; a non-null make keeps both make and model as
        // they are, even if model is null.
        if (this.make == null) {
            CameraDevice device = getSupportedDevices().get(0);
            this.make = device.getMake();
            this.model = device.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL() {
        // Unlike the stream and snapshot paths, this template carries no ${prefix} token.
        String command = getTokenizedString("/cgi-bin/get_camera_vars.cgi?user=${username}&pwd=${password}");
        return new URLCommand(command);
    }

    @Override
    public URLCommand getMjpegURL() {
        String command = getTokenizedString("${prefix}/cgi-bin/videostream.cgi?user=${username}&pwd=${password}");
        return new URLCommand(command);
    }

    @Override
    public URLCommand getSnapshotURL() {
        String command = getTokenizedString("${prefix}/cgi-bin/video_snapshot.cgi?user=${username}&pwd=${password}");
        return new URLCommand(command);
    }

    /**
     * Maps each PTZ value to a decoder_control.cgi path, except REBOOT, which uses reboot.cgi with
     * ${prefix}. Values with no case, such as ASSIGNPRESET, leave command null, and the method
     * then returns null. A null cmd makes the enum switch throw NullPointerException.
     */
    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        switch (cmd) {
            case MOVE_STOP:
                command = "/cgi-bin/decoder_control.cgi?cmd=10&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_LEFT:
                command = "/cgi-bin/decoder_control.cgi?cmd=2&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_RIGHT:
                command = "/cgi-bin/decoder_control.cgi?cmd=3&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_UP:
                command = "/cgi-bin/decoder_control.cgi?cmd=0&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_DOWN:
                command = "/cgi-bin/decoder_control.cgi?cmd=1&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_UPLEFT:
                command = "/cgi-bin/decoder_control.cgi?cmd=13&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_UPRIGHT:
                command = "/cgi-bin/decoder_control.cgi?cmd=15&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_DOWNLEFT:
                command = "/cgi-bin/decoder_control.cgi?cmd=14&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_DOWNRIGHT:
                command = "/cgi-bin/decoder_control.cgi?cmd=16&user=${username}&pwd=${password}&type=0";
                break;
            case MOVE_HOME:
                command = "/cgi-bin/decoder_control.cgi?cmd=12&user=${username}&pwd=${password}&type=0";
                break;
            case ZOOM_IN:
                command = "/cgi-bin/decoder_control.cgi?cmd=6&user=${username}&pwd=${password}&type=0";
                break;
            case ZOOM_OUT:
                command = "/cgi-bin/decoder_control.cgi?cmd=7&user=${username}&pwd=${password}&type=0";
                break;
            case LEFTRIGHT:
                command = "/cgi-bin/decoder_control.cgi?cmd=17&user=${username}&pwd=${password}&type=0";
                break;
            case UPDOWN:
                command = "/cgi-bin/decoder_control.cgi?cmd=18&user=${username}&pwd=${password}&type=0";
                break;
            // Presets put the preset token in the cmd slot with type=1, while movement and zoom
            // use type=0 and relay switching uses type=3. The same cmd number therefore means
            // different things depending on type, for example cmd=1 with type=0 versus cmd=1 with
            // type=3.
            case GOTOPRESET:
                command = "/cgi-bin/decoder_control.cgi?cmd=${presetnumberminusone}&user=${username}&pwd=${password}&type=1";
                break;
            case REBOOT:
                command = "${prefix}/cgi-bin/reboot.cgi?user=${username}&pwd=${password}";
                break;
            case RELAY_ON:
                command = "/cgi-bin/decoder_control.cgi?cmd=1&user=${username}&pwd=${password}&type=3";
                break;
            case RELAY_OFF:
                command = "/cgi-bin/decoder_control.cgi?cmd=0&user=${username}&pwd=${password}&type=3";
                break;
        }
        // getTokenizedString runs only after a case has matched, so unsupported commands never
        // reach it.
        return command == null ? null : new URLCommand(getTokenizedString(command));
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
        // Preset numbers should stay within 1 to 32; the GOTOPRESET branch above does not check
        // the range itself.
        return 32;
    }
}
