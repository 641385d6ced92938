/*
 * Describes Bosch MJPEG cameras as a multi-channel profile whose only URL is a snapshot. A null
 * make takes the single supported device, and getCameraInfoURL returns null, so no info request is
 * built.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Bosch extends IPCamera implements PTZDriver {
	public Bosch() {
		init();
	}
	public Bosch(JSONObject jo) {
		super(jo);
		init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> rval = new ArrayList<>();
		String make = IPCameraFactory.Make.BOSCH.toString();
		rval.add(new CameraDevice(make, "MJPEG cameras only"));

		return rval;
	}

	@Override
	protected void init() {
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
		return null;
	}

	@Override
	public URLCommand getSnapshotURL() {
		// The channel chosen through ${cameranumber} is sent as the JpegCam query value.
		return new URLCommand(getTokenizedString("${prefix}/snap.jpg?JpegCam=${cameranumber}"));
	}
}
