/*
 * Describes a camera profile for the Compro and Aperhome models in getSupportedDevices, mapping
 * PTZ, stream and device-control requests onto fixed HTTP paths. Constructors set make and model
 * through init. The stream URLs go through getTokenizedString with a ${prefix} placeholder, and
 * getPTZCommand returns null for unmapped PTZ values. GETPRESETS yields the camera's preset query
 * path, and parsePresets turns preset text into entries of the inherited ptzPresets list,
 * replacing whatever it held before.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Compro extends IPCamera implements PTZDriver {

	/**
	 * Runs the superclass init before this class's init, which then sets make and model only if
	 * they are still null.
	 */
	public Compro() {
		super.init();
		init();
	}
	public Compro(JSONObject cameraJSONData) {
		super(cameraJSONData);
		init();
	}
	/**
	 * Builds a fresh list per call. IP60, IP70 and IP540 appear under both makes, and entry 0
	 * (COMPRO CS80) is the default used by init.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		
		String make = IPCameraFactory.Make.COMPRO.toString();
		supportedDevices.add(new CameraDevice(make, "CS80"));
		supportedDevices.add(new CameraDevice(make, "CS80W"));
		supportedDevices.add(new CameraDevice(make, "IP55"));
		supportedDevices.add(new CameraDevice(make, "IP60"));
		supportedDevices.add(new CameraDevice(make, "IP70"));
		supportedDevices.add(new CameraDevice(make, "IP530"));
		supportedDevices.add(new CameraDevice(make, "IP540"));
		supportedDevices.add(new CameraDevice(make, "IP550"));
		supportedDevices.add(new CameraDevice(make, "IP570"));
		supportedDevices.add(new CameraDevice(make, "NC150"));
		supportedDevices.add(new CameraDevice(make, "NC240"));
		
		make = IPCameraFactory.Make.APERHOME.toString();
		supportedDevices.add(new CameraDevice(make, "IP60"));
		supportedDevices.add(new CameraDevice(make, "IP70"));
		supportedDevices.add(new CameraDevice(make, "IP540"));
		return supportedDevices;
	}
	@Override
	public void init() {
		if (make == null) {
			CameraDevice defaultDevice = getSupportedDevices().get(0);
			make = defaultDevice.getMake();
			model = defaultDevice.getModel();
		}
	}
	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/snapshot.jpg"));
	}
	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/mjpeg.cgi"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		// Stays null for PTZ values with no case, and that null is what the method returns for
		// them.
		URLCommand urlCommand = null;
		switch(cmd) {
		// These paths are wrapped directly, not through getTokenizedString, so text such as
		// ${presetnumber} in GOTOPRESET reaches the URLCommand as written.
		case MOVE_LEFT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=left"); break;
		case MOVE_RIGHT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=right"); break;
		case MOVE_UP: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=up"); break;
		case MOVE_DOWN: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=down"); break;
		case MOVE_UPLEFT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=leftup"); break;
		case MOVE_UPRIGHT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=rightup"); break;
		case MOVE_DOWNLEFT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=leftdown"); break;
		case MOVE_DOWNRIGHT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=rightdown"); break;
		case MOVE_HOME: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=home"); break;
		case ZOOM_IN: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=rZoomIn"); break;
		case ZOOM_OUT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=rZoomOut"); break;

		case LEFTRIGHT: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?move=patrol"); break;
		case GETPRESETS: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?query=presetposall"); break;
		case GOTOPRESET: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?gotoPresetPoint=${presetnumber}"); break;

		case INFRARED_ON: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?IR=on"); break;
		case INFRARED_OFF: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?IR=off"); break;

		case FLIP_ON: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?imagerotation=180"); break;
		case FLIP_OFF: urlCommand = new URLCommand("/cgi-bin/view/cammove.cgi?imagerotation=0"); break;

		case REBOOT: urlCommand = new URLCommand("/cgi-bin/admin/param.cgi?Action=Update&Group=Reset"); break;

		case RELAY_ON: urlCommand = new URLCommand("/cgi-bin/admin/param2.cgi?Action=Update&Group=IO&Trigger=Enable"); break;
		case RELAY_OFF: urlCommand = new URLCommand("/cgi-bin/admin/param2.cgi?Action=Update&Group=IO&Trigger=Disable"); break;

		default: break;
		}
		return urlCommand;
	}
	@Override
	public ArrayList<String> getAvailableResolutions() {
		// A new two-entry list is built on each call, so changes made by a caller do not affect
		// later calls.
		ArrayList<String> resolutions = new ArrayList<String>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}

	// Reads lines of the form presetposnoN=name, taking presets in consecutive order from 1.
	@Override
	public void parsePresets(String presets) {
		// Preset numbers start at 1 and advance only on a match, so the next accepted line must
		// carry the next number. For the lines presetposno1=Door, presetposno2=Gate and
		// presetposno4=Yard, Door becomes 1 and Gate becomes 2. The last line is skipped because
		// presetposno3 is expected.
		int presetNumber = 1;
		// Clearing first means each call replaces the earlier presets. A null argument throws at
		// the split below, after the list has already been emptied.
		ptzPresets.clear();
		String[] lines = presets.split("\n");
		for (String line : lines) {
			String desiredName = "presetposno" + presetNumber;
			// Requiring exactly two parts rejects lines without '=' and lines whose key or name
			// holds another '='. The key comparison ignores case.
			String[] props = line.split("=");
			if (props != null && props.length == 2 && props[0].equalsIgnoreCase(desiredName) == true) {
				String value = props[1];
				PTZPreset newPreset = new PTZPreset(value, presetNumber);
				ptzPresets.add(newPreset);
				presetNumber++;
			}
		}
	}
}
