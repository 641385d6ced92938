/*
 * Camera profile whose PTZ commands are form URLs built from small numeric action codes.
 * Constructors call init, which fills make and model from the first listed device when none came
 * in. Unmapped PTZ commands give null. Presets are numbered 1 to 8, and the preset number is
 * placed into the URL through getTokenizedString.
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
 * camera profile for the airlink and trendnet cameras listed below
 *
 */

public class AlphaNetworks5 extends IPCamera implements PTZDriver {

	public AlphaNetworks5() {
		// Like the JSON constructor, it runs init so make and model get their defaults.
		init();
	}
	
	public AlphaNetworks5(JSONObject data) {
		super(data);
		
		init();
	}

	//list of the devices handled by this profile
	public static ArrayList<CameraDevice> getSupportedDevices() {
		
		// The first entry becomes the default device in init.
		ArrayList<CameraDevice> list=new ArrayList<CameraDevice>();

		String mk=IPCameraFactory.Make.AIRLINK.toString();

		list.add(new CameraDevice(mk,"AICAP650W"));
		
		mk=IPCameraFactory.Make.TRENDNET.toString();
		
		list.add(new CameraDevice(mk,"TV-IP201W"));
		
		return list;

	}

	protected void init() {
		
		// A make loaded from JSON is kept; defaults apply only when it is null.
		if (make==null) {
			//model should have come in via the constructor
			//this way just sets defaults
			CameraDevice dev=getSupportedDevices().get(0);
			
			make=dev.getMake();
			model=dev.getModel();
		}

	}
	
	/** interface methods **/

	public URLCommand getSnapshotURL() {

		return new URLCommand(getTokenizedString("${prefix}/goform/capture"));
	}
		
	/**
	 * returns the URL command with the PTZ command coded
	 * @param cmd
	 * @return
	 */
	public URLCommand getPTZCommand(PTZ cmd) {

		// Stays null for any command without a case, which makes the method return null.
		String cmdStr = null;
		
		switch(cmd) {

			case MOVE_STOP:
				cmdStr="/goform/ptact?f_mvaction=0";
				break;
			case MOVE_LEFT:
				// Directional moves use negative codes (-1 up, -2 down, -3 left, -4 right), stop
				// is 0, and home and the pan sweep use positive codes.
				cmdStr="/goform/ptact?f_mvaction=-3";
				break;
			case MOVE_RIGHT:
				cmdStr="/goform/ptact?f_mvaction=-4";
				break;
			case MOVE_UP:
				cmdStr="/goform/ptact?f_mvaction=-1";
				break;
			case MOVE_DOWN:
				cmdStr="/goform/ptact?f_mvaction=-2";
				break;
			case MOVE_HOME:
				cmdStr="/goform/ptact?f_mvaction=2";
				break;
			case LEFTRIGHT:
				cmdStr="/goform/ptact?f_mvaction=3";
				break;
			case GOTOPRESET:
				// The number is used as given, not minus one, within the 1 to 8 range declared
				// below.
				cmdStr="/goform/ptpreset?f_presetact=${presetnumber}";
				break;
		}


		// Tokenizing the whole string expands ${presetnumber} as well as any other token.
		return (cmdStr!=null ? new URLCommand(getTokenizedString(cmdStr)):null);
	}

	public ArrayList<String> getAvailableResolutions() {

		ArrayList<String> result=new ArrayList<String>();
		
		result.add("320x240");
		result.add("640x480");
		
		return result;
	}

	/**
	 * With the min and max below, presets run from 1 to 8 inclusive.
	 */
	public boolean hasNumberedPresets() {
		return true;
	}
	
	public int numberedPresetMin() {
		return 1;
	}
	
	public int numberedPresetMax() {
		return 8;
	}

}
