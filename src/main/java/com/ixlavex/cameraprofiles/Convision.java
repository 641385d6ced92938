/*
 * Camera profile for a multi-channel network camera. Both constructors end in init, which takes
 * the make and model from the first entry of getSupportedDevices when no make is set yet. The
 * stream, snapshot and pan/tilt getters each build a path with ${...} placeholders, pass it
 * through getTokenizedString and wrap the result in a URLCommand. The camera has no camera-info
 * request, and its presets are numbered 1 to 6.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Convision extends IPCamera implements PTZDriver {

    public Convision() {
        // The no-argument constructor calls the base init itself, while the JSON constructor
        // leaves base setup to super(json).
        super.init();
        init();
    }

    public Convision(JSONObject json) {
        super(json);
        init();
    }

    /**
     * Static, so it can be queried without an instance; init reads index 0, which makes the first
     * entry the default device.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.CONVISION.toString();
        supportedDevices.add(new CameraDevice(make, "V200"));
        return supportedDevices;
    }

    @Override
    public void init() {
        // Defaults are filled only while make is null, so a make and model already loaded from
        // JSON are kept.
        if (make == null) {
            // Set defaults from the first supported device.
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
    }

    @Override
    public boolean isMultiChannel() {
        return true;
    }
    @Override
    public URLCommand getCameraInfoURL() {
        // Returns null because this profile defines no camera-info request.
        return null;
    }

    @Override
    public URLCommand getMjpegURL() {
        // The camera number picks the channel, matching isMultiChannel returning true.
        return new URLCommand(getTokenizedString("${prefix}/hugesize.push?camera=${cameranumber}&sleep=20"));
    }

    @Override
    public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/hugesize.jpg?camera=${cameranumber}"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        String command = null;
        // A command with no case here, such as MOVE_STOP, leaves command null, so the method
        // returns null.
        switch (cmd) {
            case MOVE_LEFT:
                command = "/pantilt?camera=${cameranumber}&move=left";
                break;
            case MOVE_RIGHT:
                command = "/pantilt?camera=${cameranumber}&move=right";
                break;
            case MOVE_UP:
                command = "/pantilt?camera=${cameranumber}&move=up";
                break;
            case MOVE_DOWN:
                command = "/pantilt?camera=${cameranumber}&move=down";
                break;
            case MOVE_HOME:
                command = "/pantilt?camera=${cameranumber}&move=home";
                break;
            case ZOOM_IN:
                command = "/pantilt?camera=${cameranumber}&zoom=in";
                break;
            case ZOOM_OUT:
                command = "/pantilt?camera=${cameranumber}&zoom=out";
                break;
            case GOTOPRESET:
                // The preset number goes into the ${presetnumber} placeholder; numberedPresetMin
                // and numberedPresetMax give the range 1 to 6.
                command = "/pantilt?camera=${cameranumber}&showpreset=${presetnumber}";
                break;
        }
        return (command == null) ? null : new URLCommand(getTokenizedString(command));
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
        return 6;
    }

}
