/*
 * Camera profile for Hunt, Planet and Wirepath models, reached through CGI paths for the MJPEG
 * stream, snapshots and PTZ control. It always reports itself as multi-channel. The stream and
 * snapshot paths pick the channel through the ${cameranumberminusone} placeholder, while the PTZ
 * paths carry no channel. init defaults make and model to the Hunt HLC-79 when no make was set,
 * and presets are limited to the numbers 1 to 4.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Hunt extends IPCamera implements PTZDriver {

    public Hunt()
    {
        init();
    }

    public Hunt(JSONObject jsonObject) {
        super(jsonObject);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices()
    {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
        String make = IPCameraFactory.Make.HUNT.toString();
        supportedDevices.add(new CameraDevice(make,"HLC-79"));
        supportedDevices.add(new CameraDevice(make,"HLC-84BD"));
        make = IPCameraFactory.Make.PLANET.toString();
        supportedDevices.add(new CameraDevice(make,"ICA-HM125"));
        supportedDevices.add(new CameraDevice(make,"ICA-HM136"));
        make = IPCameraFactory.Make.WIREPATH.toString();
        supportedDevices.add(new CameraDevice(make,"500 series"));
        supportedDevices.add(new CameraDevice(make,"700 series"));
        return supportedDevices;
    }

    @Override
    protected void init() {
        if (make == null) {
            ArrayList<CameraDevice> devices = getSupportedDevices();
            CameraDevice d = devices.get(0); // default
            make = d.getMake();
            model = d.getModel();
        }
    }

    /**
     * Every model in this profile is treated as multi-channel, whatever the model field holds.
     */
    @Override
    public boolean isMultiChannel() {
        return true;
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return null;
    }

    @Override
    public URLCommand getMjpegURL() {
        return new URLCommand(getTokenizedString("${prefix}/GetData.cgi?CH=${cameranumberminusone}"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/GetImage.cgi?CH=${cameranumberminusone}"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ p) {
        String rc = null;
        // Only single-direction moves, home, zoom, patrol start and preset recall have paths here.
        // MOVE_STOP, the diagonal moves and ASSIGNPRESET fall through to default and return null,
        // so presets can be recalled but not stored through this profile.
        switch (p) {
            case MOVE_LEFT:
                rc = "/SetPTZ.cgi?Dir=Left";
                break;
            case MOVE_RIGHT:
                rc = "/SetPTZ.cgi?Dir=Right";
                break;
            case MOVE_UP:
                rc = "/SetPTZ.cgi?Dir=Up";
                break;
            case MOVE_DOWN:
                rc = "/SetPTZ.cgi?Dir=Down";
                break;
            case MOVE_HOME:
                rc = "/SetPTZ.cgi?Dir=Home";
                break;
            case ZOOM_IN:
                rc = "/SetPTZ.cgi?Dir=ZoomIn";
                break;
            case ZOOM_OUT:
                rc = "/SetPTZ.cgi?Dir=ZoomOut";
                break;
            case LEFTRIGHT:
                rc = "/SetPTZ.cgi?Dir=PatrolStart";
                break;
            case GOTOPRESET:
                // Unlike the Grandstream profile, this uses the ${presetnumber} placeholder as it
                // stands, appended directly after Point.
                rc = "/SetPTZ.cgi?Dir=Point${presetnumber}";
                break;
            default:
                break;
        }
        return rc != null ? new URLCommand(getTokenizedString(rc)) : null;
    }

    @Override
    public boolean hasNumberedPresets() {
        return true;
    }

    @Override
    public int numberedPresetMin() {
        return 1;
    }

    /**
     * Together with numberedPresetMin, this bounds the presets offered for GOTOPRESET to 1 through
     * 4.
     */
    @Override
    public int numberedPresetMax() {
        return 4;
    }
}
