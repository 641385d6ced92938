/*
 * Describes cameras of several makes as one IPCamera profile that also acts as a PTZDriver. init
 * fills the default make and model from the static device list and then calls populateCustomData.
 * The URL methods map commands to CGI paths whose ${...} placeholders are filled by
 * getTokenizedString. GETPRESETS and the camera-info URL both read sysinfo.cgi, and parsePresets
 * turns that text into the inherited ptzPresets list.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class VivotekJPEG extends IPCamera implements PTZDriver
{
	
	public VivotekJPEG()
	{
		super();
		init();
	}
	
	public VivotekJPEG(JSONObject obj)
	{
		super(obj);
		init();
	}
	
	/**
	 * The local make is reassigned for each block, and each CameraDevice takes the make current
	 * when it is added.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		String make = IPCameraFactory.Make.VIVOTEK.toString();
		supportedDevices.add(new CameraDevice(make, "FD7131"));
		supportedDevices.add(new CameraDevice(make, "FD7137"));
		supportedDevices.add(new CameraDevice(make, "PT7137"));
		
		make = IPCameraFactory.Make.ABUS.toString();
		supportedDevices.add(new CameraDevice(make, "TV7204"));
		
		make = IPCameraFactory.Make.LEVELONE.toString();
		supportedDevices.add(new CameraDevice(make, "FCS-1040"));
		supportedDevices.add(new CameraDevice(make, "FCS-1060"));
		supportedDevices.add(new CameraDevice(make, "WCS-1060"));
		supportedDevices.add(new CameraDevice(make, "WCS-2040"));
		supportedDevices.add(new CameraDevice(make, "WCS-2060"));
		
		make = IPCameraFactory.Make.DLINK.toString();
		supportedDevices.add(new CameraDevice(make, "DCS-2000"));
		supportedDevices.add(new CameraDevice(make, "DCS-2100"));
		supportedDevices.add(new CameraDevice(make, "DCS-2120"));
		supportedDevices.add(new CameraDevice(make, "DCS-3420"));
		supportedDevices.add(new CameraDevice(make, "DCS-5220 v2"));
		supportedDevices.add(new CameraDevice(make, "DCS-5300"));
		supportedDevices.add(new CameraDevice(make, "DCS-6620g"));		
		return supportedDevices;
	}
	
	@Override
	protected void init()
	{
		if (make == null)
		{
			// The first entry, FD7131, becomes the default when no make was loaded.
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
		
		// Runs on every construction, whether or not a make came from JSON.
		populateCustomData();
	}
	
	@Override
	public URLCommand getCameraInfoURL()
	{
		return new URLCommand(getTokenizedString("/cgi-bin/sysinfo.cgi"));
	}
	
	@Override
	public URLCommand getSnapshotURL()
	{
		// The channel goes in as ${cameranumber}, not a minus-one form.
		String command = "${prefix}/cgi-bin/video.jpg?cam=${cameranumber}&quality=5";
		return new URLCommand(getTokenizedString(command));
	}
	
	@Override
	public URLCommand getPTZCommand(PTZ cmd)
	{
		URLCommand command = null;
		String cgiPath = null;
		
		switch (cmd)
		{
			case MOVE_STOP:
			// Stop uses the auto parameter also used by LEFTRIGHT and UPDOWN below, rather than
			// move.
			cgiPath = "/cgi-bin/camctrl.cgi?auto=stop";
			break;
			
			case MOVE_LEFT:
			cgiPath = "/cgi-bin/camctrl.cgi?move=left";
			break;
			
			case MOVE_RIGHT:
			cgiPath = "/cgi-bin/camctrl.cgi?move=right";
			break;
			
			case MOVE_UP:
			cgiPath = "/cgi-bin/camctrl.cgi?move=up";
			break;
			
			case MOVE_DOWN:
			cgiPath = "/cgi-bin/camctrl.cgi?move=down";
			break;
			
			case MOVE_HOME:
			cgiPath = "/cgi-bin/camctrl.cgi?move=home";
			break;
			
			case ZOOM_IN:
			cgiPath = "/cgi-bin/camctrl.cgi?zoom=tele";
			break;
			
			case ZOOM_OUT:
			cgiPath = "/cgi-bin/camctrl.cgi?zoom=wide";
			break;
			
			case LEFTRIGHT:
			cgiPath = "/cgi-bin/camctrl.cgi?auto=pan";
			break;
			
			case UPDOWN:
			cgiPath = "/cgi-bin/camctrl.cgi?auto=patrol";
			break;
			
			case GETPRESETS:
			// Returns the sysinfo page, the text parsePresets expects, with CRLF-separated Preset
			// lines.
			cgiPath = "/cgi-bin/sysinfo.cgi";
			break;
			
			case GOTOPRESET:
			// Presets are recalled by name through ${presetName}, not by number, in line with the
			// names parsePresets stores.
			cgiPath = "/cgi-bin/recall.cgi?recall=${presetName}";
			break;
			
			// These commands are listed but set no path, so they return null, as unlisted commands
			// such as ASSIGNPRESET do.
			case INFRARED_ON:
			case INFRARED_OFF:
			case INFRARED_AUTO:
			case FLIP_ON:
			case FLIP_OFF:
			case MIRROR_ON:
			case MIRROR_OFF:
			case REBOOT:
			break;
			
			case MOTION_ON:
			cgiPath = "/cgi-bin/admin/setparam.cgi?motion.enabled=1";
			
			break;
			case MOTION_OFF:
			cgiPath = "/cgi-bin/admin/setparam.cgi?motion.enabled=0";
			break;
			
			case RELAY_ON:
			// Relay commands drive digital output 0 only.
			cgiPath = "/cgi-bin/dido/setdo.cgi?do0=1";
			break;
			
			case RELAY_OFF:
			cgiPath = "/cgi-bin/dido/setdo.cgi?do0=0";
			break;
			
			default:
			break;
		}
		
		// A null path stands for an unsupported command, and callers receive null rather than an
		// empty command.
		if (cgiPath != null)
		{
			command = new URLCommand(getTokenizedString(cgiPath));
		}
		
		return command;
	}
	
	@Override
	public ArrayList<String> getAvailableResolutions()
	{
		// A fixed list; the camera is not queried.
		ArrayList<String> resolutions = new ArrayList<>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}
	
	@Override
	public void parsePresets(String presetData)
	{
		int presetNumber = 0;
		// Clearing first makes each call replace, not extend, the previous preset list.
		ptzPresets.clear();
		// presetData must be non-null and CRLF-separated; with bare LF the whole body is one line
		// and yields no presets unless it starts with Preset and holds exactly one '='.
		String[] lines = presetData.split("\r\n");
		for (String line : lines)
		{
			if (line.startsWith("Preset"))
			{
				String[] props = line.split("=");
				// Only lines with exactly one '=' are kept: "Preset1=Door" gives props ["Preset1",
				// "Door"] and a preset named Door, while "Preset1=" splits to one part and a value
				// containing '=' gives three, and both are dropped.
				if (props != null && props.length == 2)
				{
					props[0].replaceAll("Preset", "");
					String value = props[1];
					PTZPreset newPreset = new PTZPreset(value, presetNumber);
					ptzPresets.add(newPreset);
				}
			}
		}
	}
}
