/*
 * Profile for FlexWatch video servers: both constructors run init, which fills in a default make
 * and model when none is set, and the URL methods turn path templates into URLCommands through
 * getTokenizedString.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class FlexWatch1 extends IPCamera implements PTZDriver 
{
	public FlexWatch1() 
	{
		init();
	}
	
	public FlexWatch1(JSONObject json)
	{
		super(json);
		init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.FLEXWATCH.toString();
		supportedDevices.add(new CameraDevice(make, "300 Video Server"));
		supportedDevices.add(new CameraDevice(make, "Generic"));
		return supportedDevices;
	}

	protected void init()
	{
		// Only a null make triggers the fallback, so a make set before init runs is kept along
		// with its model; otherwise the first list entry, "300 Video Server", is used.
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
		return new URLCommand(getTokenizedString("/sysinfo.cgi"));
	}

	@Override
	public URLCommand getSnapshotURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/camera.cgi?ImgSource=${cameranumber}"));
	}
}
