/*
 * Maps Panasonic network cameras to their fixed relative HTTP paths for info, MJPEG, snapshots,
 * PTZ, reboot and two backlight switches. init fills in the default make and model, then attaches
 * a multipart audio streamer that takes this camera as its source. getPTZCommand turns each
 * supported PTZ value into a request path and returns null for the rest. Preset moves use a
 * ${presetnumber} placeholder within the range given by numberedPresetMin and numberedPresetMax.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.MultipartAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Panasonic1 extends IPCamera implements PTZDriver {

	public Panasonic1()
	{
		super();
		this.init();
	}

	public Panasonic1(JSONObject jobj)
	{
		super(jobj);
		this.init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		// Every entry shares this make; the first, BB-HCM Series, becomes the default model in
		// init.
		String make = IPCameraFactory.Make.PANASONIC.toString();
		supportedDevices.add(new CameraDevice(make,"BB-HCM Series"));
		supportedDevices.add(new CameraDevice(make,"KX-HCM Series"));
		supportedDevices.add(new CameraDevice(make,"BL-C10A"));
		supportedDevices.add(new CameraDevice(make,"BL-C20A"));
		supportedDevices.add(new CameraDevice(make,"BL-C30A"));
		supportedDevices.add(new CameraDevice(make,"BL-C111A"));
		supportedDevices.add(new CameraDevice(make,"BL-C131A"));
		return supportedDevices;
	}

	@Override
	protected void init()
	{
		if (this.make==null) {
			/* Set this cameras default values */
			CameraDevice device = Panasonic1.getSupportedDevices().get(0);
			this.make = device.getMake();
			this.model = device.getModel();
		}
		// Each init call creates a new streamer bound to this instance.
		this.setAudioStreamer(new MultipartAudioStreamer(this));
	}

	/* 
	 * IP Camera Implementation 
	 */

	@Override
	public URLCommand getCameraInfoURL()
	{
		// This path is returned as is, with no token substitution.
		return new URLCommand("/Get?Func=Model&Kind=1&FuncMode=1");
	}

	@Override
	public URLCommand getMjpegURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/nphMotionJpeg?Quality=Motion"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/SnapShotJPEG?Quality=Clarity"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd)
	{
		URLCommand command = null;

		switch (cmd)
		{
		case MOVE_UP:
			command = new URLCommand("/nphControlCamera?Direction=TiltUp");
			break;
		case MOVE_DOWN:
			command = new URLCommand("/nphControlCamera?Direction=TiltDown");
			break;
		case MOVE_LEFT:
			command = new URLCommand("/nphControlCamera?Direction=PanLeft");
			break;
		case MOVE_RIGHT:
			command = new URLCommand("/nphControlCamera?Direction=PanRight");
			break;
		// These map to the camera's own automatic sweep modes rather than to a single step.
		case LEFTRIGHT:
			command = new URLCommand("/nphControlCamera?Direction=PanScan");
			break;	
		case UPDOWN:
			command = new URLCommand("/nphControlCamera?Direction=TiltScan");
			break;	
		case ZOOM_IN:
			command = new URLCommand("/nphControlCamera?Direction=ZoomTele");
			break;
		case ZOOM_OUT:
			command = new URLCommand("/nphControlCamera?Direction=ZoomWide");
			break;
		case MOVE_HOME:
			command = new URLCommand("/nphControlCamera?Direction=HomePosition");
			break;
		case GOTOPRESET:
			// ${presetnumber} is left in the URL for later substitution; valid values run from 1
			// to 20 according to the preset bounds below.
			command = new URLCommand("/nphControlCamera?Direction=Preset&PresetOperation=Move&Data=${presetnumber}&Sync=1");
			break;
		case REBOOT:
			// Sent like a PTZ command, this restarts the camera.
			command = new URLCommand("/Set?Func=Restart&Kind=1&Data=OK");
			break;

		// These commands have no Panasonic path here, so callers receive null for them.
		case MOVE_DOWNLEFT:
		case MOVE_DOWNRIGHT:
		case MOVE_UPLEFT:
		case MOVE_UPRIGHT:
		case MOVE_STOP:
		case INFRARED_ON:
		case INFRARED_OFF:
		case INFRARED_AUTO:
		case FLIP_ON:
		case FLIP_OFF:
		case MIRROR_ON:
		case MIRROR_OFF:
		case ASSIGNPRESET:
		case ZOOM_STOP:
			command = null;
			break;
		}

		return command;
	}

	@Override
	public int numberedPresetMin() {
		return 1;
	}

	@Override
	public int numberedPresetMax() {
		return 20;
	}

	@Override
	public boolean hasNumberedPresets() {
		return true;
	}

	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> resolutions = new ArrayList<String>();

		resolutions.add("320x240");
		resolutions.add("640x480");

		return resolutions;
	}

	@Override
	public HashMap<String, URLCommand> getCustomCommands()
	{
		// A new map is built on each call; because it is a HashMap, the two entries come back in
		// no fixed order.
		HashMap<String, URLCommand> cmds = new HashMap<String, URLCommand>();

		cmds.put("Backlight On", new URLCommand("/nphControlCamera?Direction=BacklightOn"));
		cmds.put("Backlight Off", new URLCommand("/nphControlCamera?Direction=BacklightOff"));

		return cmds;
	}
}
