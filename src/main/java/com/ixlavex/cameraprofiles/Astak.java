/*
 * Profile shared by several makes of cameras that expose hi3510 CGI paths, providing a snapshot
 * URL and a broad set of PTZ and image-control commands. Each command is a path template that is
 * passed through getTokenizedString and wrapped in a URLCommand. Unlike the Apexis2 profile, none
 * of these templates carries ${username} or ${password}. init falls back to the first entry of
 * getSupportedDevices, the ASTAK "Mole", when make is null. Presets are declared as numbered 1 to
 * 8 and are used by both GOTOPRESET and ASSIGNPRESET.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Astak extends IPCamera implements PTZDriver {

    /**
     * The base init runs first; this class's init then supplies the default make and model only if
     * make is still null.
     */
    public Astak() {
        super.init();
        this.init();
    }

    /**
     * JSON-built instances get the same default when make is still null after super(json).
     */
    public Astak(JSONObject json) {
        super(json);
        this.init();
    }

    /**
     * Builds a fresh list on each call, grouped by make. make is reassigned before each group, so
     * every model added after a reassignment belongs to that make until the next one. The ASTAK
     * entry must stay first because init takes element 0 as the default.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.ASTAK.toString();
        supportedDevices.add(new CameraDevice(make, "Mole"));
        // From here until the next reassignment, the four EXP models are all recorded under
        // CIPCAM.
        make = IPCameraFactory.Make.CIPCAM.toString();
        supportedDevices.add(new CameraDevice(make, "EXP-440"));
        supportedDevices.add(new CameraDevice(make, "EXP-441"));
        supportedDevices.add(new CameraDevice(make, "EXP-442"));
        supportedDevices.add(new CameraDevice(make, "EXP-443"));
        make = IPCameraFactory.Make.DANNOVO.toString();
        supportedDevices.add(new CameraDevice(make, "DN-H01S-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-H01C-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-H02-MP"));
        supportedDevices.add(new CameraDevice(make, "DN-H02-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-H03-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-H035"));
        supportedDevices.add(new CameraDevice(make, "DN-H04"));
        supportedDevices.add(new CameraDevice(make, "DN-P121-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-P122-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-P123-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-P124-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-P125"));
        supportedDevices.add(new CameraDevice(make, "DN-P126-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-P127"));
        supportedDevices.add(new CameraDevice(make, "DN-P128-MPC-WS"));
        supportedDevices.add(new CameraDevice(make, "DN-P129"));
        supportedDevices.add(new CameraDevice(make, "DN-P129-MPC"));
        supportedDevices.add(new CameraDevice(make, "DN-P130-MPC"));
        supportedDevices.add(new CameraDevice(make, "DN-P131"));
        supportedDevices.add(new CameraDevice(make, "DN-P132-MPC-WS"));
        make = IPCameraFactory.Make.ICAMPLUS.toString();
        supportedDevices.add(new CameraDevice(make, "H264W"));
        make = IPCameraFactory.Make.IPCAMCENTRAL.toString();
        supportedDevices.add(new CameraDevice(make, "530"));
        supportedDevices.add(new CameraDevice(make, "530C"));
        supportedDevices.add(new CameraDevice(make, "531"));
        supportedDevices.add(new CameraDevice(make, "531M"));
        supportedDevices.add(new CameraDevice(make, "532"));
        supportedDevices.add(new CameraDevice(make, "533A"));
        supportedDevices.add(new CameraDevice(make, "533B"));
        supportedDevices.add(new CameraDevice(make, "535"));
        supportedDevices.add(new CameraDevice(make, "540"));
        supportedDevices.add(new CameraDevice(make, "542"));
        make = IPCameraFactory.Make.MOLOC.toString();
        supportedDevices.add(new CameraDevice(make, "PTSD01"));
        make = IPCameraFactory.Make.SUNEYES.toString();
        supportedDevices.add(new CameraDevice(make, "SP-V01W"));
        supportedDevices.add(new CameraDevice(make, "SP-V02W"));
        supportedDevices.add(new CameraDevice(make, "SP-V03W"));
        supportedDevices.add(new CameraDevice(make, "SP-V04WR"));
        supportedDevices.add(new CameraDevice(make, "SP-V05W"));
        supportedDevices.add(new CameraDevice(make, "SP-V06W"));
        supportedDevices.add(new CameraDevice(make, "SP-V08"));
        supportedDevices.add(new CameraDevice(make, "SP-V09"));
        make = IPCameraFactory.Make.WANSVIEW.toString();
        supportedDevices.add(new CameraDevice(make, "NC532(M)"));
        return supportedDevices;
    }

    @Override
    public void init() {
        // Only a null make is replaced; any existing make is kept unchanged, even when model is
        // null.
        if (this.make == null) {
            CameraDevice device = getSupportedDevices().get(0);
            this.make = device.getMake();
            this.model = device.getModel();
        }
    }

    /**
     * Only the snapshot URL is defined in this class; the other URL getters come from IPCamera.
     */
    @Override
    public URLCommand getSnapshotURL() {
        String command = getTokenizedString("${prefix}/tmpfs/auto.jpg");
        return new URLCommand(command);
    }

    /**
     * Covers movement, zoom, scanning, presets, infrared, flip, mirror and reboot. Diagonal moves,
     * relay commands and any other PTZ value have no case and yield null. A null cmd makes the
     * enum switch throw NullPointerException.
     */
    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        switch (cmd) {
            case MOVE_STOP:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=stop";
                break;
            case MOVE_LEFT:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=left";
                break;
            case MOVE_RIGHT:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=right";
                break;
            case MOVE_UP:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=up";
                break;
            case MOVE_DOWN:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=down";
                break;
            case MOVE_HOME:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=home";
                break;
            case ZOOM_IN:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=zoomin";
                break;
            case ZOOM_OUT:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=zoomout";
                break;
            case LEFTRIGHT:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=hscan";
                break;
            case UPDOWN:
                command = "/cgi-bin/hi3510/ptzctrl.cgi?-act=vscan";
                break;
            // Going to a preset and setting one share the same number token, so both are meant to
            // stay within numberedPresetMin and numberedPresetMax, though nothing here rejects an
            // out-of-range number.
            case GOTOPRESET:
                command = "/cgi-bin/hi3510/preset.cgi?-act=goto&-number=${presetnumberminusone}";
                break;
            case ASSIGNPRESET:
                // Setting a preset adds -status=1, which the goto request does not send.
                command = "/cgi-bin/hi3510/preset.cgi?-act=set&-status=1&-number=${presetnumberminusone}";
                break;
            // Infrared has three states, open, close and auto, and each is a separate request to
            // setinfra.cgi.
            case INFRARED_ON:
                command = "/cgi-bin/hi3510/setinfra.cgi?-status=open";
                break;
            case INFRARED_OFF:
                command = "/cgi-bin/hi3510/setinfra.cgi?-status=close";
                break;
            case INFRARED_AUTO:
                command = "/cgi-bin/hi3510/setinfra.cgi?-status=auto";
                break;
            // Flip and mirror go through the same setvdisplayattr command, but each request sends
            // only its own attribute, either -flip or -mirror.
            case FLIP_ON:
                command = "/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-flip=on";
                break;
            case FLIP_OFF:
                command = "/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-flip=off";
                break;
            case MIRROR_ON:
                command = "/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-mirror=on";
                break;
            case MIRROR_OFF:
                command = "/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-mirror=off";
                break;
            case REBOOT:
                // Like every other path in this switch, reboot has no ${prefix} token, whereas the
                // snapshot URL does.
                command = "/cgi-bin/hi3510/sysreboot.cgi";
                break;
        }
        // getTokenizedString is reached only for commands that matched a case.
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
        // Eight presets, numbered 1 to 8, compared with the 32 declared by Apexis2.
        return 8;
    }
}
