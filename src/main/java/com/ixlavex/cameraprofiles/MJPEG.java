/*
 * Profile for a camera reached by a plain stream URL rather than a known model. It reports itself
 * as URL-based and streams MJPEG from the tokenized ${prefix} alone. It offers two fixed
 * resolutions and supplies no camera-info or PTZ commands.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class MJPEG extends IPCamera implements PTZDriver {

	public MJPEG() {
		init();
	}

	public MJPEG(JSONObject jCamera) {
		super(jCamera);
		init();
	}
	
	@Override
	protected void init() {
		// When no make is set, it defaults to the URL make with model JPEG, the first supported
		// entry.
		if (make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
	}
	
	@Override
	public boolean isURLBased() {
		return true;
	}
	

	@SuppressWarnings("unchecked")
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supported = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.URL.toString();
		supported.add(new CameraDevice(make, "JPEG"));
		supported.add(new CameraDevice(make, "Motion JPEG"));
		return supported;
	}
	
	@Override
	public ArrayList<String> getAvailableResolutions() {
		// Builds a new list on each call, so a caller that changes it does not affect later calls.
		ArrayList<String> resolutions = new ArrayList<String>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// Returns null, so callers must handle a camera with no info command.
		return null;
	}
	
	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ direction) {
		// No case assigns ptzCommand, so every non-null direction returns null.
		URLCommand ptzCommand = null;
		switch (direction) {
		case MOVE_DOWN:
				break;
		case MOVE_LEFT:
			break;
		case MOVE_RIGHT:
			break;
		case MOVE_STOP:
			break;
		case MOVE_UP:
			break;
		case ZOOM_IN:
			break;
		case ZOOM_OUT:
			break;
		case LEFTRIGHT:
			break;
		case UPDOWN:
			break;
		}

		return ptzCommand;
	}
}
