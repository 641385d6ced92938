/*
 * Camera profile for the listed ICamView and IGuard models. It supplies the device list, fills in
 * a default make and model, and builds snapshot and pan/tilt request URLs from templates whose
 * ${...} placeholders are passed to getTokenizedString.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class ICamView extends IPCamera implements PTZDriver
{
	public ICamView()
	{
		// The base init runs explicitly first, then init() dispatches to the override below, so
		// the default device is applied after base setup.
		super.init();
		
		init();
	}

	public ICamView(JSONObject obj)
	{
		super(obj);

		init();
	}

	/**
	 * The first entry, the ICamView Plus Series, is the fallback init uses, so reordering this
	 * list changes the default make and model.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> ret = new ArrayList<CameraDevice>();
		String make;
		
		make = IPCameraFactory.Make.ICAMVIEW.toString();
		ret.add(new CameraDevice(make, "Plus Series"));
		ret.add(new CameraDevice(make, "Pro Series"));
		ret.add(new CameraDevice(make, "LNZ4001"));

		make = IPCameraFactory.Make.IGUARD.toString();
		ret.add(new CameraDevice(make, "IP-390"));
		
		return ret;
	}

	@Override
	public void init()
	{
		// Make and model are defaulted only when make is still null after the base constructor or
		// base init.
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

	public URLCommand getSnapshotURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/pda.cgi?user=${username}&password=${password}&page=image&cam=${cameranumber}"));
	}

	/**
	 * Only the four moves are mapped, to command codes up 1, down 2, left 3 and right 4; any other
	 * PTZ value leaves command null, so the method returns null instead of a URLCommand.
	 */
	public URLCommand getPTZCommand(PTZ ptz)
	{
		String command = null;

		switch (ptz)
		{
		case MOVE_LEFT:
			command = "/pda.cgi?user=${username}&password=${password}&page=execute&cam=${cameranumber}&command=3";
			break;

		case MOVE_RIGHT:
			command = "/pda.cgi?user=${username}&password=${password}&page=execute&cam=${cameranumber}&command=4";
			break;

		case MOVE_UP:
			command = "/pda.cgi?user=${username}&password=${password}&page=execute&cam=${cameranumber}&command=1";
			break;

		case MOVE_DOWN:
			command = "/pda.cgi?user=${username}&password=${password}&page=execute&cam=${cameranumber}&command=2";
			break;

		default:
			break;
		}

		return command != null ? new URLCommand(getTokenizedString(command)) : null;
	}
}
