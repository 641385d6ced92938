/*
 * Profile for the Android IP webcam app. It exposes MJPEG, snapshot and WAV audio paths through
 * getTokenizedString, supports no PTZ, and offers torch and focus toggles as named custom
 * commands. init sets the default make and model and attaches a WaveStreamer bound to this camera.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.WaveStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IPWebcamAndroid extends IPCamera implements PTZDriver
{


	public IPWebcamAndroid()
	{
		super();
		init();
	}

	public IPWebcamAndroid(JSONObject o)
	{
		super(o);
		init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> ret = new ArrayList<CameraDevice>();
		ret.add(new CameraDevice(IPCameraFactory.Make.IPWEBCAMANDROID.toString(),
				"Android App"));

		return ret;
	}

	@Override
	protected void init()
	{
		if (make == null)
		{
			CameraDevice d = getSupportedDevices().get(0);
			make = d.getMake();
			model = d.getModel();
		}
		// This runs on every init, including JSON-restored cameras whose make is already set, so
		// each instance gets its own streamer.
		setAudioStreamer(new WaveStreamer(this));
	}

	@Override
	public URLCommand getAudioPlaybackURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/audio.wav"));
	}

	@Override
	public URLCommand getMjpegURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/videofeed"));
	}

	@Override
	public URLCommand getSnapshotURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/shot.jpg"));
	}

	/**
	 * Returns null for every action, so PTZ callers never receive a command from this profile.
	 */
	@Override
	public URLCommand getPTZCommand(PTZ c)
	{
		return null;
	}

	@Override
	public HashMap<String, URLCommand> getCustomCommands()
	{
		// Keys are the display labels. HashMap keeps no insertion order, so the order of these
		// four entries is not preserved.
		HashMap<String, URLCommand> out = new HashMap<String, URLCommand>();
		
		out.put("LED On", new URLCommand("/enabletorch"));
		out.put("LED Off", new URLCommand("/disabletorch"));
		out.put("Autofocus On", new URLCommand("/focus"));
		out.put("Autofocus Off", new URLCommand("/nofocus"));
		
		
		return out;
	}
}
