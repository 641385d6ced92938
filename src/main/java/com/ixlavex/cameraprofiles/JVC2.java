/*
 * Drives a single JVC model, VN-C30U, through per-action CGI paths. It offers a snapshot URL and
 * pan, tilt, diagonal, zoom and numbered-preset commands, and returns null for camera info. init
 * fills make and model with VN-C30U when no make is set. getPTZCommand maps each handled PTZ value
 * to a path and tokenizes it, and presets are numbered 1 to 10.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class JVC2 extends IPCamera implements PTZDriver
{

    public JVC2(JSONObject json)
    {
        super(json);
        init();
    }

    public JVC2()
    {
        // IPCamera's init runs first because the override below only sets make and model.
        super.init();
        init();
    }

    /**
     * Returns a list of supported devices.
     *
     * @return ArrayList containing supported devices
     */
    public static ArrayList<CameraDevice> getSupportedDevices()
    {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.JVC.toString();
        supportedDevices.add(new CameraDevice(make, "VN-C30U"));
        return supportedDevices;
    }

    @Override
    public void init()
    {
        if (make == null)
        {
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
    }

    @Override
    public URLCommand getCameraInfoURL()
    {
        // No info request is defined for this model, so callers receive null.
        return null;
    }

    @Override
    public URLCommand getSnapshotURL()
    {
        // The snapshot is a static JPEG path under ${prefix}, with no query parameters.
        return new URLCommand(getTokenizedString("${prefix}/still.jpg"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd)
    {
        String command = null;
        switch (cmd)
        {
            case MOVE_LEFT:
                command = "/LeftMotorMov.cgi";
                break;
            case MOVE_RIGHT:
                command = "/RightMotorMov.cgi";
                break;
            case MOVE_UP:
                command = "/UpMotorMov.cgi";
                break;
            case MOVE_DOWN:
                command = "/DownMotorMov.cgi";
                break;
            case MOVE_UPLEFT:
                command = "/LeftUpMotorMov.cgi";
                break;
            case MOVE_UPRIGHT:
                command = "/RightUpMotorMov.cgi";
                break;
            case MOVE_DOWNLEFT:
                command = "/LeftDownMotorMov.cgi";
                break;
            case MOVE_DOWNRIGHT:
                command = "/RightDownMotorMov.cgi";
                break;
            case ZOOM_IN:
                command = "/SetZoomIn.cgi";
                break;
            case ZOOM_OUT:
                command = "/SetZoomOut.cgi";
                break;
            case GOTOPRESET:
                //Goto Preset Position ${presetnumber} = one of 1-10
                command = "/MovMotorSetPos${presetnumber}.cgi";

                break;
        }

        // PTZ values without a case, for example MOVE_STOP, MOVE_HOME or LEFTRIGHT, give null.
        if (command != null)
        {
            command = getTokenizedString(command);
            return new URLCommand(command);
        }
        return null;
    }

    @Override
    public boolean hasNumberedPresets()
    {
        return true;
    }

    @Override
    public int numberedPresetMin()
    {
        // Presets start at 1 here, unlike JVC1, which starts at 0.
        return 1;
    }

    @Override
    public int numberedPresetMax()
    {
        return 10;
    }
}
