/*
 * Profile for IPXDDK devices in two forms, a single camera or a multichannel video server. The
 * model string chooses between plain stream paths and paths that carry a ch=${cameranumber}
 * channel parameter. init defaults to the single-device model when no make is set.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class IPXDDK extends IPCamera implements PTZDriver
{
	public IPXDDK()
	{
		super();
		init();
	}

	public IPXDDK(JSONObject o)
	{
		super(o);
		init();
	}
	
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.IPXDDK.toString();
		supportedDevices.add(new CameraDevice(make, "Single device"));
		supportedDevices.add(new CameraDevice(make, "Multichannel video server"));
		return supportedDevices;
	}

	@Override
	protected void init()
	{
		if (make == null)
		{
			CameraDevice d = getSupportedDevices().get(0);
			this.make = d.getMake();
			this.model = d.getModel();
		}

	}
	/**
	 * Reports multichannel for both models, including Single device.
	 */
	@Override
	public boolean isMultiChannel()
	{
		return true;
	}
	@Override
	public URLCommand getCameraInfoURL()
	{
		// This make has no camera-info URL, so callers get null.
		return null;
	}
	@Override
	public URLCommand getMjpegURL()
	{
		URLCommand out;
		
		// Any model other than Single device, compared ignoring case, is treated as a video
		// server. model must be non-null here, and init sets it only when make was null.
		if (model.equalsIgnoreCase("Single device"))
		{
			IPCameraApplication.debugLog("IPX DDK", "Camera");
			out = new URLCommand(getTokenizedString("${prefix}/ipcam/mjpeg.cgi"));
		}
		else
		{
			IPCameraApplication.debugLog("IPX DDK", "Video Server");
			out = new URLCommand(getTokenizedString("${prefix}/ipcam/mjpeg.cgi?ch=${cameranumber}"));
		}
		return out;
	}

	@Override
	public URLCommand getSnapshotURL()
	{
		URLCommand out;
		
		// This uses the same model test as getMjpegURL, so the two methods must change together if
		// model names change.
		if (model.equalsIgnoreCase("Single device"))
		{
			out = new URLCommand(getTokenizedString("${prefix}/dms.jpg"));
		}
		else
		{
			out = new URLCommand(getTokenizedString("${prefix}/dms.jpg?ch=${cameranumber}"));
		}
		return out;
	}
	
}
