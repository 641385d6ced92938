/*
 * Profile for MOBOTIX cameras under a single Generic model, which is also its default make and
 * model. It serves snapshots from record/current.jpg and MJPEG from faststream.jpg, both behind
 * the tokenized ${prefix}, and it has no PTZ support.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Mobotix extends IPCamera implements PTZDriver {

	public Mobotix() {
		init();
	}

	public Mobotix(JSONObject jCamera) {
		super(jCamera);
		init();
	}


	@Override
	protected void init() {
		if (make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supported = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.MOBOTIX.toString();
		supported.add(new CameraDevice(make, "Generic"));
		return supported;
	}
	@Override
	public URLCommand getCameraInfoURL() {
		// Unlike the stream and snapshot URLs, this path carries no ${prefix} token and is not
		// tokenized.
		return new URLCommand("/control/control?list&section=general");
	}
	
	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/faststream.jpg?stream=full"));
	}
	
	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/record/current.jpg"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ direction) {
		// The switch has no cases, so the result is always null; a null direction still throws
		// NullPointerException.
		URLCommand ptzCommand = null;
		switch (direction) {

		}

		return ptzCommand;
	}
}
