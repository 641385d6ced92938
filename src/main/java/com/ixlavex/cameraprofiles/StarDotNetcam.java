/*
 * Describes StarDot network cameras as an IPCamera profile that also acts as a PTZDriver. A static
 * device list supplies the default make and model. Each URL method returns a URLCommand path whose
 * ${...} placeholders are filled by the inherited getTokenizedString. Snapshot and MJPEG paths
 * select the channel through ${cameranumberminusone}, and preset commands use
 * ${presetnumberminusone} against the 1 to 10 range reported at the end.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class StarDotNetcam extends IPCamera implements PTZDriver
{
	public StarDotNetcam()
	{
		super();
		// init runs after the superclass constructor, so a make loaded from JSON is kept and
		// defaults apply only while make is still null.
		init();
	}
	
	public StarDotNetcam(JSONObject obj)
	{
		super(obj);
		init();
	}
	
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		String make = IPCameraFactory.Make.STARDOT.toString();
		supportedDevices.add(new CameraDevice(make, "Netcam XL"));
		supportedDevices.add(new CameraDevice(make, "Netcam SC"));
		supportedDevices.add(new CameraDevice(make, "Express Video Server"));
		supportedDevices.add(new CameraDevice(make, "Netcam"));
		return supportedDevices;
	}
	
	@Override
	protected void init()
	{
		if (make == null)
		{
			// Falls back to the first listed device, the Netcam XL, so reordering the list changes
			// the default.
			CameraDevice device = getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}
	}
	
	@Override
	public boolean isMultiChannel()
	{
		// Matches the channel placeholder used in the stream and snapshot URLs below.
		return true;
	}
	
	@Override
	public URLCommand getCameraInfoURL()
	{
		return new URLCommand("/info.cgi");
	}
	
	@Override
	public URLCommand getMjpegURL()
	{
		// No MJPEG URL for the plain "Netcam" model
		if (model.equalsIgnoreCase("netcam"))
		{
			// Callers must handle null here; the match ignores case, so "NETCAM" also returns null
			// while "Netcam XL" does not.
			return null;
		}
		return new URLCommand(getTokenizedString("${prefix}/nph-mjpeg.cgi?${cameranumberminusone}"));
	}
	
	@Override
	public URLCommand getSnapshotURL()
	{
		return new URLCommand(getTokenizedString("${prefix}/jpeg.cgi?${cameranumberminusone}"));
	}
	
	@Override
	public URLCommand getPTZCommand(PTZ cmd)
	{
		// Stays null for any command not listed below, such as MOVE_HOME, so the caller gets null
		// instead of a URL.
		String command = null;
		
		switch (cmd)
		{
			case MOVE_STOP:
			command = "/ptz.cgi?stop";
			break;
			
			case MOVE_LEFT:
			command = "/ptz.cgi?left";
			break;
			
			case MOVE_RIGHT:
			command = "/ptz.cgi?right";
			break;
			
			case MOVE_UP:
			command = "/ptz.cgi?up";
			break;
			
			case MOVE_DOWN:
			command = "/ptz.cgi?down";
			break;
			
			case ZOOM_IN:
			command = "/ptz.cgi?in";
			break;
			
			case ZOOM_OUT:
			command = "/ptz.cgi?out";
			break;
			
			case GOTOPRESET:
			// The preset token is the minus-one form, alongside the 1 to 10 range reported by
			// numberedPresetMin and numberedPresetMax.
			command = "/ptz.cgi?go&${presetnumberminusone}";
			break;
			
			case ASSIGNPRESET:
			command = "/ptz.cgi?set&${presetnumberminusone}";
			break;
			
			case INFRARED_ON:
			// Infrared, flip and mirror settings go through admin.cgi rather than ptz.cgi; for
			// infrared, 2 is the value sent for INFRARED_AUTO.
			command = "/admin.cgi?ir_enable=1";
			break;
			
			case INFRARED_OFF:
			command = "/admin.cgi?ir_enable=0";
			break;
			
			case INFRARED_AUTO:
			command = "/admin.cgi?ir_enable=2";
			break;
			
			case FLIP_ON:
			command = "/admin.cgi?invert=1";
			break;
			
			case FLIP_OFF:
			command = "/admin.cgi?invert=0";
			break;
			
			case MIRROR_ON:
			command = "/admin.cgi?mirror=1";
			break;
			
			case MIRROR_OFF:
			command = "/admin.cgi?mirror=0";
			break;
			
			case RELAY_ON:
			command = "/io.cgi?relay=1";
			break;
			
			case RELAY_OFF:
			command = "/io.cgi?relay=0";
			
			default:
			break;
		}
		
		// Every path, even one without placeholders, passes through getTokenizedString before
		// being wrapped.
		return (command != null ? new URLCommand(getTokenizedString(command)) : null);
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
		return 10;
	}
	
}
