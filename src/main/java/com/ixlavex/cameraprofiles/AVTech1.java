/*
 * Describes AVTech cameras: it lists the supported models, defaults to the first one, and picks
 * its info and MJPEG URLs by model name. PTZ movement is sent as raw serial bytes through
 * Serial.cgi, while presets, infrared, mirror and motion settings go through PTZ.cgi and
 * Config.cgi. Unmapped PTZ actions yield null.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class AVTech1 extends IPCamera implements PTZDriver {

	/**
	 * Calls only this class's init(); the base class's no-arg constructor runs implicitly first.
	 */
	public AVTech1() {
		init();
	}

	public AVTech1(JSONObject json) {
		super(json);
		init();
	}

	/**
	 * The order matters: entry 0 (AVN244) becomes the default model in init().
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.AVTECH.toString();
		
		supportedDevices.add(new CameraDevice(make, "AVN244"));
		supportedDevices.add(new CameraDevice(make, "AVN252"));
		supportedDevices.add(new CameraDevice(make, "AVN263"));
		supportedDevices.add(new CameraDevice(make, "AVN306"));
		supportedDevices.add(new CameraDevice(make, "AVN801"));
		supportedDevices.add(new CameraDevice(make, "AVN802"));
		supportedDevices.add(new CameraDevice(make, "AVN80x"));
		supportedDevices.add(new CameraDevice(make, "AVC787"));
		supportedDevices.add(new CameraDevice(make, "DG1648"));

		return supportedDevices;
	}
	
	@Override
	protected void init() {
		if(make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			this.make = device.getMake();
			this.model = device.getModel();
		}
	}

	@Override
	public boolean isMultiChannel() {
		return true;
	}
	
	@Override
	public URLCommand getCameraInfoURL() {
		// Case-insensitive, so "dg1648" also takes the Machine.cgi branch, which is tokenized with
		// the channel. Every other model gets the untokenized Config.cgi dump with no prefix.
		if(model.equalsIgnoreCase("AVC787") || model.equalsIgnoreCase("DG1648"))
			return new URLCommand(getTokenizedString("/cgi-bin/nobody/Machine.cgi?action=get_capability&channel=${cameranumber}"));
		else
			return new URLCommand("/cgi-bin/user/Config.cgi?action=get&category=*");
	}

	@Override
	public URLCommand getMjpegURL() {
		// AVN80x has no MJPEG URL; every other model streams from Video.cgi on the configured
		// channel.
		if(model.equalsIgnoreCase("AVN80x"))
			return null;
		else
			return new URLCommand(getTokenizedString("${prefix}/cgi-bin/guest/Video.cgi?media=mjpeg&channel=${cameranumber}"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		// Same endpoint as the MJPEG stream, but media=JPEG returns a single image.
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/guest/Video.cgi?media=JPEG&channel=${cameranumber}"));
	}
	
	@Override
	public URLCommand getPTZCommand(PTZ ptzcmd) {
		// Stays null for MOVE_STOP, MOVE_HOME, ZOOM_STOP and any other action without a case.
		String command = null;
		switch (ptzcmd) {
			case MOVE_LEFT:
				// Each direction and zoom writes its own fixed byte sequence, URL-encoded with %20
				// separators, to the MASTER serial device. No stop sequence is defined.
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%20BF%20FF%2015%2000%2023";
				break;
			case MOVE_RIGHT:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%207F%20FF%20D5%2000%2023";
				break;
			case MOVE_UP:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%20EF%20FF%2045%2000%2023";
				break;
			case MOVE_DOWN:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%20DF%20FF%2035%2000%2023";
				break;
			case MOVE_UPLEFT:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%20AF%20FF%2005%2000%2023";
				break;
			case MOVE_UPRIGHT:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%206F%20FF%20C5%2000%2023";
				break;
			case MOVE_DOWNLEFT:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%209F%20FF%20F5%2000%2023";
				break;
			case MOVE_DOWNRIGHT:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%205F%20FF%20B5%2000%2023";
				break;
			case ZOOM_IN:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%20FE%20FF%2054%2000%2023";
				break;
			case ZOOM_OUT:
				command = "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&channel=${cameranumber}&data=07%20D0%2000%203C%204B%20FD%20FF%2053%2000%2023";
				break;
			case GOTOPRESET:
				// Unlike the serial commands, this carries no channel parameter; presetnumber
				// should fall in 1..7.
				command = "/cgi-bin/user/PTZ.cgi?action=goto&preset_no=${presetnumber}";
				break;
			case INFRARED_ON:
				// IRControl values: 1 for on, 2 for off, 0 for auto.
				command = "/cgi-bin/user/Config.cgi?action=set&Camera.General.IRControl.Value=1";
				break;
			case INFRARED_OFF:
				command = "/cgi-bin/user/Config.cgi?action=set&Camera.General.IRControl.Value=2";
				break;
			case INFRARED_AUTO:
				command = "/cgi-bin/user/Config.cgi?action=set&Camera.General.IRControl.Value=0";
				break;
			case MIRROR_ON:
				command = "/cgi-bin/user/Config.cgi?action=set&Camera.General.Mirror.Value=1";
				break;
			case MIRROR_OFF:
				command = "/cgi-bin/user/Config.cgi?action=set&Camera.General.Mirror.Value=0";
				break;
			case MOTION_ON:
				// Besides the Alarm flag, the ${allproperties} token is appended and resolved by
				// getTokenizedString().
				command = "/cgi-bin/user/Config.cgi?action=set&Notification.Trigger.Alarm=ENABLE&${allproperties}";
				break;
			case MOTION_OFF:
				command = "/cgi-bin/user/Config.cgi?action=set&Notification.Trigger.Alarm=DISABLE&${allproperties}";
				break;
			default:
				break;
		}
		return (command != null) ? new URLCommand(getTokenizedString(command)) : null;
	}
	
	@Override
	public boolean hasNumberedPresets() {
		return true;
	}

	@Override
	public int numberedPresetMin() {
		return 1;
	}

	@Override
	public int numberedPresetMax() {
		// Only presets 1 through 7 are offered, against 32 on the ACTi profile.
		return 7;
	}
}
