/*
 * Describes Canon VB-series cameras as a multi-channel profile reached through the -wvhttp-01-
 * HTTP paths, with make and model defaulting to the first listed device when none is set. The
 * snapshot and MJPEG URLs select a channel through ${cameranumber}, which getTokenizedString
 * expands along with ${prefix}.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Canon extends IPCamera implements PTZDriver {
	@SuppressWarnings("unused")
	private String connectionID = null;

	public Canon() {
		super.init();
		init();
	}
	public Canon(JSONObject jo) {
		super(jo);
		init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> rval = new ArrayList<>();
		String make = IPCameraFactory.Make.CANON.toString();
		rval.add(new CameraDevice(make, "VB-C Series"));
		rval.add(new CameraDevice(make, "VB-C4R"));
		rval.add(new CameraDevice(make, "VB101"));
		rval.add(new CameraDevice(make, "VB150"));

		return rval;
	}

	@Override
	public void init() {
		if(make == null) {
			CameraDevice cam = getSupportedDevices().get(0);
			make = cam.getMake();
			model = cam.getModel();
		}
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// Returned as a bare path without ${prefix}, so it is not run through token expansion.
		return new URLCommand("/-wvhttp-01-/GetCameraInfo");
	}

	@Override
	public URLCommand getMjpegURL() {
		// The stream reuses the single-frame GetOneShot call, and frame_count=no_limit asks for
		// frames without end instead of one image.
		return new URLCommand(getTokenizedString("${prefix}/-wvhttp-01-/GetOneShot?frame_count=no_limit&camera=${cameranumber}"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/-wvhttp-01-/GetOneShot?camera=${cameranumber}"));
	}

	@Override
	public boolean isMultiChannel() {
		return true;
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		String urlStr = null;
		return urlStr != null ? new URLCommand(getTokenizedString(urlStr)) : null;
	}
}
