/*
 * Camera profile for a family of network camera models driven through HTTP CGI paths. It lists the
 * models it covers, builds capability, MJPEG, snapshot and pan/tilt/zoom/preset URLs, and marks
 * four models as JPEG-only so that no MJPEG URL is offered for them. Both constructors call init,
 * which supplies a default make and model when none is set, passes the model through setModel to
 * compute the JPEG-only flag, and attaches a multipart audio streamer. URL templates are expanded
 * by the inherited getTokenizedString, which fills placeholders such as cameranumber and
 * presetnumber.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.MultipartAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Panasonic_iPro1 extends IPCamera implements PTZDriver {
	/**
	 * Written only by setModel and read only by getMjpegURL; it stays false until init runs
	 * setModel.
	 */
	private boolean isJPEGOnly = false;
	
	/**
	 * Builds a new list on every call, so callers may change it freely; order matters because init
	 * takes entry 0 (WV-NS32x) as the default device.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> result = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.PANASONIC.toString();
		
		result.add( new CameraDevice(make, "WV-NS32x") );
		result.add( new CameraDevice(make, "WV-NW47x") );
		result.add( new CameraDevice(make, "WV-NP472") );
		result.add( new CameraDevice(make, "WV-NM100") );
		result.add( new CameraDevice(make, "WV-NP244") );
		result.add( new CameraDevice(make, "WV-NF284") );
		result.add( new CameraDevice(make, "WV-NW484") );
		result.add( new CameraDevice(make, "WV-NS202") );
		result.add( new CameraDevice(make, "WV-NS954") );
		result.add( new CameraDevice(make, "WV-NW964") );
		result.add( new CameraDevice(make, "WV-NF302") );
		result.add( new CameraDevice(make, "WV-NP304") );
		result.add( new CameraDevice(make, "WJ-NT304") );
		result.add( new CameraDevice(make, "WJ-NT314") );
		result.add( new CameraDevice(make, "WV-NP502") );
		result.add( new CameraDevice(make, "WV-NW502") );
		result.add( new CameraDevice(make, "WV-SP509") );
		result.add( new CameraDevice(make, "WV-SW559") );
		result.add( new CameraDevice(make, "DG-SP509") );
		result.add( new CameraDevice(make, "DG-SW559") );
		result.add( new CameraDevice(make, "WV-SP508") );
		result.add( new CameraDevice(make, "WV-SW558") );
		result.add( new CameraDevice(make, "WV-SF549") );
		result.add( new CameraDevice(make, "WV-SF539" ) );
		result.add( new CameraDevice(make, "DG-SF549") );
		result.add( new CameraDevice(make, "WV-SF548") );
		result.add( new CameraDevice(make, "WV-SF538") );
		result.add( new CameraDevice(make, "WV-WS158") );
		result.add( new CameraDevice(make, "WV-SF138") );
		result.add( new CameraDevice(make, "WJ-GXE500") );
		result.add( new CameraDevice(make, "DG-GXE500") );
		result.add( new CameraDevice(make, "WV-SP306") );
		result.add( new CameraDevice(make, "WV-SP305") );
		result.add( new CameraDevice(make, "WV-SP302") );
		result.add( new CameraDevice(make, "WV-SF336") );
		result.add( new CameraDevice(make, "WV-SF335") );
		result.add( new CameraDevice(make, "WV-SF332") );
		result.add( new CameraDevice(make, "DG-SP305") );
		result.add( new CameraDevice(make, "DG-SF335") );
		result.add( new CameraDevice(make, "WV-SF346") );
		result.add( new CameraDevice(make, "WV-SF342") );
		result.add( new CameraDevice(make, "DG-SP304V") );
		result.add( new CameraDevice(make, "DG-SF334") );
		result.add( new CameraDevice(make, "WV-SP105") );
		result.add( new CameraDevice(make, "WV-SP102") );
		result.add( new CameraDevice(make, "DG-SP102") );
		result.add( new CameraDevice(make, "WV-SW395") );
		result.add( new CameraDevice(make, "DG-SW395") );
		result.add( new CameraDevice(make, "WV-SW395A") );
		result.add( new CameraDevice(make, "DG-SW395A") );
		result.add( new CameraDevice(make, "WV-SC384") );
		result.add( new CameraDevice(make, "BB-SC384") );
		result.add( new CameraDevice(make, "WV-SW355") );
		result.add( new CameraDevice(make, "WV-SW352") );
		result.add( new CameraDevice(make, "DG-SW355") );
		result.add( new CameraDevice(make, "WV-SW316L") );
		result.add( new CameraDevice(make, "WV-SW316") );
		result.add( new CameraDevice(make, "DG-SW316L") );
		result.add( new CameraDevice(make, "DG-SW316") );
		result.add( new CameraDevice(make, "WV-SW314") );
		result.add( new CameraDevice(make, "DG-SW314") );
		result.add( new CameraDevice(make, "WV-SW155") );
		result.add( new CameraDevice(make, "WV-SW152") );
		result.add( new CameraDevice(make, "DG-SW155") );
		result.add( new CameraDevice(make, "DG-SW152") );
		result.add( new CameraDevice(make, "WV-SF135") );
		result.add( new CameraDevice(make, "WV-SF132") );
		result.add( new CameraDevice(make, "DG-SF135") );
		result.add( new CameraDevice(make, "WV-SW396") );
		result.add( new CameraDevice(make, "WV-SC386") );
		result.add( new CameraDevice(make, "DG-SW396") );
		result.add( new CameraDevice(make, "DG-SC386") );
		result.add( new CameraDevice(make, "WV-SW396A") );
		result.add( new CameraDevice(make, "DG-SW396A") );
		result.add( new CameraDevice(make, "WV-SW598") );
		result.add( new CameraDevice(make, "WV-SW598J") );
		result.add( new CameraDevice(make, "WV-SC588") );
		result.add( new CameraDevice(make, "WV-SW175") );
		result.add( new CameraDevice(make, "WV-SW174W") );
		result.add( new CameraDevice(make, "WV-SW172") );
		result.add( new CameraDevice(make, "WV-ST165") );
		result.add( new CameraDevice(make, "WV-ST162") );
		result.add( new CameraDevice(make, "BB-SW175") );
		result.add( new CameraDevice(make, "BB-SW174W") );
		result.add( new CameraDevice(make, "BB-SW172") );
		result.add( new CameraDevice(make, "BB-ST165") );
		result.add( new CameraDevice(make, "WV-SW458") );
		result.add( new CameraDevice(make, "WV-SW458M"));
		result.add( new CameraDevice(make, "WV-SF438"));
		result.add( new CameraDevice(make, "DG-SW458") );
		result.add( new CameraDevice(make, "DG-SW458M"));
		result.add( new CameraDevice(make, "DG-SF438"));
		result.add( new CameraDevice(make, "WV-SF448") );
		result.add( new CameraDevice(make, "BL-VT164") );
		result.add( new CameraDevice(make, "BL-VT164W") );
		result.add( new CameraDevice(make, "BL-VP104") );
		result.add( new CameraDevice(make, "BL-VP104W") );
		result.add( new CameraDevice(make, "BL-VP101"));
		result.add( new CameraDevice(make, "BB-HCM715") );
		result.add( new CameraDevice(make, "BB-HCM735") );
		result.add( new CameraDevice(make, "BB-HCM705") );
		result.add( new CameraDevice(make, "BB-HCM701") );
		
		return result;
	}
	
	public Panasonic_iPro1() {
		super();
		// Runs after the base constructor, so only a make still null at this point gets replaced
		// by the default device.
		init();
	}

	public Panasonic_iPro1(JSONObject json) {
		super(json);
		// As above; if the JSON-based base constructor leaves make set, that make and model are
		// kept and only the JPEG-only flag is recomputed.
		init();
	}

	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> result = new ArrayList<String>();
		result.add("320x240");
		result.add("640x480");
		return result;
	}

	@Override
	public URLCommand getCameraInfoURL() {
		return new URLCommand("/cgi-bin/get_capability");
	}

	@Override
	public URLCommand getMjpegURL() {
		// JPEG-only models get null instead of a stream URL. For example, a default-constructed
		// instance takes model WV-NS32x, which is one of the four JPEG-only models, so this
		// returns null.
		if (isJPEGOnly)				return null;
		// The channel comes from the cameranumber placeholder; the other query values are the same
		// for every camera.
		String result = getTokenizedString("${prefix}/cgi-bin/jpeg?connect=start&vmdinfo=none&UID=7777&ch=${cameranumber}");
		return new URLCommand(result);
	}

	@Override
	public URLCommand getPTZCommand(PTZ move) {
		URLCommand result = null;
		String cmd = null;
		switch (move) {
		case MOVE_STOP:
			// Stop switches atmode off, the same parameter LEFTRIGHT sets to atpan, so it also
			// ends an auto-pan started that way.
			cmd = "/cgi-bin/camctrl?atmode=off&ch=${cameranumber}";
			break;
		case MOVE_LEFT:
			cmd = "/cgi-bin/camctrl?PAN=-1&TILT=0&ch=${cameranumber}";
			break;
		case MOVE_RIGHT:
			cmd = "/cgi-bin/camctrl?PAN=1&TILT=0&ch=${cameranumber}";
			break;
		case MOVE_UP:
			cmd = "/cgi-bin/camctrl?TILT=-1&PAN=0&ch=${cameranumber}";
			break;
		case MOVE_DOWN:
			cmd = "/cgi-bin/camctrl?TILT=1&PAN=0&ch=${cameranumber}";
			break;
		case MOVE_UPLEFT:
			cmd = "/cgi-bin/camctrl?TILT=-1&PAN=-1&ch=${cameranumber}";
			break;
		case MOVE_UPRIGHT:
			cmd = "/cgi-bin/camctrl?TILT=-1&PAN=1&ch=${cameranumber}";
			break;
		case MOVE_DOWNLEFT:
			cmd = "/cgi-bin/camctrl?TILT=1&PAN=-1&ch=${cameranumber}";
			break;
		case MOVE_DOWNRIGHT:
			cmd = "/cgi-bin/camctrl?TILT=1&PAN=1&ch=${cameranumber}";
			break;
		case MOVE_HOME:
			// Home is preset 0, below numberedPresetMin of 1, so it is reached only through this
			// case and never as a numbered preset.
			cmd = "/cgi-bin/camctrl?PRESET=0&ch=${cameranumber}";
			break;
		case ZOOM_IN:
			// Zoom goes through directctrl rather than camctrl, stepping by 3 in either direction.
			cmd = "/cgi-bin/directctrl?ZOOM=3&ch=${cameranumber}";
			break;
		case ZOOM_OUT:
			cmd = "/cgi-bin/directctrl?ZOOM=-3&ch=${cameranumber}";
			break;
		case LEFTRIGHT:
			cmd = "/cgi-bin/camctrl?atmode=atpan&ch=${cameranumber}";
			break;
		case GOTOPRESET:
			// presetnumber is filled by getTokenizedString, so the preset number must be set
			// before this call; valid numbers run from 1 to 64.
			cmd = "/cgi-bin/camctrl?PRESET=${presetnumber}&ch=${cameranumber}";
			break;
		case ASSIGNPRESET:
			// assigning presets is not supported
			break;
		default:
			break;
		}

		// Placeholders are expanded only when a command was chosen; unsupported moves skip this
		// and return null.
		if (cmd != null)		result = new URLCommand(getTokenizedString(cmd));
		return result;
	}

	@Override
	public URLCommand getSnapshotURL() {
		// Unlike the MJPEG URL, this has no JPEG-only check, so it serves every model.
		String result = getTokenizedString("${prefix}/cgi-bin/camera");
		return new URLCommand(result);
	}

	@Override
	public boolean hasNumberedPresets() {	return true;	}

	@Override
	protected void init() {
		// Both make and model are replaced together, so a model set without a make is overwritten
		// by the default.
		if (make == null) {
			CameraDevice device = getSupportedDevices().get(0);		/* assumes there's at least one device */
			make = device.getMake();
			model = device.getModel();
		}
		// Sets the JPEG-only flag for the model kept or taken above.
		setModel(model);
		// A new streamer bound to this camera is created on each init call.
		setAudioStreamer(new MultipartAudioStreamer(this));
	}

	@Override
	public boolean isMultiChannel() {	return true;	}
	
	/**
	 * Together with numberedPresetMin this gives presets 1 to 64.
	 */
	@Override
	public int numberedPresetMax() {	return 64;	}

	@Override
	public int numberedPresetMin() {	return 1;	}

	@Override
	public void setModel(String model) {
		// The base setter runs first, so base state holds the new model before the flag is
		// derived.
		super.setModel(model);
		// The whole string must match, ignoring case: "wv-np472" sets the flag, while "WV-NP472A"
		// clears it.
		if (model.equalsIgnoreCase("WV-NS32x") || model.equalsIgnoreCase("WV-NW47x") || model.equalsIgnoreCase("WV-NP472") || model.equalsIgnoreCase("WV-NM100")) {
			isJPEGOnly = true;
		} else {
			isJPEGOnly = false;
		}
	}
}
