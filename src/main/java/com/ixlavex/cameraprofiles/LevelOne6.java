/*
 * Camera profile for LevelOne models that builds HTTP request paths for snapshots, camera info and
 * image settings. A fixed model list supplies the default make and model, and getPTZCommand maps
 * infrared, flip and mirror commands onto one settings request. Only the snapshot path goes
 * through getTokenizedString to fill in ${prefix}; the other paths are returned as written. Both
 * constructors call init last, so the defaults apply only while make is still null.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class LevelOne6 extends IPCamera implements PTZDriver {
	public LevelOne6() { init(); }
	public LevelOne6(JSONObject obj) { super(obj); init(); }

    /**
     * Lists the eight LevelOne models this profile supports; order matters because init takes
     * entry 0 (FCS-0030) as the default.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() 
    {
    	ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
    	String levelOneName = IPCameraFactory.Make.LEVELONE.toString();
    	
    	supportedDevices.add(new CameraDevice(levelOneName, "FCS-0030"));
    	supportedDevices.add(new CameraDevice(levelOneName, "FCS-0031"));
    	supportedDevices.add(new CameraDevice(levelOneName, "FCS-0050"));
    	supportedDevices.add(new CameraDevice(levelOneName, "FCS-1121"));
    	supportedDevices.add(new CameraDevice(levelOneName, "FCS-3061"));
    	supportedDevices.add(new CameraDevice(levelOneName, "FCS-5041"));
    	supportedDevices.add(new CameraDevice(levelOneName, "WCS-0030")); 	
    	supportedDevices.add(new CameraDevice(levelOneName, "WCS-0050"));
    	
    	return supportedDevices;
    }
    protected void init() {
		// A bare new LevelOne6() gets make LEVELONE and model FCS-0030 here, while a make that is
		// already set is kept along with whatever model came with it.
		if (make == null) {
			ArrayList<CameraDevice> supportedDevices = getSupportedDevices();
			CameraDevice cd = supportedDevices.get(0);
			make = cd.getMake();
			model = cd.getModel();
		}
	}
	
	@Override
	public URLCommand getCameraInfoURL() {
		return new URLCommand("/cgi-bin/camera.cgi?action=getCameraSetting");
	}
    public URLCommand getSnapshotURL() 
    { 
        return new URLCommand(getTokenizedString("${prefix}/cgi-bin/media.cgi?action=getSnapshot"));
    }
	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		String command = null;
		String parms = null;
		
		// Every handled command posts action=setCameraSetting to camera.cgi: IRLED.mode is 1 for
		// on, 0 for off and 2 for auto, and flip and mirror take 1 or 0. With no default branch,
		// any other value, such as a move or zoom, leaves command null and the method returns
		// null. A null cmd throws NullPointerException at the switch.
		switch (cmd) {
			case INFRARED_ON:
				command = "/cgi-bin/camera.cgi";
				parms = "action=setCameraSetting&IRLED.mode=1";
				break;
			case INFRARED_OFF:
				command = "/cgi-bin/camera.cgi";
				parms = "action=setCameraSetting&IRLED.mode=0";
				break;
			case INFRARED_AUTO:
				command = "/cgi-bin/camera.cgi";
				parms = "action=setCameraSetting&IRLED.mode=2";
				break;
			case FLIP_ON:
				command = "/cgi-bin/camera.cgi";
				parms = "action=setCameraSetting&flipEnabled=1";
				break;
			case FLIP_OFF:
				command = "/cgi-bin/camera.cgi";
				parms = "action=setCameraSetting&flipEnabled=0";
				break;
			case MIRROR_ON:
				command = "/cgi-bin/camera.cgi";
				parms = "action=setCameraSetting&mirrorEnabled=1";
				break;
			case MIRROR_OFF:
				command = "/cgi-bin/camera.cgi";
				parms = "action=setCameraSetting&mirrorEnabled=0";
				break;
		}
		
		URLCommand cmdURL = null;
		if (command != null) {
			cmdURL = new URLCommand(command, parms);
		}
		
		return cmdURL;
	}
}
