/*
 * Builds the HTTP request paths a Grandstream camera profile needs: camera info, JPEG snapshot and
 * PTZ control. Construction runs init, which falls back to the first supported model only when no
 * make was set. isMultiChannel then decides from the model whether the snapshot and PTZ paths
 * carry a channel index. Every path goes through getTokenizedString before it is wrapped in a
 * URLCommand, so the ${...} placeholders are left in the raw strings for it.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Grandstream extends IPCamera implements PTZDriver{

    /**
     * Only the GXV3504, matched case-insensitively, counts as multi-channel; a null model returns
     * false, so every other listed model gets the fixed snapshot view and no channel suffix.
     */
    @Override
    public boolean isMultiChannel() {
        return (model != null && model.equalsIgnoreCase("gxv3504"));
    }

    public Grandstream()
    {
        // The base init runs before this class's make/model fallback; the JSON constructor instead
        // relies on super(jsonObject) to set up the base state.
        super.init();
        init();
    }

    public Grandstream(JSONObject jsonObject) {
        super(jsonObject);
        // Runs after super(jsonObject), so a make set from the JSON is kept and only a missing
        // make brings in the default.
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices()
    {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();

        String make = IPCameraFactory.Make.GRANDSTREAM.toString();
        supportedDevices.add(new CameraDevice(make,"GXV3501"));
        supportedDevices.add(new CameraDevice(make,"GXV3611_LL"));
        supportedDevices.add(new CameraDevice(make,"GXV3615"));
        supportedDevices.add(new CameraDevice(make,"GXV3651_FHD"));
        supportedDevices.add(new CameraDevice(make,"GXV3662_HD"));
        supportedDevices.add(new CameraDevice(make,"GXV3504"));
        return supportedDevices;
    }

    @Override
    public void init() {
        // Make and model are filled together and only when make is null, so a profile with a make
        // but a null model keeps the null model and is treated as single-channel; the default is
        // GXV3501, the first entry of getSupportedDevices.
        if (make == null) {
            ArrayList<CameraDevice> devices = getSupportedDevices();
            CameraDevice d = devices.get(0); // default
            make = d.getMake();
            model = d.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return new URLCommand(getTokenizedString("/goform/systeminfo?cmd=get"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        int ch = 4; // view index used by single-channel models
        if (isMultiChannel())
            ch = channel - 1; // the URL counts channels from zero
        return new URLCommand(getTokenizedString("${prefix}/snapshot/view"+ch+".jpg"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ p) {
        String rc = null;
        String channel = "";
        // The local channel string shadows the channel field, hence this.channel; for channel 3 on
        // a GXV3504 the suffix is &channel=2, while single-channel models get an empty suffix.
        if (isMultiChannel())
            channel = "&channel="+(this.channel-1);
        switch (p) {
            case MOVE_STOP:
                rc = "/goform/ptz?cmd=set&ptzcontrol=0&ptzparam=30"+channel;
                break;
            case MOVE_LEFT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=3&ptzparam=30"+channel;
                break;
            case MOVE_RIGHT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=4&ptzparam=30"+channel;
                break;
            case MOVE_UP:
                rc = "/goform/ptz?cmd=set&ptzcontrol=1&ptzparam=30"+channel;
                break;
            case MOVE_DOWN:
                rc = "/goform/ptz?cmd=set&ptzcontrol=2&ptzparam=30"+channel;
                break;
            case MOVE_UPLEFT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=5&ptzparam=30"+channel;
                break;
            case MOVE_UPRIGHT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=7&ptzparam=30"+channel;
                break;
            case MOVE_DOWNLEFT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=6&ptzparam=30"+channel;
                break;
            case MOVE_DOWNRIGHT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=8&ptzparam=30"+channel;
                break;
            case ZOOM_IN:
                rc = "/goform/ptz?cmd=set&ptzcontrol=9&ptzparam=30"+channel;
                break;
            case ZOOM_OUT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=10&ptzparam=30"+channel;
                break;
            case LEFTRIGHT:
                rc = "/goform/ptz?cmd=set&ptzcontrol=18&ptzparam=30"+channel;
                break;
            case GOTOPRESET:
                // Preset commands put the ${presetnumberminusone} placeholder where the move
                // commands have the fixed 30; control 15 recalls a preset and control 17 stores
                // one.
                rc = "/goform/ptz?cmd=set&ptzcontrol=15&ptzparam=${presetnumberminusone}"+channel;
                break;
            case ASSIGNPRESET:
                rc = "/goform/ptz?cmd=set&ptzcontrol=17&ptzparam=${presetnumberminusone}"+channel;
                break;
            // PTZ values without a case here, such as MOVE_HOME, leave rc null.
            default:
                break;
        }
        // Returns null rather than a URLCommand when no path was chosen for the requested PTZ
        // value.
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
     * Together with numberedPresetMin, this gives 1 to 127 as the preset range offered for
     * GOTOPRESET and ASSIGNPRESET.
     */
    @Override
    public int numberedPresetMax() {
        return 127;
    }
}
