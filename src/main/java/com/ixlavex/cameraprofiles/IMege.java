/*
 * Camera profile shared by the listed IMege and ICYBOX models. The static device list supplies the
 * default make and model when none is set. Snapshot, MJPEG and control requests are built from URL
 * templates passed to getTokenizedString. Movement, zoom and preset requests go to camctrl.cgi,
 * addressed with ${cameranumberminsone}. Image and motion settings go to set_param.cgi with no
 * channel in the URL.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class IMege extends IPCamera implements PTZDriver
{
	public IMege()
	{
		// The base init runs first, then the override, which only sets the default device.
		super.init();
		
		init();
	}

	public IMege(JSONObject obj)
	{
		// Make and model are defaulted only if make is still null after the base constructor.
		super(obj);

		init();
	}

	/**
	 * Entry 0, the IMege B1100, is the device init falls back to.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> ret = new ArrayList<CameraDevice>();
		String make; 

		make = IPCameraFactory.Make.IMEGE.toString();
		ret.add(new CameraDevice(make, "B1100"));
		ret.add(new CameraDevice(make, "B1100E"));
		ret.add(new CameraDevice(make, "D1100E"));
		ret.add(new CameraDevice(make, "G1102E"));

		make = IPCameraFactory.Make.ICYBOX.toString();
		ret.add(new CameraDevice(make, "IB-CAM2001"));
		ret.add(new CameraDevice(make, "IB-CAM2002"));
		ret.add(new CameraDevice(make, "IB-CAM2003"));
		
		return ret;
	}
	
	@Override
	public void init()
	{
		if (make == null)
		{
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
	}

	public boolean isMultiChannel()
	{
		return true;
	}

	public URLCommand getCameraInfoURL()
	{
		return null;
	}

	/**
	 * Stream and snapshot select the channel with ${cameranumber}, whereas the camctrl commands
	 * below use ${cameranumberminsone}.
	 */
	public URLCommand getMjpegURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/operator/get_video.cgi?channel=${cameranumber}&video=0"));
	}

	public URLCommand getSnapshotURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/operator/get_jpeg.cgi?channel=${cameranumber}"));
	}

	/**
	 * Each supported PTZ value maps to one fixed template; values not listed fall to default,
	 * leave command null and yield null.
	 */
	public URLCommand getPTZCommand(PTZ ptzCommand)
	{
		String command = null;

		switch (ptzCommand)
		{
		case MOVE_STOP:
			command = "/operator/camctrl.cgi?move=stop&video=${cameranumberminsone}";
			break;

		case MOVE_LEFT:
			command = "/operator/camctrl.cgi?move=left&video=${cameranumberminsone}";
			break;

		case MOVE_RIGHT:
			command = "/operator/camctrl.cgi?move=right&video=${cameranumberminsone}";
			break;

		case MOVE_UP:
			command = "/operator/camctrl.cgi?move=up&video=${cameranumberminsone}";
			break;

		case MOVE_DOWN:
			command = "/operator/camctrl.cgi?move=down&video=${cameranumberminsone}";
			break;

		case MOVE_UPLEFT:
			command = "/operator/camctrl.cgi?move=upleft&video=${cameranumberminsone}";
			break;

		case MOVE_UPRIGHT:
			command = "/operator/camctrl.cgi?move=upright&video=${cameranumberminsone}";
			break;

		case MOVE_DOWNLEFT:
			command = "/operator/camctrl.cgi?move=downleft&video=${cameranumberminsone}";
			break;

		case MOVE_DOWNRIGHT:
			command = "/operator/camctrl.cgi?move=downright&video=${cameranumberminsone}";
			break;

		case ZOOM_IN:
			command = "/operator/camctrl.cgi?zoom=in&video=${cameranumberminsone}";
			break;

		case ZOOM_OUT:
			command = "/operator/camctrl.cgi?zoom=out&video=${cameranumberminsone}";
			break;

		case GOTOPRESET:
			// Preset commands substitute ${presetnumber}, whose range the methods at the end
			// report as 1 through 10.
			command = "/operator/camctrl.cgi?go_preset=${presetnumber}&video=${cameranumberminsone}";
			break;

		case ASSIGNPRESET:
			command = "/operator/camctrl.cgi?set_preset=${presetnumber}&video=${cameranumberminsone}";
			break;

		// Night mode is sent as 1 for on, 0 for off and 2 for auto; none of these set_param
		// requests names a channel.
		case INFRARED_ON:
			command = "/operator/set_param.cgi?video.image.nightmode=1";
			break;

		case INFRARED_OFF:
			command = "/operator/set_param.cgi?video.image.nightmode=0";
			break;

		case INFRARED_AUTO:
			command = "/operator/set_param.cgi?video.image.nightmode=2";
			break;
			
		case FLIP_ON:
			// Flip on sends 2, while mirror on sends 1.
			command = "/operator/set_param.cgi?video.image.flip=2";
			break;

		case FLIP_OFF:
			command = "/operator/set_param.cgi?video.image.flip=0";
			break;

		case MIRROR_ON:
			command = "/operator/set_param.cgi?video.image.mirror=1";
			break;

		case MIRROR_OFF:
			command = "/operator/set_param.cgi?video.image.mirror=0";
			break;

		case MOTION_ON:
			// Motion control addresses motion0 only.
			command = "/operator/set_param.cgi?surveillance.motion0.control=1";
			break;

		case MOTION_OFF:
			command = "/operator/set_param.cgi?surveillance.motion0.control=0";
			break;

		default:
			break;
		}

		return command != null ? new URLCommand(getTokenizedString(command)) : null;
	}
	
	/**
	 * Presets are numbered, with numberedPresetMin 1 and numberedPresetMax 10, for GOTOPRESET and
	 * ASSIGNPRESET.
	 */
	public boolean hasNumberedPresets()
	{
		return true;
	}

	public int numberedPresetMin()
	{
		return 1;
	}

	public int numberedPresetMax()
	{
		return 10;
	}
}
