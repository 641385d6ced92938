/*
 * Builds request URLs for cameras reached through Blue Iris PC software by putting a per-camera
 * short name into fixed path templates. Each constructor runs init, which fills a default make and
 * model, registers the camshortname custom field and attaches a WaveStreamer for audio. Every
 * media and PTZ URL goes through getTokenizedBlueIrisString, which inserts the short name first
 * and then passes the string to the inherited getTokenizedString for the remaining tokens.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.WaveStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class BlueIris3 extends IPCamera implements PTZDriver {
	private String sessionToken = null;

	public BlueIris3() {
		init();
	}

	public BlueIris3(JSONObject jo) {
		super(jo);
		init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> rval = new ArrayList<>();
		String make = IPCameraFactory.Make.BLUEIRIS.toString();
		rval.add(new CameraDevice(make, "PC Software (v3.x)"));

		return rval;
	}

	@Override
	protected void init() {
		// A null make gets the make and model of the first supported device, which is the only one
		// listed; a make that is already set is kept, along with its model.
		if(make == null) {
			CameraDevice cam = getSupportedDevices().get(0);
			make = cam.getMake();
			model = cam.getModel();
		}

		// Registers camshortname with a default of Cam1, which is the value
		// getTokenizedBlueIrisString reads.
		populateCustomData();

		setAudioStreamer(new WaveStreamer(this));
	}

	private String getTokenizedBlueIrisString(String src) {
		String shortname = getCustomStringValue("camshortname");
		// Without a short name no URL can be formed, so this returns null instead of a string that
		// still holds the placeholder.
		if(shortname == null)
			return null;

		String commandStr = src.replace("${camshortname}", shortname);
		return getTokenizedString(commandStr);
	}

	@Override
	public URLCommand getAudioPlaybackURL() {
		return new URLCommand(getTokenizedBlueIrisString("${prefix}/audio/${camshortname}/temp.wav"));
	}
	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedBlueIrisString("${prefix}/mjpg/${camshortname}/video.mjpg"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedBlueIrisString("${prefix}/image/${camshortname}"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		// Directions and zoom map to fixed pos codes 0 to 6, so MOVE_HOME with the short name Cam1
		// gives /cam/Cam1/pos=4; a command that sets no path returns null.
		URLCommand rval = null;
		String urlStr = null;

		switch(cmd) {
			case MOVE_LEFT:
				urlStr = "/cam/${camshortname}/pos=0";
				break;
			case MOVE_RIGHT:
				urlStr = "/cam/${camshortname}/pos=1";
				break;
			case MOVE_UP:
				urlStr = "/cam/${camshortname}/pos=2";
				break;
			case MOVE_DOWN:
				urlStr = "/cam/${camshortname}/pos=3";
				break;
			case MOVE_HOME:
				urlStr = "/cam/${camshortname}/pos=4";
				break;
			case ZOOM_IN:
				urlStr = "/cam/${camshortname}/pos=5";
				break;
			case ZOOM_OUT:
				urlStr = "/cam/${camshortname}/pos=6";
				break;
			case GOTOPRESET:
				urlStr = "/cam/${camshortname}/pos=${presetnumberblueiris}";
				break;
			//No support for anything below this line!
			case INFRARED_ON:
			case INFRARED_OFF:
			case INFRARED_AUTO:
			case FLIP_ON:
			case FLIP_OFF:
			case MIRROR_ON:
			case MIRROR_OFF:
			case REBOOT:
			case MOVE_STOP:
			case MOVE_UPLEFT:
			case MOVE_UPRIGHT:
			case MOVE_DOWNLEFT:
			case MOVE_DOWNRIGHT:
			case GETPRESETS:
			default:
				break;
		}

		if(urlStr != null)
			rval = new URLCommand(getTokenizedBlueIrisString(urlStr));

		return rval;
	}

	//BlueIris supports 8 presets: 1-8, NOT 0-8.
	@Override
	public int numberedPresetMin() {
		return 1;
	}

	@Override
	public int numberedPresetMax() {
		return 8;
	}

	@Override
	public boolean hasNumberedPresets() {
		return true;
	}

	@Override
	public void populateCustomData() {
		addCustomDataIfMissing("camshortname", "Short Name", "Cam1", "string");
	}
}
