/*
 * Describes the Yawcam PC software as a camera with two listed models, JPEG snapshot and MJPEG
 * stream. The model text decides which of the two URL getters returns a URL, and the other returns
 * null. If make is still null after construction, init fills make and model from the first listed
 * device. The camera has one channel, two fixed resolutions and no PTZ support.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Yawcam extends IPCamera implements PTZDriver {

	public Yawcam() {
		init();
	}

	public Yawcam(JSONObject json) {
		super(json);
		init();
	}

	static public ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YAWCAM.toString(), "Yawcam JPEG - PC Software"));
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.YAWCAM.toString(), "Yawcam MJPEG - PC Software"));

		return supportedDevices;
	}

	/**
	 * If make is null, the first entry, "Yawcam JPEG - PC Software", is used, so a default-built
	 * profile gives a snapshot URL and getMjpegURL returns null.
	 */
	@Override
	protected void init() {
		if (make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
	}

	@Override
	public URLCommand getMjpegURL() {
		// Only a model beginning "Yawcam MJPEG" gives a stream URL, so each listed model gets
		// exactly one working URL getter and a null model gets neither.
		return (model != null && model.startsWith("Yawcam MJPEG")) ? new URLCommand(getTokenizedString("${prefix}/video.mjpg")) : null;
	}

	@Override
	public URLCommand getSnapshotURL() {
		return (model != null && model.startsWith("Yawcam JPEG")) ? new URLCommand(getTokenizedString("${prefix}/out.jpg")) : null;
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		// Yawcam offers no PTZ commands, so no command text is ever set
		URLCommand command = null;
		// commandText stays null on every branch, so the check below always fails and null is
		// returned for any PTZ value.
		String commandText = null;
		switch (cmd) {
		case MOVE_STOP:
			break;
		case MOVE_LEFT:
			break;
		case MOVE_RIGHT:
			break;
		case MOVE_UP:
			break;
		case MOVE_DOWN:
			break;
		case MOVE_UPLEFT:
			break;
		case MOVE_UPRIGHT:
			break;
		case MOVE_DOWNLEFT:
			break;
		case MOVE_DOWNRIGHT:
			break;
		case MOVE_HOME:
			break;
		case ZOOM_IN:
			break;
		case ZOOM_OUT:
			break;
		case ZOOM_STOP:
			break;
		case GOTOPRESET:
			break;
		case ASSIGNPRESET:
			break;
		case INFRARED_ON:
			break;
		case INFRARED_OFF:
			break;
		case INFRARED_AUTO:
			break;
		case FLIP_ON:
			break;
		case FLIP_OFF:
			break;
		case MIRROR_ON:
			break;
		case MIRROR_OFF:
			break;
		case REBOOT:
			break;
		default:
			break;
		}
		if (commandText != null)
			command = new URLCommand(getTokenizedString(commandText));
		return command;
	}

	@Override
	public boolean isMultiChannel() {
		return false;
	}

	@Override
	public ArrayList<String> getAvailableResolutions() {
		// A fresh list is built on each call, so callers may change it freely.
		ArrayList<String> resolutions = new ArrayList<String>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}

}
