/*
 * Builds the request paths for a group of JVC network cameras: a camera info URL, an MJPEG stream,
 * a snapshot and pan/tilt/zoom commands, each wrapped in a URLCommand. Both constructors end by
 * calling init, which fills make and model from the first supported device only when no make is
 * set yet. getPTZCommand maps a PTZ value to a fixed path and passes it through
 * getTokenizedString. The preset methods give the 0 to 99 range that the GOTOPRESET path's
 * ${presetnumber} placeholder is meant to take.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class JVC1 extends IPCamera implements PTZDriver
{
    public JVC1(JSONObject json)
    {
        super(json);
        init();
    }

    public JVC1()
    {
        // IPCamera's own init is called explicitly because the init override below only sets make
        // and model.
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
        // One make string is shared by every entry, so all six models report the same make.
        String make = IPCameraFactory.Make.JVC.toString();
        supportedDevices.add(new CameraDevice(make, "VN-V25U"));
        supportedDevices.add(new CameraDevice(make, "VN-V26U"));
        supportedDevices.add(new CameraDevice(make, "VN-V225U"));
        supportedDevices.add(new CameraDevice(make, "VN-V685U"));
        supportedDevices.add(new CameraDevice(make, "VN-V686U"));
        supportedDevices.add(new CameraDevice(make, "VN-V686BU"));
        return supportedDevices;
    }

    @Override
    public void init()
    {
        // A make that is already set is kept, together with its model. Otherwise the defaults
        // become the list's first entry, VN-V25U.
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
        // Unlike the video paths, this one has no ${prefix} placeholder.
        return new URLCommand(getTokenizedString("/api/param?system.software.revision(sys)"));
    }

    @Override
    public URLCommand getMjpegURL()
    {
        return new URLCommand(getTokenizedString("${prefix}/api/video?encode=jpeg&framerate=15&boundary=on&ptz_info=off"));
    }

    @Override
    public URLCommand getSnapshotURL()
    {
        return new URLCommand(getTokenizedString("${prefix}/api/video?encode=jpeg&framerate=0&boundary=on&ptz_info=off"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd)
    {
        String command = null;
        switch (cmd)
        {
            case MOVE_STOP:
                // Only stops auto pan, started by LEFTRIGHT. It is not a general stop for the step
                // moves below.
                command = "/api/param?camera.motion.auto_pan.status=stop"; //Stop Autopan
                break;
            case MOVE_LEFT:
                // Pan and tilt signs are not symmetric. Left is +5.00 and right is -5.00, while up
                // is -5.00 and down is +5.00.
                command = "/api/param?camera.motion.pan=5.00";
                break;
            case MOVE_RIGHT:
                command = "/api/param?camera.motion.pan=-5.00";
                break;
            case MOVE_UP:
                command = "/api/param?camera.motion.tilt=-5.00";
                break;
            case MOVE_DOWN:
                command = "/api/param?camera.motion.tilt=+5.00";
                break;
            case MOVE_HOME:
                //Goto home position
                command = "/api/param?camera.position(0).status=goto";
                break;
            case ZOOM_IN:
                command = "/api/param?camera.motion.zoom=+5.00";
                break;
            case ZOOM_OUT:
                command = "/api/param?camera.motion.zoom=-5.00";
                break;
            case LEFTRIGHT:
                //Start Autopan
                command = "/api/param?camera.motion.auto_pan.status=start";
                break;
            case GOTOPRESET:
                //Goto Preset Position ${presetnumber} = one of 0-99, 0 =  Home position
                command = "/api/param?camera.position(${presetnumber}).status=goto";
                break;
        }

        // Any PTZ value without a case, such as the diagonal moves, leaves command null and yields
        // null. A null cmd throws NullPointerException at the switch.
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
        return 0;
    }

    @Override
    public int numberedPresetMax()
    {
        return 99;
    }
}
