/*
 * Describes one camera family: it lists the makes and models it answers for, gives a new instance
 * the first of them as its default, and builds URL commands for camera info, JPEG snapshots and
 * pan, tilt and zoom moves. Only the snapshot template goes through the inherited
 * getTokenizedString before it is wrapped in a URLCommand; the info and PTZ commands are passed
 * exactly as written.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Lynstan1 extends IPCamera implements PTZDriver {

	public Lynstan1() {
		// Runs the inherited init before this class's own, so the default make and model below are
		// filled in only if make is still null after it.
		super.init();
		init();
	}

	public Lynstan1(JSONObject jCamera) {
		super(jCamera);
		init();
	}

	@Override
	public void init() {
		// A camera with no make yet gets entry 0 of getSupportedDevices as its default, which is
		// the AMOVISION AM-C736.
		if (make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supported = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.AMOVISION.toString();
		supported.add(new CameraDevice(make, "AM-C736"));
		supported.add(new CameraDevice(make, "AM-C754R"));
		supported.add(new CameraDevice(make, "AM-C755R2"));
		make = IPCameraFactory.Make.IPCAMCENTRAL.toString();
		supported.add(new CameraDevice(make, "IPCC-2001W"));
		supported.add(new CameraDevice(make, "IPCC-2011E"));
		supported.add(new CameraDevice(make, "IPCC-2011W"));
		make = IPCameraFactory.Make.IPS.toString();
		supported.add(new CameraDevice(make, "911"));
		supported.add(new CameraDevice(make, "912"));
		supported.add(new CameraDevice(make, "913V"));
		make = IPCameraFactory.Make.LYNSTAN.toString();
		supported.add(new CameraDevice(make, "LDVR-845HD1"));
		return supported;
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// The query goes in as a separate second argument, and the path is not tokenized here,
		// unlike the snapshot URL.
		return new URLCommand("${prefix}/cgi-bin/netinfo.cgi", "opType=get");
	}
	
	@Override
	public URLCommand getSnapshotURL() {
			return new URLCommand(getTokenizedString("${prefix}/cgi-bin/net_jpeg.cgi?ch=${cameranumberminusone}"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ direction) {
		// Every branch calls the same cmd.cgi with the same speed, address and data fields, and
		// only ptz_cmd changes. LEFTRIGHT reuses the MOVE_LEFT code 3, and UPDOWN reuses the
		// MOVE_UP code 1. A direction with no case returns null, and a null direction throws
		// NullPointerException at the switch.
		URLCommand ptzCommand = null;
		switch (direction) {
		case MOVE_DOWN:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=2&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case MOVE_LEFT:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=3&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case MOVE_RIGHT:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=4&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case MOVE_STOP:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=5&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case MOVE_UP:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=1&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case ZOOM_IN:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=11&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case ZOOM_OUT:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=10&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case LEFTRIGHT:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=3&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;
		case UPDOWN:
			ptzCommand = new URLCommand("/cgi-bin/cmd.cgi","opType=set&cmd=ptz&ptz_cmd=1&protocol=1&band=2400&speed=16&addr=1&data=11");
			break;

		}

		return ptzCommand;
	}
}
