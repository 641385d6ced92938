/*
 * Describes cameras from several makes that share one CGI command set, and turns requests for a
 * stream, snapshot, camera info or pan/tilt/zoom action into URLCommand objects. Each URL starts
 * as a template string with ${...} placeholders and is passed to getTokenizedString, except the
 * preset command. The make field picks between two URL layouts: PLANET cameras use per-channel
 * paths containing ${cameranumber}, and every other make uses fixed paths. Both constructors call
 * init after the superclass constructor, so a make and model exist before any URL is built.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Edimax extends IPCamera implements PTZDriver {

    public Edimax() {
        super();
        init();
    }

    public Edimax(JSONObject json) {
        super(json);
        init();
    }

    /**
     * Builds a fresh list on each call. The order matters because init takes entry 0, a PLANET
     * ICA-107wV2, as the default. The list holds 16 devices across four makes, all served by this
     * class's URLs.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList();
        String make = IPCameraFactory.Make.PLANET.toString();
        supportedDevices.add(new CameraDevice(make, "ICA-107wV2"));
        supportedDevices.add(new CameraDevice(make, "ICA-108"));
        supportedDevices.add(new CameraDevice(make, "ICA-310"));
        supportedDevices.add(new CameraDevice(make, "ICA-312"));
        supportedDevices.add(new CameraDevice(make, "ICA-350"));
        supportedDevices.add(new CameraDevice(make, "ICA-525"));
        supportedDevices.add(new CameraDevice(make, "ICA-530"));
        supportedDevices.add(new CameraDevice(make, "ICA-601"));
        supportedDevices.add(new CameraDevice(make, "ICA-651"));
        supportedDevices.add(new CameraDevice(make, "IVS-110"));
        supportedDevices.add(new CameraDevice(make, "220M"));
        make = IPCameraFactory.Make.EDIMAX.toString();
        supportedDevices.add(new CameraDevice(make, "IC-1000"));
        supportedDevices.add(new CameraDevice(make, "IC-3020PTg"));
        supportedDevices.add(new CameraDevice(make, "IC-7000PTn"));
        make = IPCameraFactory.Make.INTELLINET.toString();
        supportedDevices.add(new CameraDevice(make, "550857"));
        make = IPCameraFactory.Make.ZONET.toString();
        supportedDevices.add(new CameraDevice(make, "7611"));
        return supportedDevices;
    }

    /**
     * Runs after the superclass constructor, so a make already set there is kept. Otherwise make
     * and model fall back to the first supported device.
     */
    protected void init() {
        if (make == null) {
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
    }

    @Override
    public boolean isMultiChannel() {
        // True only for the PLANET make, compared case-insensitively; for example, make "Edimax"
        // gives false. This relies on make being non-null, which init ensures right after
        // construction.
        return make.equalsIgnoreCase(IPCameraFactory.Make.PLANET.toString());
    }
    
    @Override
    public URLCommand getCameraInfoURL() {
        return new URLCommand(getTokenizedString("/camera-cgi/admin/param.cgi?action=list&group=Properties.PTZ.PTZ"));
    }

    @Override
    public URLCommand getMjpegURL() {
        // Uses the same PLANET test as isMultiChannel. PLANET gets a per-channel MJPEG path, and
        // any other make gets the fixed snapshot.cgi path with no camera number.
        return make.equalsIgnoreCase(IPCameraFactory.Make.PLANET.toString()) ? new URLCommand(getTokenizedString("${prefix}/mjpg/${cameranumber}/video.mjpg"))
                : new URLCommand(getTokenizedString("${prefix}/snapshot.cgi"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        // PLANET gets a per-channel JPEG path, while other makes share one fixed snapshot.jpg
        // whatever the channel.
        return make.equalsIgnoreCase(IPCameraFactory.Make.PLANET.toString()) ? new URLCommand(getTokenizedString("${prefix}/jpg/${cameranumber}/image.jpg"))
                : new URLCommand(getTokenizedString("${prefix}/snapshot.jpg"));
    }

    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        // A null cmd throws NullPointerException at this switch, as Java enum switches do. PTZ
        // values with no case fall to default and leave command null.
        switch (cmd) {
            case MOVE_LEFT:
                command = "/camera-cgi/com/ptz.cgi?move=left";
                break;
            case MOVE_RIGHT:
                command = "/camera-cgi/com/ptz.cgi?move=right";
                break;
            case MOVE_UP:
                command = "/camera-cgi/com/ptz.cgi?move=up";
                break;
            case MOVE_DOWN:
                command = "/camera-cgi/com/ptz.cgi?move=down";
                break;
            case MOVE_UPLEFT:
                command = "/camera-cgi/com/ptz.cgi?move=upleft";
                break;
            case MOVE_UPRIGHT:
                command = "/camera-cgi/com/ptz.cgi?move=upright";
                break;
            case MOVE_DOWNLEFT:
                command = "/camera-cgi/com/ptz.cgi?move=downleft";
                break;
            case MOVE_DOWNRIGHT:
                command = "/camera-cgi/com/ptz.cgi?move=downright";
                break;
            // Home is sent as the camera's move=center request.
            case MOVE_HOME:
                command = "/camera-cgi/com/ptz.cgi?move=center";
                break;
            // Zoom direction is a flag: 1 zooms in and 0 zooms out.
            case ZOOM_IN:
                command = "/camera-cgi/com/ptz.cgi?zoom=1";
                break;
            case ZOOM_OUT:
                command = "/camera-cgi/com/ptz.cgi?zoom=0";
                break;
            case GOTOPRESET:
                // Returns early with a separate path and parameter string. Unlike the other
                // commands it is not passed through getTokenizedString here, so
                // ${presetnumberminusone} stays in the returned URLCommand.
                return new URLCommand("/camera-cgi/com/ptz.cgi", "gotoserverpresetIndex=${presetnumberminusone}");
            default:
                break;
        }
        // A null result means this camera has no URL for the requested command.
        return (command != null) ? new URLCommand(getTokenizedString(command)) : null;
    }

    @Override
    public boolean hasNumberedPresets() {
        return true;
    }

    @Override
    public int numberedPresetMin() {
        // Presets are numbered 1 to 10 inclusive, ten in all.
        return 1;
    }

    @Override
    public int numberedPresetMax() {
        return 10;
    }
}
