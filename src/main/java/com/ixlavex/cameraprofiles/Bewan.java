/*
 * Profile shared by several makes whose cameras take the same stream, snapshot, pan/tilt/zoom,
 * preset and reboot URLs. getSupportedDevices lists those models, and init picks the first one as
 * the default when no make is set. Each URL method fills a template with getTokenizedString before
 * wrapping it in a URLCommand, and presets are numbered 1 to 16.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Bewan extends IPCamera
implements PTZDriver
{
	public Bewan()
	{
		// The base init runs first, then this class's override fills in the default make and
		// model.
		super.init();
		init();
	}

	public Bewan(JSONObject o)
	{
		super(o);
		init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> result = new ArrayList<CameraDevice>();
		// The first entry is an AGASIO model, not a BEWAN one, so init's default becomes make
		// AGASIO with model A533W.
		String make = IPCameraFactory.Make.AGASIO.toString();
		result.add(new CameraDevice(make, "A533W"));
		make = IPCameraFactory.Make.BEWAN.toString();
		result.add(new CameraDevice(make, "iCamm 200g"));
		make = IPCameraFactory.Make.EASYN.toString();
		result.add(new CameraDevice(make, "H7-157V"));
		make = IPCameraFactory.Make.SATECH.toString();
		result.add(new CameraDevice(make, "SAT-2100n"));
		make = IPCameraFactory.Make.SMARTINDUSTRY.toString();
		result.add(new CameraDevice(make, "DOZ27"));
		make = IPCameraFactory.Make.SUNEYES.toString();
		result.add(new CameraDevice(make, "SP-E01W"));
		result.add(new CameraDevice(make, "SP-E02W"));
		result.add(new CameraDevice(make, "SP-E03W"));
		result.add(new CameraDevice(make, "SP-E04W"));
		result.add(new CameraDevice(make, "SP-E05W"));
		result.add(new CameraDevice(make, "SP-E06W"));
		make = IPCameraFactory.Make.TENVIS.toString();
		result.add(new CameraDevice(make, "IPROBOT 3"));
		return result;
	}

	@Override
	public void init()
	{
		if (make == null)
		{
			ArrayList<CameraDevice> supported = getSupportedDevices();
			CameraDevice defaultDevice = supported.get(0);
			make = defaultDevice.getMake();
			model = defaultDevice.getModel();
		}
	}

	@Override
	public URLCommand getCameraInfoURL()
	{
		return null;
	}

	@Override
	public URLCommand getMjpegURL()
	{
		// The stream index uses the camera-number-minus-one token, while the snapshot profile
		// below uses the camera number itself; the credentials go in the query string.
		String command = getTokenizedString("${prefix}/pushpic?username=${username}&userpwd=${password}&strm=${cameranumberminusone}");
		return new URLCommand(command);
	}

	@Override
	public URLCommand getSnapshotURL()
	{
		String command = getTokenizedString("${prefix}/snapshot?profile=${cameranumber}");
		return new URLCommand(command);
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd)
	{
		String commandString = null;
		// Commands outside these cases leave commandString null, and the method then returns null;
		// MOVE_HOME maps to act=auto.
		switch (cmd)
		{
			case MOVE_STOP:
				commandString = "/ptzctrl?act=stop";
				break;
			case MOVE_LEFT:
				commandString = "/ptzctrl?act=left";
				break;
			case MOVE_RIGHT:
				commandString = "/ptzctrl?act=right";
				break;
			case MOVE_UP:
				commandString = "/ptzctrl?act=up";
				break;
			case MOVE_DOWN:
				commandString = "/ptzctrl?act=down";
				break;
			case MOVE_HOME:
				commandString = "/ptzctrl?act=auto";
				break;
			case ZOOM_IN:
				commandString = "/ptzctrl?act=zoomin";
				break;
			case ZOOM_OUT:
				commandString = "/ptzctrl?act=zoomout";
				break;
			case GOTOPRESET:
				// Preset commands carry ${presetnumber}, and numberedPresetMin and
				// numberedPresetMax below report its range.
				commandString = "/ptzctrl?act=callpsp&para=${presetnumber}";
				break;
			case ASSIGNPRESET:
				commandString = "/ptzctrl?act=setpsp&para=${presetnumber}";
				break;
			case REBOOT:
				// Reboot goes to /restart with the username and password in the query string.
				commandString = "/restart?obj=app&username=${username}&password=${password}";
				break;
		}
		return (commandString != null? new URLCommand(getTokenizedString(commandString)):null);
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

	@Override
	public int numberedPresetMax()
	{
		// Together with the minimum of 1, this reports presets 1 through 16.
		return 16;
	}
}
