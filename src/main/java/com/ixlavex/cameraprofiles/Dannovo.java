/*
 * Maps generic camera operations onto CGI URL templates for a set of models listed under several
 * makes, all sharing one command scheme. Each URL method returns a URLCommand built by passing a
 * template with ${...} placeholders, such as ${prefix}, ${username} and ${password}, through
 * getTokenizedString. getPTZCommand turns each PTZ value into one template, reading the current
 * flip and mirror state for the combined orientation setting. The preset methods declare slots 1
 * to 15 for ${presetnumber}.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Dannovo extends IPCamera implements PTZDriver {
    public Dannovo() {
        // The no-argument path runs the parent's init first and then this class's defaults, while
        // the JSON constructor calls only this class's init after super(json).
        super.init();
        init();
    }

    public Dannovo(JSONObject json) {
        super(json);
        init();
    }

    /**
     * The first entry, DN-S221-WS, becomes the default device in init, so reordering this list
     * changes the default. Entries are make and model pairs, which is why SP-H02W can appear under
     * both INCAM and SUNEYES.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> devices = new ArrayList<>();

        String make = IPCameraFactory.Make.DANNOVO.toString();
        devices.add(new CameraDevice(make, "DN-S221-WS"));
        devices.add(new CameraDevice(make, "DN-S222"));
        devices.add(new CameraDevice(make, "DN-S223-WS"));
        devices.add(new CameraDevice(make, "DN-S224-WS"));
        devices.add(new CameraDevice(make, "DN-S225-WS"));
        devices.add(new CameraDevice(make, "DN-S226-MPC-WS"));

        make = IPCameraFactory.Make.DUCKI.toString();
        devices.add(new CameraDevice(make, "MIPC2-HONW"));
        devices.add(new CameraDevice(make, "MIPC2-HPTNW"));

        make = IPCameraFactory.Make.INCAM.toString();
        devices.add(new CameraDevice(make, "SP-H02W"));

        make = IPCameraFactory.Make.SUNEYES.toString();
        devices.add(new CameraDevice(make, "SP-H01W"));
        devices.add(new CameraDevice(make, "SP-H02W"));
        devices.add(new CameraDevice(make, "SP-H03W"));
        devices.add(new CameraDevice(make, "SP-H04W"));
        devices.add(new CameraDevice(make, "SP-H05W"));

        make = IPCameraFactory.Make.VSTARCAM.toString();
        devices.add(new CameraDevice(make, "H6837WI"));

        return devices;
    }

    @Override
    public void init() {
        // Defaults are applied only while make is null, so a make that is already set, for
        // instance by super(json), is left alone.
        if (make == null) {
            CameraDevice defaultDevice = getSupportedDevices().get(0);
            this.make = defaultDevice.getMake();
            this.model = defaultDevice.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return new URLCommand(getTokenizedString("/get_camera_params.cgi"));
    }

    @Override
    public URLCommand getMjpegURL() {
        // Credentials travel as the loginuse and loginpas query parameters, here and in the
        // snapshot and every PTZ template.
        return new URLCommand(getTokenizedString("${prefix}/cgi-bin/videostream.cgi?loginuse=${username}&loginpas=${password}"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/cgi-bin/snapshot.cgi?loginuse=${username}&loginpas=${password}"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        // Stays null for any PTZ value without a case here, which makes the method return null
        // rather than a URLCommand.
        String str = null;

        // Movement, zoom, scan and preset commands go to /cgi-bin/decoder_control.cgi with a
        // numeric command code, while the infrared, flip, mirror, motion, reboot and relay
        // commands use paths outside /cgi-bin.
        switch (cmd) {
            case MOVE_STOP:
                str = "/cgi-bin/decoder_control.cgi?command=0&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_LEFT:
                str = "/cgi-bin/decoder_control.cgi?command=3&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_RIGHT:
                str = "/cgi-bin/decoder_control.cgi?command=6&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_UP:
                str = "/cgi-bin/decoder_control.cgi?command=1&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_DOWN:
                str = "/cgi-bin/decoder_control.cgi?command=2&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_UPLEFT:
                str = "/cgi-bin/decoder_control.cgi?command=4&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_UPRIGHT:
                str = "/cgi-bin/decoder_control.cgi?command=7&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_DOWNLEFT:
                str = "/cgi-bin/decoder_control.cgi?command=5&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_DOWNRIGHT:
                str = "/cgi-bin/decoder_control.cgi?command=8&loginuse=${username}&loginpas=${password}";
                break;
            case MOVE_HOME:
                str = "/cgi-bin/decoder_control.cgi?command=12&loginuse=${username}&loginpas=${password}";
                break;
            case ZOOM_IN:
                str = "/cgi-bin/decoder_control.cgi?command=16&loginuse=${username}&loginpas=${password}";
                break;
            case ZOOM_OUT:
                str = "/cgi-bin/decoder_control.cgi?command=18&loginuse=${username}&loginpas=${password}";
                break;
            case LEFTRIGHT:
                str = "/cgi-bin/decoder_control.cgi?command=9&loginuse=${username}&loginpas=${password}";
                break;
            case UPDOWN:
                str = "/cgi-bin/decoder_control.cgi?command=11&loginuse=${username}&loginpas=${password}";
                break;
            case GOTOPRESET:
                // Both preset cases pass the slot in the sit parameter through ${presetnumber}:
                // code 15 is sent for GOTOPRESET and code 13 for ASSIGNPRESET.
                str = "/cgi-bin/decoder_control.cgi?command=15&sit=${presetnumber}&loginuse=${username}&loginpas=${password}";
                break;
            case ASSIGNPRESET:
                str = "/cgi-bin/decoder_control.cgi?command=13&sit=${presetnumber}&loginuse=${username}&loginpas=${password}";
                break;
            case INFRARED_ON:
                str = "/camera_control.cgi?param=14&value=1&loginuse=${username}&loginpas=${password}";
                break;
            case INFRARED_OFF:
                str = "/camera_control.cgi?param=14&value=0&loginuse=${username}&loginpas=${password}";
                break;
            // param 5 holds flip and mirror together: 0 none, 1 flip, 2 mirror, 3 both
            case FLIP_ON:
                // The value keeps the other setting intact. If the image is already mirrored,
                // FLIP_ON sends 3 so the mirror is kept; otherwise it sends 1.
                str = "/camera_control.cgi?param=5&value="+(isVideoMirrored() ? "3":"1")+"&loginuse=${username}&loginpas=${password}";
                break;
            case FLIP_OFF:
                // FLIP_OFF sends 2 while mirrored, which keeps only the mirror, and 0 when there
                // is no mirror.
                str = "/camera_control.cgi?param=5&value="+(isVideoMirrored() ? "2":"0")+"&loginuse=${username}&loginpas=${password}";
                break;
            case MIRROR_ON:
                // The mirror cases read isVideoFlipped instead. On a flipped image, MIRROR_ON
                // sends 3 and MIRROR_OFF sends 1.
                str = "/camera_control.cgi?param=5&value="+(isVideoFlipped() ? "3":"2")+"&loginuse=${username}&loginpas=${password}";
                break;
            case MIRROR_OFF:
                str = "/camera_control.cgi?param=5&value="+(isVideoFlipped() ? "1":"0")+"&loginuse=${username}&loginpas=${password}";
                break;
            case MOTION_ON:
                str = "/set_alarm.cgi?motion_armed=1&loginuse=${username}&loginpas=${password}";
                break;
            case MOTION_OFF:
                str = "/set_alarm.cgi?motion_armed=0&loginuse=${username}&loginpas=${password}";
                break;
            case REBOOT:
                str = "/reboot.cgi?loginuse=${username}&loginpas=${password}";
                break;
            case RELAY_ON:
                str = "/decoder_control.cgi?command=94&loginuse=${username}&loginpas=${password}";
                break;
            case RELAY_OFF:
                str = "/decoder_control.cgi?command=95&loginuse=${username}&loginpas=${password}";
                break;
            default:
                break;
        }

        // Tokens are filled in only when a template was chosen; unsupported commands yield null,
        // so callers must check for it.
        return (str != null) ? new URLCommand(getTokenizedString(str)) : null;
    }

    @Override
    public boolean hasNumberedPresets() {
        // Presets are addressed by number, and the min and max methods below give 1 and 15 as the
        // bounds for values used in ${presetnumber}.
        return true;
    }

    @Override
    public int numberedPresetMin() {
        return 1;
    }

    @Override
    public int numberedPresetMax() {
        return 15;
    }
}
