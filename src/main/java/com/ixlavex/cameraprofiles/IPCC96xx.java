/*
 * Camera profile for two IPCAMCENTRAL models that turns generic stream, snapshot and pan/tilt/zoom
 * requests into this device's URL paths. The constructors end by calling init, which fills make
 * and model from the first supported device when none was loaded. The stream getters pass
 * templates with ${...} tokens through getTokenizedString, while getPTZCommand returns its paths
 * unexpanded.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class IPCC96xx extends IPCamera implements PTZDriver
{
	/**
	 * The no-argument constructor runs the base class init explicitly before this class's init;
	 * the JSON constructor calls only this class's init.
	 */
	public IPCC96xx()
	{
		super();
		super.init();
		init();
	}
	
	public IPCC96xx(JSONObject o)
	{
		super(o);
		init();
	}
	
	/**
	 * Index 0 (IPCC-9605e) is the model init picks as the default.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> ret = new ArrayList<CameraDevice>();
		String strMake = IPCameraFactory.Make.IPCAMCENTRAL.toString();
		ret.add(new CameraDevice(strMake, "IPCC-9605e"));
		ret.add(new CameraDevice(strMake, "IPCC-9610"));
		return ret;
	}
	
	@Override
	public void init()
	{
		// Only a null make triggers the defaults, so a make restored from JSON keeps whatever
		// model came with it.
		if (make == null)
		{
			CameraDevice d = getSupportedDevices().get(0);
			make = d.getMake();
			model = d.getModel();
		}
	}


	@Override
	public URLCommand getMjpegURL()
	{
		// The MJPEG stream uses the jpgmulreq path and the snapshot uses jpgimage; both are scoped
		// by ${cameranumber}.
		return new URLCommand(getTokenizedString("${prefix}/jpgmulreq/${cameranumber}/image.jpg"));
	}


	@Override
	public URLCommand getSnapshotURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/jpgimage/${cameranumber}/image.jpg"));
	}

	/**
	 * Each action maps to a fixed PTZSet path: every move sends pan and tilt speed 6, and the
	 * numeric command picks the direction, e.g. MOVE_UPLEFT sends command=5. Actions without a
	 * case return null.
	 */
	@Override
	public URLCommand getPTZCommand(PTZ c)
	{
		URLCommand out = null;	
		switch (c)
		{
			case MOVE_STOP:
				out = new URLCommand("/form/PTZSet?command=0&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_LEFT:
				out = new URLCommand("/form/PTZSet?command=3&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_RIGHT:
				out = new URLCommand("/form/PTZSet?command=4&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_UP:
				out = new URLCommand("/form/PTZSet?command=1&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_DOWN:
				out = new URLCommand("/form/PTZSet?command=2&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_UPLEFT:
				out = new URLCommand("/form/PTZSet?command=5&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_UPRIGHT:
				out = new URLCommand("/form/PTZSet?command=7&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_DOWNLEFT:
				out = new URLCommand("/form/PTZSet?command=6&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case MOVE_DOWNRIGHT:
				out = new URLCommand("/form/PTZSet?command=8&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case ZOOM_IN:
				out = new URLCommand("/form/PTZSet?command=13&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case ZOOM_OUT:
				out = new URLCommand("/form/PTZSet?command=14&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			// Both zoom stops send command=0, the same request as MOVE_STOP.
			case ZOOM_IN_STOP:
				out = new URLCommand("/form/PTZSet?command=0&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			case ZOOM_OUT_STOP:
				out = new URLCommand("/form/PTZSet?command=0&ZFSpeed=0&panSpeed=6&tiltSpeed=6&focusSpeed=0&zoomSpeed=0");
				break;
			// LEFTRIGHT and UPDOWN go to the setSpecialFunc and tourSet forms rather than to
			// PTZSet.
			case LEFTRIGHT:
				out = new URLCommand("/form/setSpecialFunc?flag=2&command=1");
				break;		
			case UPDOWN:
				out = new URLCommand("/form/tourSet?flag=2&existFlag=1&tourNum=0");
				break;
			// Both preset actions build the same presetSet path, and its preset token is not
			// expanded here, unlike the stream URLs.
			case GOTOPRESET:
			case ASSIGNPRESET:
				out = new URLCommand("/form/presetSet?flag=4&existFlag=1&language=cn&presetNum=${presetnumberminusone}");
			
			default:
				break;
		}	
		return out;
	}

	@Override
	public boolean hasNumberedPresets()
	{
		return true;
	}

	@Override
	public int numberedPresetMin()
	{
		return 1;
	}

	/**
	 * Together with numberedPresetMin, this advertises presets 1 through 255.
	 */
	@Override
	public int numberedPresetMax()
	{
		return 255;
	}
	
	@Override
	public ArrayList<String> getAvailableResolutions()
	{
		// The list is fixed and does not depend on the model.
		ArrayList<String> out = new ArrayList<String>();
		out.add("320x240");
		out.add("640x480");
		return out;
	}
	

}
