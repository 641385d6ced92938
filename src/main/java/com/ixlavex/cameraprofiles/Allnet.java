/*
 * Serves two ALLNET models and supplies only a snapshot URL, through getTokenizedString.
 * getCameraInfoURL returns null, and init falls back to ALL2211 when make is still null after
 * construction.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Allnet extends IPCamera implements PTZDriver {

	public Allnet() {
		init();
	}
	
	public Allnet(JSONObject json) {
		super(json);
		init();
	}
	
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> list = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.ALLNET.toString();
		list.add(new CameraDevice(make, "ALL2211"));
		list.add(new CameraDevice(make, "ALL2240"));
		return list;
	}
	
	@Override
	protected void init() {
		if (make == null ) {
			CameraDevice cd = getSupportedDevices().get(0);
			make = cd.getMake();
			model = cd.getModel();
		}
	}
	
	@Override
	public URLCommand getCameraInfoURL() {
		// Returns null, so callers get no info URL for these models and must check for it.
		return null;
	}

	@Override
	public URLCommand getSnapshotURL() {
		// The snapshot comes from snapshot.cgi under the ${prefix} token.
		return new URLCommand(getTokenizedString("${prefix}/img/snapshot.cgi")); 
	}
}
