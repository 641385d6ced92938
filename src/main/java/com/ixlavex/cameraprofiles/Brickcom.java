/*
 * Serves several makes that use the same CGI paths (Brickcom, LevelOne, Topica and an ACAM entry),
 * with the first list entry as the default make and model. Media URLs rely on the inherited token
 * expansion for ${prefix} and ${cameranumber}. PTZ and camera-setting commands are split into a
 * CGI path and a query string. parsePresets rebuilds the inherited ptzPresets list from
 * preset-query text.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Brickcom extends IPCamera implements PTZDriver {
	public Brickcom() {
		// Unlike the JSON constructor, the no-argument constructor runs the superclass init
		// explicitly before this class's own init.
		super.init();
		init();
	}
	public Brickcom(JSONObject jo) {
		super(jo);
		init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> rval = new ArrayList<>();
		String make = IPCameraFactory.Make.ACAM.toString();
		rval.add(new CameraDevice(make, "MJPEG models"));

		make = IPCameraFactory.Make.BRICKCOM.toString();
		rval.add(new CameraDevice(make, "WCB-100a"));
		rval.add(new CameraDevice(make, "FB-100Ap"));

		make = IPCameraFactory.Make.LEVELONE.toString();
		rval.add(new CameraDevice(make, "FCS-6010"));

		make = IPCameraFactory.Make.TOPICA.toString();
		rval.add(new CameraDevice(make, "TOP-311"));
		rval.add(new CameraDevice(make, "TOP-767"));
		rval.add(new CameraDevice(make, "TOP-788"));

		return rval;
	}

	@Override
	public void init() {
		// When no make is set, the first entry, the ACAM MJPEG models, becomes the default.
		if(make == null) {
			CameraDevice cam = getSupportedDevices().get(0);
			make = cam.getMake();
			model = cam.getModel();
		}
	}

	@Override
	public boolean isMultiChannel() {
		return true;
	}

	@Override
	public URLCommand getCameraInfoURL() {
		return new URLCommand("/cgi-bin/camera.cgi?action=getCameraSetting");
	}

	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/channel${cameranumber}"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/media.cgi?action=getSnapshot"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		URLCommand rval = null;

		switch(cmd) {
			case MOVE_STOP:
				// Stop sends ptz.cgi with an empty query rather than a move value.
				rval = new URLCommand("/cgi-bin/ptz.cgi", "");
				break;
			case MOVE_LEFT:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=left");
				break;
			case MOVE_RIGHT:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=right");
				break;
			case MOVE_UP:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=up");
				break;
			case MOVE_DOWN:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=down");
				break;
			case MOVE_UPLEFT:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=upleft");
				break;
			case MOVE_UPRIGHT:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=upright");
				break;
			case MOVE_DOWNLEFT:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=downleft");
				break;
			case MOVE_DOWNRIGHT:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=downright");
				break;
			case MOVE_HOME:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=direction&move=home");
				break;
			case ZOOM_IN:
				// Zoom is relative, in steps of 500 units, and the sign picks the direction.
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=zoom&relative=1&step=500");
				break;
			case ZOOM_OUT:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "action=zoom&relative=1&step=-500");
				break;
			case GETPRESETS:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "query=presetposall");
				break;
			case GOTOPRESET:
				rval = new URLCommand("/cgi-bin/ptz.cgi", "gotoserverpresetname=${presetName}");
				break;
			case INFRARED_ON:
				// The IRLED.mode values used here are 1 for on, 0 for off and 2 for auto.
				rval = new URLCommand("/cgi-bin/camera.cgi", "action=setCameraSetting&IRLED.mode=1");
				break;
			case INFRARED_OFF:
				rval = new URLCommand("/cgi-bin/camera.cgi", "action=setCameraSetting&IRLED.mode=0");
				break;
			case INFRARED_AUTO:
				rval = new URLCommand("/cgi-bin/camera.cgi", "action=setCameraSetting&IRLED.mode=2");
				break;
			case FLIP_ON:
				rval = new URLCommand("/cgi-bin/camera.cgi", "action=setCameraSetting&flipEnabled=1");
				break;
			case FLIP_OFF:
				rval = new URLCommand("/cgi-bin/camera.cgi", "action=setCameraSetting&flipEnabled=0");
				break;
			case MIRROR_ON:
				rval = new URLCommand("/cgi-bin/camera.cgi", "action=setCameraSetting&mirrorEnabled=1");
				break;
			case MIRROR_OFF:
				rval = new URLCommand("/cgi-bin/camera.cgi", "action=setCameraSetting&mirrorEnabled=0");
				break;
			case REBOOT:
			default:
				break;
		}

		return rval;
	}

	@Override
	public void parsePresets(String result) {
		// count is both the index of the next expected line and the preset number, so only lines
		// presetposno0, presetposno1 and so on, in unbroken order, are taken. For example,
		// presetposno0=Door followed by presetposno1=Gate gives Door as 0 and Gate as 1, while a
		// presetposno1 line that comes first is skipped.
		int count = 0;
		// Old presets are dropped first, so a reply with no matching line leaves the list empty; a
		// null result throws NullPointerException at the split.
		ptzPresets.clear();

		//format is presetposno<index>=name
		String[] lines = result.split("\n");
		for(String str : lines) {
			String desiredName = "presetposno" + count;
			// A name that contains = splits into more than two parts, and that line is ignored.
			String[] split = str.split("=");
			if(split != null && split.length == 2 && split[0].equalsIgnoreCase(desiredName)) {
				String presetName = split[1];
				PTZPreset newPreset = new PTZPreset(presetName, count);
				ptzPresets.add(newPreset);
				++count;
			}
		}
	}
}
