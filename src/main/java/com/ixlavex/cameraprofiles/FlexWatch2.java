/*
 * Profile for the FlexWatch camera models listed in getSupportedDevices, with pan, tilt, zoom and
 * preset control. Construction works as in the other FlexWatch profile: init fills in a default
 * make and model when none is set. Stream, snapshot and info URLs select the port with the
 * ${cameranumber} token. getPTZCommand maps each PTZ request to a FwPtzCtr form URL. Every
 * template goes through getTokenizedString before being wrapped in a URLCommand.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class FlexWatch2 extends IPCamera implements PTZDriver 
{
	public FlexWatch2() 
	{
		init();
	}
	
	public FlexWatch2(JSONObject json)
	{
		super(json);
		init();
	}

	/**
	 * The order of this list matters: init takes entry 0 as the default model.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.FLEXWATCH.toString();
		supportedDevices.add(new CameraDevice(make, "1170-VO"));
		supportedDevices.add(new CameraDevice(make, "1173-x"));
		supportedDevices.add(new CameraDevice(make, "1175-x"));
		supportedDevices.add(new CameraDevice(make, "1176-x"));
		supportedDevices.add(new CameraDevice(make, "1177"));
		supportedDevices.add(new CameraDevice(make, "1178-PE"));
		return supportedDevices;
	}

	protected void init()
	{
		// A null make selects "1170-VO", the first supported device; when a make already exists,
		// model is left untouched too.
		if(make == null)
		{
			CameraDevice temp = getSupportedDevices().get(0);
			make = temp.getMake();
			model = temp.getModel();
		}
	}

	@Override public boolean isMultiChannel() { return true; }

	@Override
	public URLCommand getCameraInfoURL()
	{
		// Camera info is read from the preset-get page for the current port rather than from a
		// system info page.
		return new URLCommand(getTokenizedString("/asp-get/fwpresetget.asp?FwModId=0&PortId=${cameranumber}"));
	}

	@Override
	public URLCommand getMjpegURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/fwstream.cgi?FwModId=0&PortId=${cameranumber}&FwCgiVer=0x0001&PauseTime=0"));
	}

	@Override
	public URLCommand getSnapshotURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/fwcamimg.cgi?FwModId=0&PortId=${cameranumber}&FwCgiVer=0x0001"));
	}

	/**
	 * Commands without a request here leave command null, and the method then returns null instead of
	 * a URLCommand. Direction, home and zoom requests differ only in PtzCode, and each of them
	 * sends PortId=0 whatever the camera number.
	 */
	@Override
	public URLCommand getPTZCommand(PTZ cmd)
	{
		String command = null;
		switch(cmd)
		{
		case MOVE_LEFT:
			// Weight=10 and PtzParm=0 are the same for every move, home and zoom request, so
			// changing the step size means editing all eleven strings.
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x303&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_RIGHT:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x305&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_UP:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x307&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_DOWN:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x301&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_UPLEFT:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x306&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_UPRIGHT:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x308&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_DOWNLEFT:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x300&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_DOWNRIGHT:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x302&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case MOVE_HOME:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x104&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case ZOOM_IN:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x30B&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		case ZOOM_OUT:
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=0x30C&Weight=10&PtzParm=0&FwCgiVer=0x0001";
			break;

		// These requests have no device command, so they fall through to break with command still
		// null.
		case REBOOT:
		case MOTION_ON:
		case MOTION_OFF:
		case FLIP_ON:
		case FLIP_OFF:
		case GETPRESETS:
			break;

		case GOTOPRESET:
			// Preset recall uses PtzCode=C, passes the preset token in Weight instead of a fixed
			// 10, and sends no PtzParm.
			command = "/goform/app/FwPtzCtr?FwModId=0&PortId=0&PtzCode=C&Weight=${presetnumberminusone}&FwCgiVer=0x0001";
			break;
		}

		return ((command == null) ? null : new URLCommand(getTokenizedString(command)));
	}

	/**
	 * Callers are told numbered presets run from 1 to 32 inclusive.
	 */
	@Override public boolean hasNumberedPresets() { return true; }	public int numberedPresetMin() { return 1;} public int numberedPresetMax() { return 32; }
}
