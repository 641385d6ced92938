/*
 * Describes one URL profile shared by several makes (YCAM, WIFIBABY, SHARX, SPYONABIRD, VUEEYE and
 * LTS), whose listed models all use the same stream, snapshot and status paths. If make is still
 * null after construction, init fills make and model from the first device, YCAM "Cube". Of the
 * PTZ commands, only flip and mirror give a URL. Each builds one setVideoFlip request that sets
 * both axes, taking the axis it leaves alone from isVideoFlipped or isVideoMirrored.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Ycam extends IPCamera implements PTZDriver {

	public Ycam() {
		init();
	}

	public Ycam(JSONObject json) {
		super(json);
		init();
	}

	/**
	 * The order matters, because init takes index 0 as the default when no make is set.
	 */
	static public ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YCAM.toString(), "Cube"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YCAM.toString(), "Cube HD"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YCAM.toString(), "Black"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YCAM.toString(), "White"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YCAM.toString(), "Knight"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YCAM.toString(), "Bullet"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YCAM.toString(), "Bullet HD"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.WIFIBABY.toString(), "WFBYMK4-N"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.SHARX.toString(), "SCNC2606"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.SHARX.toString(), "SCNC2607"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.SHARX.toString(), "SCNC2700"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.SHARX.toString(), "SCNC3605"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.SHARX.toString(), "SCNC3606"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.SPYONABIRD.toString(), "GENERIC"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.VUEEYE.toString(), "GENERIC"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.LTS.toString(), "LTCIP830MV-B"));
		return supportedDevices;
	}

	@Override
	protected void init() {
		// A profile with no make, such as one from the no-argument constructor, becomes YCAM
		// "Cube".
		if (make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// Unlike the stream and snapshot paths, this path is not run through getTokenizedString,
		// so no ${prefix} is added in front of it.
		return new URLCommand("/form/getSysStatus");
	}

	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/stream.jpg"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/snapshot.cgi"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		URLCommand command = null;
		switch (cmd) {

		case FLIP_ON:
			// Each request carries both FLIPV and FLIPH, so the axis not being changed is filled
			// from the current state. For example, FLIP_ON while mirrored sends FLIPV=1&FLIPH=1,
			// and while not mirrored it sends FLIPV=1&FLIPH=0.
			command = new URLCommand("/form/setVideoFlip?FLIPV=1&FLIPH=" + (isVideoMirrored() ? "1" : "0"));
			break;
		case FLIP_OFF:
			command = new URLCommand("/form/setVideoFlip?FLIPV=0&FLIPH=" + (isVideoMirrored() ? "1" : "0"));
			break;
		case MIRROR_ON:
			// Mirror commands do the same in reverse: they set FLIPH and copy FLIPV from
			// isVideoFlipped.
			command = new URLCommand("/form/setVideoFlip?FLIPH=1&FLIPV=" + (isVideoFlipped() ? "1" : "0"));
			break;
		case MIRROR_OFF:
			command = new URLCommand("/form/setVideoFlip?FLIPH=0&FLIPV=" + (isVideoFlipped() ? "1" : "0"));
			break;
		// Movement, zoom, preset, infrared and reboot commands all fall through here and return
		// null.
		default:
			break;
		}
		return command;
	}

	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> resolutions = new ArrayList<String>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}
}
