/*
 * Describes one camera profile: a fixed list of supported models, templated URLs for the MJPEG and
 * snapshot streams, and a small set of control commands. Each URL template goes through
 * getTokenizedString and is then wrapped in a URLCommand; init supplies a default make and model
 * when none is set.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Basler extends IPCamera
implements PTZDriver
{
	public Basler()
	{
		init();
	}

	public Basler(JSONObject o)
	{
		super(o);
		init();
	}

	/**
	 * Builds a new list on every call; its first entry, BIP-640C, is the default that init falls
	 * back to.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> result = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.BASLER.toString();
		result.add(new CameraDevice(make, "BIP-640C"));
		result.add(new CameraDevice(make, "BIP-1000C"));
		result.add(new CameraDevice(make, "BIP-1300C"));
		result.add(new CameraDevice(make, "BIP-1600C"));
		result.add(new CameraDevice(make, "BIP2-Series"));
		result.add(new CameraDevice(make, "D1000C-dn"));
		result.add(new CameraDevice(make, "D1300C-dn"));
		return result;
	}

	@Override
	protected void init()
	{
		// Only a null make triggers the default, so a make that is already set is kept along with
		// its model.
		if (make == null)
		{
			ArrayList<CameraDevice> supported = getSupportedDevices();
			CameraDevice defaultDevice = supported.get(0);
			make = defaultDevice.getMake();
			model = defaultDevice.getModel();
		}
	}

	@Override
	public boolean isMultiChannel()
	{
		return true;
	}

	@Override
	public URLCommand getCameraInfoURL()
	{
		// This profile has no camera info URL, so callers get null.
		return null;
	}

	@Override
	public URLCommand getMjpegURL()
	{
		String command = getTokenizedString("${prefix}/cgi-bin/mjpeg?stream=${cameranumber}&mode=live");
		return new URLCommand(command);
	}

	@Override
	public URLCommand getSnapshotURL()
	{
		String command = getTokenizedString("${prefix}/cgi-bin/jpeg?stream=${cameranumber}");
		return new URLCommand(command);
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd)
	{
		String commandString = null;
		// Only motion detection on, motion detection off and reboot are mapped; any other command
		// leaves commandString null, so the method returns null instead of a URLCommand.
		switch (cmd)
		{
			case MOTION_ON:
				commandString = "/cgi-bin/param_if.cgi?NumActions=1&Action_0=Motion.MotionDetectionMode.SetValue&Parameter_0_0=On";
				break;
			case MOTION_OFF:
				commandString = "/cgi-bin/param_if.cgi?NumActions=1&Action_0=Motion.MotionDetectionMode.SetValue&Parameter_0_0=Off";
				break;
			case REBOOT:
				commandString = "/cgi-bin/param_if.cgi?NumActions=1&Action_0=System.Reboot.Execute";
				break;
		}
		return (commandString != null? new URLCommand(getTokenizedString(commandString)):null);
	}
}
