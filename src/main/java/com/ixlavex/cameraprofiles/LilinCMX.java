/*
 * Camera profile for LILIN CMX software and NVR Touch that reports itself as multi-channel and
 * builds per-channel paths. Stream and snapshot paths end in the ${cameranumberlilin} token. PTZ
 * paths pass ${cameranumber} as camid and, for presets, ${presetnumber}. getTokenizedString fills
 * these in at call time, so the instance's channel and preset values must be set before a URL is
 * requested. Numbered presets are advertised from 1 to 4.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class LilinCMX extends IPCamera implements PTZDriver {
    public LilinCMX() { init(); } 
    public LilinCMX(JSONObject obj) { super(obj); init(); }

    public static ArrayList<CameraDevice> getSupportedDevices()
    {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
        supportedDevices.add(new CameraDevice(IPCameraFactory.Make.LILIN.toString(), "CMX Software (Windows)"));
        supportedDevices.add(new CameraDevice(IPCameraFactory.Make.LILIN.toString(), "NVR Touch"));

        return supportedDevices;
    }

    /**
     * When make is still null after construction, the profile falls back to the first entry, so
     * the model becomes CMX Software (Windows).
     */
    protected void init() {
        if (make == null) {
            ArrayList<CameraDevice> supportedDevices = getSupportedDevices();
            CameraDevice cd = supportedDevices.get(0);
            make = cd.getMake();
            model = cd.getModel();
        }
    }

    @Override
    public boolean isMultiChannel() {
        return true;
    }

    @Override
    public URLCommand getMjpegURL() 
	{
		return new URLCommand(getTokenizedString("${prefix}/getimage${cameranumberlilin}"));
    }

    public URLCommand getSnapshotURL() 
	{
		return new URLCommand(getTokenizedString("${prefix}/snap${cameranumberlilin}"));
    }

    @Override
    public URLCommand getPTZCommand(PTZ cmd) 
	{
		URLCommand command = null;
		String parms = null;

		// Relative moves use a step of 4, and the sign picks the direction: negative rpan goes
		// left, positive rtilt goes up, and diagonals send both values. ZOOM_IN sends rzoom=-4 and
		// ZOOM_OUT sends +4. LEFTRIGHT starts autopan through ptzpreset.
		switch (cmd) {
			case MOVE_STOP:
				parms = "/control?camid=${cameranumber}&stop=1";
				break;
			case MOVE_LEFT:
				parms = "/control?camid=${cameranumber}&rpan=-4";
				break;
			case MOVE_RIGHT:
				parms = "/control?camid=${cameranumber}&rpan=4";
				break;
			case MOVE_UP:
				parms = "/control?camid=${cameranumber}&rtilt=4";
				break;
			case MOVE_DOWN:
				parms = "/control?camid=${cameranumber}&rtilt=-4";
				break;
			case MOVE_UPLEFT:
				parms = "/control?camid=${cameranumber}&rpan=-4&rtilt=4";
				break;
			case MOVE_UPRIGHT:
				parms = "/control?camid=${cameranumber}&rpan=4&rtilt=4";
				break;
			case MOVE_DOWNLEFT:
				parms = "/control?camid=${cameranumber}&rpan=-4&rtilt=-4";
				break;
			case MOVE_DOWNRIGHT:
				parms = "/control?camid=${cameranumber}&rpan=4&rtilt=-4";
				break;
			case ZOOM_IN:
				parms = "/control?camid=${cameranumber}&rzoom=-4";
				break;
			case ZOOM_OUT:
				parms = "/control?camid=${cameranumber}&rzoom=4";
				break;
			case LEFTRIGHT:
				parms = "/ptzpreset?camid=${cameranumber}&autopan=1";
				break;
			case GOTOPRESET:
				parms = "/ptzpreset?camid=${cameranumber}&gotopreset=${presetnumber}";
				break;
			// Infrared, flip, mirror and reboot commands are not handled here and return null at
			// once. Any PTZ value not named in the switch also ends with parms null and yields
			// null.
			case INFRARED_ON:
			case INFRARED_OFF:
			case INFRARED_AUTO:
			case FLIP_ON:
			case FLIP_OFF:
			case MIRROR_ON:
			case MIRROR_OFF:
			case REBOOT:
                {
                    return command;
                }
		}
		
		if (parms != null) 
		{
			// Tokens are filled in only after a path has been chosen, so a GOTOPRESET request
			// carries whatever preset number the instance holds at this moment.
			command = new URLCommand(getTokenizedString(parms));
		}
		
		return command;
	}

    @Override
    public boolean hasNumberedPresets() { return true; }
    /**
     * Preset numbers accepted by this profile run from 1 to 4 inclusive, alongside
     * hasNumberedPresets returning true.
     */
    public int numberedPresetMin(){ return 1; }
    public int numberedPresetMax(){ return 4; }
}
