/*
 * Serves several makes whose cameras take XML and CGI endpoints with credentials in the query
 * string, following the same device-list and default-device pattern. init falls back to DERICAM
 * H502W when make is still null after construction. The getters build info, MJPEG, snapshot and
 * PTZ URLs through getTokenizedString. Every template sends the username and password twice, under
 * usr/pwd and under user/password. getPTZCommand covers movement, scan, flip, mirror, motion
 * detection and reboot, and returns null for any other PTZ value.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Ajax extends IPCamera implements PTZDriver {

	public Ajax() {
		super.init();
		init();
	}

	public Ajax(JSONObject json) {
		super(json);
		init();
	}

	/**
	 * Entry 0, DERICAM H502W, is the pair init copies when make is null.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> list = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.DERICAM.toString();
		list.add(new CameraDevice(make, "H502W")); 
		make = IPCameraFactory.Make.DIGITAL777.toString();
		list.add(new CameraDevice(make, "IP-302")); 
		list.add(new CameraDevice(make, "IP-402")); 
		make = IPCameraFactory.Make.ARMORVIEW.toString();
		list.add(new CameraDevice(make, "Outdoor IP Camera")); 
		make = IPCameraFactory.Make.DBPOWER.toString();
		list.add(new CameraDevice(make, "MJPEG IP Camera")); 
		make = IPCameraFactory.Make.MAYGION.toString();
		list.add(new CameraDevice(make, "IP Camera V3")); 
		return list;
	}
	
	@Override
	public void init() {
		if (make == null ) {
			CameraDevice cd = getSupportedDevices().get(0);
			make = cd.getMake();
			model = cd.getModel();
		}
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// The camera information comes from ptz.xml, with both credential pairs and no ${prefix}
		// token.
		return new URLCommand(getTokenizedString("/ptz.xml?usr=${username}&pwd=${password}&user=${username}&password=${password}"));
	}

	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/videostream.cgi?usr=${username}&pwd=${password}&user=${username}&password=${password}"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/snap.jpg?usr=${username}&pwd=${password}&user=${username}&password=${password}"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ ptzcmd) {
		String command = null;

		// A null ptzcmd throws NullPointerException. Zoom, home and preset values have no case and
		// end up as a null result.
		switch (ptzcmd) {
			// Stop is sent as dir=none on the same moveptz.xml endpoint as the moves.
			case MOVE_STOP: command="/moveptz.xml?dir=none&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			// Only the four single-direction moves add timeout=100; stop, leftright and updown
			// omit it.
			case MOVE_LEFT: command="/moveptz.xml?dir=left&timeout=100&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case MOVE_RIGHT: command="/moveptz.xml?dir=right&timeout=100&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case MOVE_UP: command="/moveptz.xml?dir=up&timeout=100&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case MOVE_DOWN: command="/moveptz.xml?dir=down&timeout=100&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case LEFTRIGHT: command="/moveptz.xml?dir=leftright&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case UPDOWN: command="/moveptz.xml?dir=updown&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			// FLIP uses vmirror and MIRROR uses hmirror on the same setvideomirror.xml endpoint,
			// with 1 for on and 0 for off.
			case FLIP_ON: command="/setvideomirror.xml?vmirror=1&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case FLIP_OFF: command="/setvideomirror.xml?vmirror=0&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case MIRROR_ON: command="/setvideomirror.xml?hmirror=1&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case MIRROR_OFF: command="/setvideomirror.xml?hmirror=0&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case MOTION_ON: command="/setmd.xml?Enable=1&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			case MOTION_OFF: command="/setmd.xml?Enable=0&user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			// REBOOT goes through the same command path as movement, so anything sending PTZ
			// commands can trigger it.
			case REBOOT: command="/reboot.xml?user=${username}&password=${password}&usr=${username}&pwd=${password}"; break;
			default: break;
		}
		return command!=null?new URLCommand(getTokenizedString(command)):null;
	}
}
