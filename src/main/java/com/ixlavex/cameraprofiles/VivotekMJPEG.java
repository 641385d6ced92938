/*
 * Builds the URL commands for a family of MJPEG network cameras: info, stream, snapshot, PTZ and
 * custom commands, with most paths expanded by getTokenizedString, which fills placeholders such
 * as ${prefix} and ${cameranumberminusone}. Both constructors call init, which picks a default
 * make and model when none is set and then registers the "jpegstream" setting that the stream and
 * snapshot builders read. parsePresets fills ptzPresets from the text returned for the GETPRESETS
 * command.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class VivotekMJPEG extends IPCamera implements PTZDriver {
	public VivotekMJPEG() {
		super();
		init();
	}
	
	
	public VivotekMJPEG(JSONObject json) {
		super(json);
		init();
	}

	
	/**
	 * A new list is built on each call, and init uses its first entry (Toshiba IK-WD01A) as the
	 * default device, so reordering the list changes that default.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.TOSHIBA.toString();
		supportedDevices.add(new CameraDevice(make, "IK-WD01A"));
		supportedDevices.add(new CameraDevice(make, "IK-WB16A"));
		
		make = IPCameraFactory.Make.VIVOTEK.toString();
		supportedDevices.add(new CameraDevice(make, "FD7132"));
		supportedDevices.add(new CameraDevice(make, "FD8136"));
		supportedDevices.add(new CameraDevice(make, "FE8171"));
		supportedDevices.add(new CameraDevice(make, "IP7133"));
		supportedDevices.add(new CameraDevice(make, "IP7134"));
		supportedDevices.add(new CameraDevice(make, "IP7142"));
		supportedDevices.add(new CameraDevice(make, "IP8331"));
		supportedDevices.add(new CameraDevice(make, "PZ7131"));
		supportedDevices.add(new CameraDevice(make, "IP8162"));
		supportedDevices.add(new CameraDevice(make, "IP8330"));
		supportedDevices.add(new CameraDevice(make, "IP8331"));
		supportedDevices.add(new CameraDevice(make, "IP8332"));
		supportedDevices.add(new CameraDevice(make, "IP8134"));
		supportedDevices.add(new CameraDevice(make, "PZ8111W"));
		supportedDevices.add(new CameraDevice(make, "PZ8121"));
		supportedDevices.add(new CameraDevice(make, "SD8121"));
		
		make = IPCameraFactory.Make.CISCO.toString();
		supportedDevices.add(new CameraDevice(make, "PVC300"));
		
		make = IPCameraFactory.Make.DLINK.toString();
		supportedDevices.add(new CameraDevice(make, "DCS-3110"));
		supportedDevices.add(new CameraDevice(make, "DCS-3415"));
		supportedDevices.add(new CameraDevice(make, "DCS-5220"));
		supportedDevices.add(new CameraDevice(make, "DCS-5610"));
		supportedDevices.add(new CameraDevice(make, "DCS-6111"));
		
		make = IPCameraFactory.Make.LEVELONE.toString();
		supportedDevices.add(new CameraDevice(make, "FCS-4020"));
		supportedDevices.add(new CameraDevice(make, "FCS-5011"));
		
		make = IPCameraFactory.Make.ABUS.toString();
		supportedDevices.add(new CameraDevice(make, "TV7230"));
		
		return supportedDevices;
	}

	
	@Override
	protected void init() {
		// The default device is applied only while make is still null; a make that is already set
		// is kept, with its model left as it is.
		if (make == null) {
			ArrayList<CameraDevice> deviceList = getSupportedDevices();
			CameraDevice device = deviceList.get(0);
			make = device.getMake();
			model = device.getModel();
		}
		
		// This runs on both paths, so the jpegstream setting exists before any stream or snapshot
		// URL is built.
		populateCustomData();
	}
	
	
	@Override
	public URLCommand getCameraInfoURL() {
		return new URLCommand(getTokenizedString("/cgi-bin/viewer/getparam.cgi"));
	}

	
	@Override
	public URLCommand getMjpegURL() {
		String command = "${prefix}/video.mjpg";
		if (command != null) {
			// A value of -1 yields no MJPEG URL at all. Values above 1 pick a numbered stream,
			// e.g. 3 gives "${prefix}/video3.mjpg", while 0 or 1 keep the plain video.mjpg path.
			int jpegstream = getCustomIntValue("jpegstream");
			if (jpegstream == -1) {
				return null;
			}
			if (jpegstream > 1) {
				command = "${prefix}/video" + Integer.toString(jpegstream) + ".mjpg";
			}
		}
		return new URLCommand(getTokenizedString(command));
	}
	
	
	@Override
	public URLCommand getSnapshotURL() {
		String command = "${prefix}/cgi-bin/viewer/video.jpg?channel=${cameranumberminusone}";
		int jpegstream = getCustomIntValue("jpegstream");
		// The stream id sent to the camera is zero-based, so jpegstream 2 appends "&streamid=1". A
		// value of 1 or less adds no streamid parameter.
		if (jpegstream > 1) {
			command += "&streamid=" + Integer.toString(jpegstream - 1);
		}
		return new URLCommand(getTokenizedString(command));
	}

	
	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		// Any PTZ value without a case keeps command null, and the method then returns null, so
		// callers must check the result.
		String command = null;
		switch (cmd) {
		case MOVE_STOP:
			command = "/cgi-bin/viewer/camctrl.cgi?auto=stop&channel=${cameranumberminusone}";
			break;
		case MOVE_LEFT:
			command = "/cgi-bin/viewer/camctrl.cgi?move=left&channel=${cameranumberminusone}";
			break;
		case MOVE_RIGHT:
			command = "/cgi-bin/viewer/camctrl.cgi?move=right&channel=${cameranumberminusone}";
			break;
		case MOVE_UP:
			command = "/cgi-bin/viewer/camctrl.cgi?move=up&channel=${cameranumberminusone}";
			break;
		case MOVE_DOWN:
			command = "/cgi-bin/viewer/camctrl.cgi?move=down&channel=${cameranumberminusone}";
			break;
		case MOVE_HOME:
			command = "/cgi-bin/viewer/camctrl.cgi?move=home&channel=${cameranumberminusone}";
			break;
		case ZOOM_IN:
			command = "/cgi-bin/viewer/camctrl.cgi?channel=${cameranumberminusone}&camId=1&zoom=tele";
			break;
		case ZOOM_OUT:
			command = "/cgi-bin/viewer/camctrl.cgi?channel=${cameranumberminusone}&camId=1&zoom=wide";
			break;
		case LEFTRIGHT:
			command = "/cgi-bin/viewer/camctrl.cgi?auto=pan&channel=${cameranumberminusone}";
			break;
		case UPDOWN:
			command = "/cgi-bin/viewer/camctrl.cgi?auto=patrol&channel=${cameranumberminusone}";
			break;
		case GETPRESETS:
			command = "/cgi-bin/viewer/getparam.cgi?camctrl_c${cameranumberminusone}_preset";
			break;
		case GOTOPRESET:
			// ${presetName} must be resolvable by getTokenizedString when this command is built,
			// or the recall target is not filled in.
			command = "/cgi-bin/viewer/recall.cgi?channel=${cameranumberminusone}&camid=1&recall=${presetName}";
			break;
		case FLIP_ON:
			command = "/cgi-bin/operator/setparam.cgi?videoin_c${cameranumberminusone}_flip=1";
			break;
		case FLIP_OFF:
			command = "/cgi-bin/operator/setparam.cgi?videoin_c${cameranumberminusone}_flip=0";
			break;
		case MIRROR_ON:
			command = "/cgi-bin/operator/setparam.cgi?videoin_c${cameranumberminusone}_mirror=1";
			break;
		case MIRROR_OFF:
			command = "/cgi-bin/operator/setparam.cgi?videoin_c${cameranumberminusone}_mirror=0";
			break;
		case MOTION_ON:
			command = "/cgi-bin/operator/setparam.cgi?motion_c${cameranumberminusone}_enable=1";
			break;
		case MOTION_OFF:
			command = "/cgi-bin/operator/setparam.cgi?motion_c${cameranumberminusone}_enable=0";
			break;
		case RELAY_ON:
			// The relay commands carry no channel placeholder, so they always address output do0,
			// whatever camera number is set.
			command = "/cgi-bin/dido/setdo.cgi?do0=1";
			break;
		case RELAY_OFF:
			command = "/cgi-bin/dido/setdo.cgi?do0=0";
			break;
		default:
			break;
		}
		return command != null? new URLCommand(getTokenizedString(command)) : null;
	}

	
	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> resolutions = new ArrayList<String>();
		// The list is fixed and does not depend on the model or the selected stream.
		resolutions.add("320x240");  
		resolutions.add("640x480");
		return resolutions;
	}

	
	@Override
	public void populateCustomData() {
		// The default is stored as the string "1" with type "int", which getCustomIntValue later
		// reads back as a number.
		addCustomDataIfMissing("jpegstream", "JPEG Stream #", Integer.toString(1), "int");
	}
	
	
	@Override
	public HashMap<String, URLCommand> getCustomCommands() {
		HashMap<String, URLCommand> cmds = new HashMap<String, URLCommand>();
		// Unlike the other builders, these paths are not passed through getTokenizedString here,
		// so the stored URLs still hold the raw ${cameranumberminusone} placeholder.
		cmds.put("Enable privacy mask", new URLCommand("/cgi-bin/admin/setparam.cgi?privacymask_c${cameranumberminusone}_enable=1"));
		cmds.put("Disable privacy mask", new URLCommand("/cgi-bin/admin/setparam.cgi?privacymask_c${cameranumberminusone}_enable=0"));
		return cmds;
	}
	
	
	@Override
	public void parsePresets(String presetData) {
		int presetNumber = 0;
		// Clearing first means each parse replaces the previous presets. Empty input yields one
		// empty line, which matches nothing and leaves the list empty.
		ptzPresets.clear();
		
		// Lines must be CRLF-separated. With bare LF endings the whole text is a single line,
		// which splits into more than two parts on "=" and matches nothing.
		String lines[] = presetData.split("\r\n");
		for (String line : lines) {
			// Look for a line like:
			//  camctrl_c0_preset_i0_name='Pres1'
			//  camctrl_c0_preset_i1_name='Pres2'
			//  camctrl_c0_preset_i2_name='Pres3'
			String desiredName = "camctrl_c" + (channel - 1) + "_preset_i" + presetNumber + "_name";
			// A line with no "=" or more than one, such as a name containing "=", fails the length
			// check and is skipped.
			String props[] = line.split("=");
			if ((props != null) && (props.length == 2) && (props[0].equalsIgnoreCase(desiredName))) {
				// Every single quote is removed, including any inside the name itself.
				String value = props[1].replace("'", "");
				PTZPreset newPreset = new PTZPreset(value, presetNumber + 1);  // Note: Vivotek presets are 1-based
				ptzPresets.add(newPreset);
				presetNumber++;
			}
		}
	}

}
