/*
 * Profile for Dannovo, Kaicong SIP28x and Wansview NC51x cameras that need only a default
 * make/model and a snapshot path of their own. It has no camera-info request, and everything not
 * overridden here comes from IPCamera.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.cameraprofiles.IPCameraFactory.Make;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class WansviewQ extends IPCamera implements PTZDriver{

	public WansviewQ() {
		super();
		init();
	}

	public WansviewQ(JSONObject jo) {
		super(jo);
		init();
	}

	/**
	 * The first entry, Dannovo "DN-J05N", is the fallback that init() uses.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> cameras = new ArrayList<CameraDevice>();
		String make = Make.DANNOVO.toString();
		cameras.add(new CameraDevice(make,"DN-J05N"));
		cameras.add(new CameraDevice(make,"DN-J12N"));
		make = Make.KAICONG.toString();
		cameras.add(new CameraDevice(make,"SIP282"));
		cameras.add(new CameraDevice(make,"SIP285"));
		cameras.add(new CameraDevice(make,"SIP286"));
		cameras.add(new CameraDevice(make,"SIP287"));
		cameras.add(new CameraDevice(make,"SIP288"));
		cameras.add(new CameraDevice(make,"SIP289"));
		cameras.add(new CameraDevice(make,"SIP290"));
		make = Make.WANSVIEW.toString();
		cameras.add(new CameraDevice(make,"NC510"));
		cameras.add(new CameraDevice(make,"NC512"));
		return cameras;
	}	
	
	@Override
	protected void init() {
		// Leaves make and model from JSON untouched; only a camera with no make gets the default
		// device.
		if (make == null) {
			CameraDevice cd = getSupportedDevices().get(0);
			make = cd.getMake();
			model = cd.getModel();
		}
	}


	@Override
	public URLCommand getCameraInfoURL() {
		// Returns null, so these models have no camera-info request.
		return null;
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(this.getTokenizedString("${prefix}/image"));
	}


}
