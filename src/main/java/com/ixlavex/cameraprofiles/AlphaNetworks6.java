/*
 * Describes how the program talks to the cameras listed by getSupportedDevices. It gives the CGI
 * paths for camera info, MJPEG video, JPEG snapshots and pan/tilt/zoom control, and it parses the
 * camera's preset list. Both constructors call init, which fills make and model from the first
 * supported device when none is set and attaches an ACASStreamer for audio. getPTZCommand maps
 * each PTZ action to a fixed URL and varies only the motion-detection value by make. parsePresets
 * rebuilds the inherited ptzPresets list from text holding a presets= line.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.ACASStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlphaNetworks6 extends IPCamera implements PTZDriver {

    /**
     * Builds a new list on each call, so the order matters: init takes element 0 as the default
     * device.
     */
    public static ArrayList<CameraDevice> getSupportedDevices(){
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();

        String make = IPCameraFactory.Make.TRENDNET.toString();
        supportedDevices.add(new CameraDevice(make, "TV-IP672W"));
        supportedDevices.add(new CameraDevice(make, "TV-IP672WI"));
        supportedDevices.add(new CameraDevice(make, "TV-IP672PI"));

        make = IPCameraFactory.Make.DLINK.toString();
        supportedDevices.add(new CameraDevice(make, "DCS-942L"));
        supportedDevices.add(new CameraDevice(make, "DCS-2210"));
        supportedDevices.add(new CameraDevice(make, "DCS-2230"));
        supportedDevices.add(new CameraDevice(make, "DCS-2232L"));
        supportedDevices.add(new CameraDevice(make, "DCS-5222L"));

        return supportedDevices;
    }

    /**
     * The no-argument form leaves make unset, so init falls back to the first supported device.
     */
    public AlphaNetworks6() {
        init();
    }

    /**
     * super(camera) runs before init, so any make it sets passes init's null check and is kept.
     */
    public AlphaNetworks6(JSONObject camera) {
        super(camera);
        init();
    }

    @Override
    public ArrayList<String> getAvailableResolutions() {
        // Only these two sizes are offered, and a new list is returned on each call.
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add("320x240");
        resolutions.add("640x480");
        return resolutions;
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return new URLCommand("/common/info.cgi");
    }

    @Override
    public URLCommand getMjpegURL() {
        // Both ${prefix} and ${cameranumber} go through getTokenizedString, and the camera number
        // becomes the stream's profileid.
        return new URLCommand(getTokenizedString("${prefix}/video/mjpg.cgi?profileid=${cameranumber}"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        // Relative moves step 10 units per axis, with positive X to the right and positive Y up,
        // so the diagonals combine both signs. Zoom steps by 0.3 either way. Actions not listed
        // here, such as zoom-stop or flip, reach default and return null.
        URLCommand command;
        switch(cmd) {
            case MOVE_STOP:
                command = new URLCommand("/cgi/ptdc.cgi?command=stop");
                break;
            case MOVE_LEFT:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=0");
                break;
            case MOVE_RIGHT:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=0");
                break;
            case MOVE_UP:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=10");
                break;
            case MOVE_DOWN:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=-10");
                break;
            case MOVE_UPLEFT:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=10");
                break;
            case MOVE_UPRIGHT:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=10");
                break;
            case MOVE_DOWNLEFT:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=-10");
                break;
            case MOVE_DOWNRIGHT:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=-10");
                break;
            case MOVE_HOME:
                command = new URLCommand("/cgi/ptdc.cgi?command=go_home");
                break;
            case ZOOM_IN:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_zoom&zoom_mag=0.3");
                break;
            case ZOOM_OUT:
                command = new URLCommand("/cgi/ptdc.cgi?command=set_relative_zoom&zoom_mag=-0.3");
                break;
            case LEFTRIGHT:
                command = new URLCommand("/cgi/ptdc.cgi?command=pan_patrol");
                break;
            case UPDOWN:
                command = new URLCommand("/cgi/ptdc.cgi?command=user_patrol");
                break;
            case GETPRESETS:
                command = new URLCommand("/config/ptz_preset_list.cgi");
                break;
            case GOTOPRESET:
                command = new URLCommand("/cgi/ptdc.cgi?command=goto_preset_position&index=${presetnumberminusone}");
                break;
            case ASSIGNPRESET:
                command = new URLCommand("/admin/ptctl.cgi");
                break;
            case MOTION_ON:
                // The motion-detection value depends on the make, compared without regard to case:
                // TRENDNET sends yes or no, and any other make sends on or off. For example, a
                // DLINK DCS-2230 gets enable=on.
                command = make.equalsIgnoreCase(IPCameraFactory.Make.TRENDNET.toString()) ?
                        new URLCommand("/config/motion.cgi?enable=yes") : new URLCommand("/config/motion.cgi?enable=on");
                break;
            case MOTION_OFF:
                command = make.equalsIgnoreCase(IPCameraFactory.Make.TRENDNET.toString()) ?
                        new URLCommand("/config/motion.cgi?enable=no") : new URLCommand("/config/motion.cgi?enable=off");
                break;
            case REBOOT:
                command = new URLCommand("/config/system_reboot.cgi?reboot=go");
                break;
            case RELAY_ON:
                command = new URLCommand("/config/io.cgi?out1=on");
                break;
            case RELAY_OFF:
                command = new URLCommand("/config/io.cgi?out1=off");
                break;
            default:
                command = null;
                break;
        }
        return command;
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/image/jpeg.cgi"));
    }

    @Override
    protected void init() {
        // Without a make from the JSON constructor or elsewhere, make and model default to the
        // first entry of getSupportedDevices.
        if (make == null){
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
        // Each call to init installs a new streamer in place of any earlier one.
        setAudioStreamer(new ACASStreamer(this));
    }

    @Override
    public void parsePresets(String presetData) {
        // Clearing first means a new parse replaces the old presets rather than adding to them.
        // Null or empty input leaves the list empty.
        ptzPresets.clear();
        if (presetData == null || presetData.length() == 0)
            return;

        // Only lines with an equals sign whose key is presets are used, ignoring case and
        // surrounding spaces.
        String[] lines = presetData.split("\\n");
        for (int lineCtr = 0; lineCtr < lines.length; lineCtr++) {
            String line = lines[lineCtr];
            if (line.indexOf("=") > -1) {
                int separatorIndex = line.indexOf("=");
                if (separatorIndex > -1) {
                    String key = line.substring(0, separatorIndex).trim();
                    if (key.equalsIgnoreCase("presets")) {
                        // For example, "presets=Door,Gate" gives Door as preset 1 and Gate as
                        // preset 2, and the names are not trimmed. "presets=" gives one preset
                        // with an empty name, because split returns one empty element. Several
                        // presets lines each add their entries in turn, numbered from 1 again.
                        String value = line.substring(separatorIndex + 1);
                        String[] props = value.split(",");
                        for (int ctr = 1; ctr <= props.length; ctr++) {
                            PTZPreset newPreset = new PTZPreset(props[ctr - 1], ctr);
                            ptzPresets.add(newPreset);
                        }
                    }
                }
            }
        }
    }

}
