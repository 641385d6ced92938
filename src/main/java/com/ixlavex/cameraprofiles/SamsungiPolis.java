/*
 * Describes how to reach a Samsung iPOLIS camera over HTTP: a static table of covered models,
 * default make and model, and the relative CGI paths for camera info, MJPEG stream, snapshot and
 * pan/tilt/zoom commands. Both constructors end in init, which fills make and model from the first
 * table entry only when make is still unset. Stream and snapshot paths go through
 * getTokenizedString because they carry the ${prefix} token, while info and PTZ paths are returned
 * as plain literals.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Profile for Samsung iPOLIS cameras.
 */
public class SamsungiPolis extends IPCamera implements PTZDriver {
	/**
	 * Constructs a new SamsungiPolis profile.
	 */
	public SamsungiPolis() {
		// init picks the default device because nothing has set make at this point.
		init();
	}
	
	/**
	 * Constructs a new SamsungiPolis profile with the specified JSON representation.
	 * @param json JSON representation of profile.
	 */
	public SamsungiPolis(JSONObject json) {
		// Runs before init, so a make restored from the JSON stops init from replacing make and
		// model.
		super(json);
		
		init();
	}
	
	/**
	 * Returns the list of supported devices for this profile.
	 * @return list of supported devices for this profile.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		// A new list is built on every call, so changing the returned list does not affect later
		// calls.
		ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		String make = IPCameraFactory.Make.SAMSUNG.toString();

		String[] models = {
				"SNB-1001",
				"SNB-2000",
				"SNB-3000",
				"SNB-3002",
				"SNB-5000",
				"SNB-5001",
				"SNB-6003",
				"SNB-6004",
				"SNB-7000",
				"SNB-7001",
				"SNO-1080R",
				"SNO-5080R",
				"SNO-6084R",
				"SNO-7080R",
				"SNO-7082R",
				"SNZ-5200",
				"SND-3080CF",
				"SND-3080F",
				"SND-3082",
				"SND-3082F",
				"SND-5011",
				"SND-5061",
				"SND-5080",
				"SND-5080F",
				"SND-6083",
				"SND-6084",
				"SND-6084R",
				"SND-7011",
				"SND-7061",
				"SND-7080",
				"SND-7080F",
				"SNV-1080",
				"SNV-1080R",
				"SNV-3080",
				"SNV-3082",
				"SNV-3120",
				"SNV-5010",
				"SNV-5080",
				"SNV-5080R",
				"SNV-6084R",
				"SNV-7080",
				"SNV-7080R",
				"SNP-3120",
				"SNP-3120V",
				"SNP-3120VH",
				"SNP-3301",
				"SNP-3301H",
				"SNP-3302",
				"SNP-3302H",
				"SNP-3370",
				"SNP-3370TH",
				"SNP-3371",
				"SNP-3371H",
				"SNP-3371TH",
				"SNP-3301",
				"SNP-3301H",
				"SNP-3302",
				"SNP-3302H",
				"SNP-3370",
				"SNP-3370TH",
				"SNP-3371",
				"SNP-3371H",
				"SNP-3371TH",
				"SNP-3430H,SNP-5200",
				"SNP-5200H",
				"SNP-5300",
				"SNP-5300H",
				"SNP-6200",
				"SNP-6200H",
				"SNP-6200RH",
				"SPE-100",
				"SPE-101",
				"SPE-1600R/400B",
				"SPE-400",
				"SRN-470D",
				"SRN-1670D",
				"SRN-3250",
				"NET-i ware",
				"SRN-6450",
				"SDE-3001",
				"SRD-470",
				"SRD-4001",
				"SRD-830",
				"SRD-840",
				"SRD-850",
				"SRD-870",
				"SRD-5001",
				"SRD-1610",
				"SRD-1630",
				"SRD-1640",
				"SRD-1650",
				"SRD-1670",
		};

		// One CameraDevice per array entry, in array order, so index 0 (SNB-1001) is the entry
		// init uses as the default.
		for (String model: models)
			supportedDevices.add(new CameraDevice(make, model));

		return supportedDevices;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void init() {
		// With make null, both fields become the SAMSUNG make and model SNB-1001; a non-null make
		// leaves model untouched too.
		if (make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			
			make = device.getMake();
			model = device.getModel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPropertiesLineSeparator() {
		// Properties in this camera's text replies are treated as '&'-separated, like a query
		// string.
		return "&";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getCameraInfoURL() {
		// Plain path with no ${prefix} token, unlike the stream and snapshot URLs below.
		return new URLCommand("/cgi-bin/about.cgi?msubmenu=capability&action=view");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/video.cgi?msubmenu=mjpg"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/video.cgi?msubmenu=jpg"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		// Stays null for any PTZ value without a case, such as a preset request, so callers must
		// handle a null command.
		URLCommand command = null;
		
		switch (cmd) {	
			case MOVE_STOP:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=stop");
				break;
			case MOVE_LEFT:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=left");
				break;
			case MOVE_RIGHT:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=right");
				break;
			case MOVE_UP:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=up");
				break;
			case MOVE_DOWN:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=down");
				break;
			case MOVE_UPLEFT:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=leftup");
				break;
			case MOVE_UPRIGHT:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=rightup");
				break;
			case MOVE_DOWNLEFT:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=leftdown");
				break;
			case MOVE_DOWNRIGHT:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&move=rightdown");
				break;
			case MOVE_HOME:
				// Home uses its own CGI with an action parameter rather than a move value on
				// ptz.cgi.
				command = new URLCommand("/cgi-bin/ptzhome.cgi?action=start");
				break;
			case ZOOM_IN:
				// Zoom uses the zoom parameter of the same ptz.cgi endpoint, with its own stop
				// value separate from move=stop.
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&zoom=in");
				break;
			case ZOOM_OUT:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&zoom=out");
				break;
			case ZOOM_STOP:
				command = new URLCommand("/cgi-bin/ptz.cgi?mode=ptz&zoom=stop");
				break;
			case REBOOT:
				command = new URLCommand("/cgi-bin/system.cgi?msubmenu=reset&action=reset&status=ok");
			default:
				break;
		}
		
		return command;
	}
}
