/*
 * Describes one camera profile that maps PTZ, stream and device-control requests onto fixed HTTP
 * paths, shared by the Linksys, EyeSpy247 and LevelOne models listed in getSupportedDevices. Each
 * constructor runs init, which falls back to the first listed device when no make has been set,
 * for example by the JSON data passed to the superclass. The URL getters return URLCommand
 * objects. getPTZCommand returns null for any PTZ value it does not map, so callers need to check
 * for that.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Cisco2 extends IPCamera implements PTZDriver {
	
	public Cisco2() { 
		init();		
	}
	public Cisco2(JSONObject cameraJSONData) {
		super(cameraJSONData);
		init();
	}
	/**
	 * Builds a new list on every call. init depends on its order, since entry 0 (LINKSYS WVC200)
	 * becomes the default make and model.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();

		String make = IPCameraFactory.Make.LINKSYS.toString();
		supportedDevices.add(new CameraDevice(make, "WVC200"));
		supportedDevices.add(new CameraDevice(make, "WVC210"));

		make = IPCameraFactory.Make.EYESPY247.toString();
		supportedDevices.add(new CameraDevice(make, "EYESPY247PTZ"));

		make = IPCameraFactory.Make.LEVELONE.toString();
		supportedDevices.add(new CameraDevice(make, "FCS-0010"));
		supportedDevices.add(new CameraDevice(make, "FCS-0020"));
		supportedDevices.add(new CameraDevice(make, "FCS-0040"));
		supportedDevices.add(new CameraDevice(make, "FCS-3031"));
		supportedDevices.add(new CameraDevice(make, "FCS-3051"));
		supportedDevices.add(new CameraDevice(make, "WCS-0010"));
		supportedDevices.add(new CameraDevice(make, "WCS-0020"));
		supportedDevices.add(new CameraDevice(make, "WCS-0040"));

		return supportedDevices;
	}
	
	@Override
	protected void init() {
		// Fills make and model only when the superclass left make null, so values already taken
		// from JSON data are kept.
		if (make == null) {
			CameraDevice defaultDevice = getSupportedDevices().get(0);
			make = defaultDevice.getMake();
			model = defaultDevice.getModel();
		}
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// Unlike the stream and snapshot paths, this one has no ${prefix} and is not passed
		// through getTokenizedString.
		return new URLCommand("/util/query.cgi");
	}
	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/img/video.mjpeg"));
	}
	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/img/snapshot.cgi?size=3"));
	}
	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		// Stays null for PTZ values without a case, such as ZOOM_IN, so the method then returns
		// null instead of a command.
		String ptzCmd = null;
		
		switch(cmd) {
		// Directional moves send a direction code plus the value 5, while MOVE_HOME below sends
		// only H.
		case MOVE_LEFT: ptzCmd = "/pt/ptctrl.cgi?mv=L,5"; break;
		case MOVE_RIGHT: ptzCmd = "/pt/ptctrl.cgi?mv=R,5"; break;
		case MOVE_UP: ptzCmd = "/pt/ptctrl.cgi?mv=U,5"; break;
		case MOVE_DOWN: ptzCmd = "/pt/ptctrl.cgi?mv=D,5"; break;
		case MOVE_UPLEFT: ptzCmd = "/pt/ptctrl.cgi?mv=UL,5"; break;
		case MOVE_UPRIGHT: ptzCmd = "/pt/ptctrl.cgi?mv=UR,5"; break;
		case MOVE_DOWNLEFT: ptzCmd = "/pt/ptctrl.cgi?mv=DL,5"; break;
		case MOVE_DOWNRIGHT: ptzCmd = "/pt/ptctrl.cgi?mv=DR,5"; break;
		case MOVE_HOME: ptzCmd = "/pt/ptctrl.cgi?mv=H"; break;
		case LEFTRIGHT: ptzCmd = "/pt/ptctrl.cgi?preset=move,102"; break;
		case UPDOWN: ptzCmd = "/pt/ptctrl.cgi?preset=move,101"; break;
		// Keeps its ${presetnumber} placeholder until getTokenizedString below. The allowed preset
		// range of 1 to 9 is reported by numberedPresetMin and numberedPresetMax.
		case GOTOPRESET: ptzCmd = "/pt/ptctrl.cgi?preset=move,${presetnumber}"; break;

		case INFRARED_ON: ptzCmd = "/io/filterctrl.cgi?filter=1"; break;
		case INFRARED_OFF: ptzCmd = "/io/filterctrl.cgi?filter=0"; break;

		case FLIP_ON: ptzCmd = "/adm/set_group.cgi?group=SYSTEM&flip=1"; break;
		case FLIP_OFF: ptzCmd = "/adm/set_group.cgi?group=SYSTEM&flip=0"; break;
		
		case MIRROR_ON: ptzCmd = "/adm/set_group.cgi?group=VIDEO&mirror=1"; break;
		case MIRROR_OFF: ptzCmd = "/adm/set_group.cgi?group=VIDEO&mirror=0"; break;

		case MOTION_ON: ptzCmd = "/adm/set_group.cgi?group=MOTION&md_mode=1"; break;
		case MOTION_OFF: ptzCmd = "/adm/set_group.cgi?group=MOTION&md_mode=0"; break;			

		case REBOOT: ptzCmd = "/adm/reboot.cgi"; break;

		case RELAY_ON: ptzCmd = "/io/ioctrl.cgi?output_1=1"; break;
		case RELAY_OFF: ptzCmd = "/io/ioctrl.cgi?output_1=0"; break;
		
		default: break;
		}

		// Every matched path goes through getTokenizedString, just like the stream and snapshot
		// URLs.
		URLCommand urlCommand = (ptzCmd != null) ? new URLCommand(getTokenizedString(ptzCmd)) : null;
		return urlCommand;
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
		return 9;
	}
}
