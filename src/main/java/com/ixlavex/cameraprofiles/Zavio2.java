/*
 * Camera profile for the Zavio make that builds HTTP request paths for camera info, snapshots and
 * pan-tilt control, and reports numbered presets 1 to 7. Both constructors run init after the
 * IPCamera superclass is set up, so a camera with no make gets the single supported device's make
 * and model before populateCustomData runs. Each path goes through getTokenizedString, which fills
 * its ${...} placeholders from camera state before it is wrapped in a URLCommand.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Zavio2  extends IPCamera implements PTZDriver {

    public Zavio2() {
        super();
        init();
    }

    public Zavio2(JSONObject jsonObj) {
        super(jsonObj);
        init();
    }

    /**
     * Holds one entry, model B7210 under the ZAVIO make; init reads index 0, so the list must stay
     * non-empty.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
        String make = IPCameraFactory.Make.ZAVIO.toString();
        supportedDevices.add(new CameraDevice(make, "B7210"));
        return supportedDevices;
    }

    protected void init() {
        // Defaults are filled only when no make is set, as after the no-argument constructor; a
        // make already set leaves model untouched as well.
        if (make == null) {
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
        populateCustomData();
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return new URLCommand(getTokenizedString("/cgi-bin/view/param?action=list&group=General"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/cgi-bin/view/image"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        // Directional moves also carry move=repeat, while MOVE_STOP and MOVE_HOME do not;
        // GETPRESETS uses a different CGI path and the zero-based camera number placeholder.
        switch (cmd) {
            case MOVE_STOP:
                command = "/cgi-bin/view/ptzset?move=stop";
                break;
            case MOVE_LEFT:
                command = "/cgi-bin/view/ptzset?move=left&move=repeat";
                break;
            case MOVE_RIGHT:
                command = "/cgi-bin/view/ptzset?move=right&move=repeat";
                break;
            case MOVE_UP:
                command = "/cgi-bin/view/ptzset?move=up&move=repeat";
                break;
            case MOVE_DOWN:
                command = "/cgi-bin/view/ptzset?move=down&move=repeat";
                break;
            case MOVE_UPLEFT:
                command = "/cgi-bin/view/ptzset?move=upleft&move=repeat";
                break;
            case MOVE_UPRIGHT:
                command = "/cgi-bin/view/ptzset?move=upright&move=repeat";
                break;
            case MOVE_DOWNLEFT:
                command = "/cgi-bin/view/ptzset?move=downleft&move=repeat";
                break;
            case MOVE_DOWNRIGHT:
                command = "/cgi-bin/view/ptzset?move=downright&move=repeat";
                break;
            case MOVE_HOME:
                command = "/cgi-bin/view/ptzset?move=home";
                break;
            case GETPRESETS:
                command = "/cgi-bin/viewer/getparam.cgi?camctrl_c${cameranumberminusone}_preset";
                break;
            case GOTOPRESET:
                command = "/cgi-bin/view/ptzset?gotoserverpresetno=${presetnumber}";
                break;
            // Any other PTZ value leaves command null, so the method returns null instead of a
            // URLCommand and callers must check for it.
            default:
                break;
        }

        return command != null ? new URLCommand(getTokenizedString(command)) : null;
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
     * Together with numberedPresetMin this gives the preset range 1 to 7 for the ${presetnumber}
     * placeholder used by GOTOPRESET.
     */
    @Override
    public int numberedPresetMax() {
        return 7;
    }

}
