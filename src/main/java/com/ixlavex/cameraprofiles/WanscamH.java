/*
 * Adapts a group of camera models from several makes to the shared IPCamera and PTZDriver
 * contracts by turning each request into a CGI URL. Each getter builds a path with ${...}
 * placeholders, and most pass it through the inherited getTokenizedString before wrapping it in a
 * URLCommand. Construction ends in init, which falls back to the first entry of
 * getSupportedDevices when no make is set and attaches an audio streamer bound to this camera. The
 * flip and mirror cases read the current orientation state, so one combined value is sent.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.AudiostreamCGIStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class WanscamH extends IPCamera implements PTZDriver
{
	/**
	 * Runs the inherited init first, then this class's init, which fills a default make and model
	 * only if make is still null after that.
	 */
	public WanscamH()
	{
		super.init();
		init();
	}
	
	/**
	 * Loads state from the JSON object first, so a make read from it, if any, is kept and init
	 * does not replace it with the default.
	 */
	public WanscamH(JSONObject jobj)
	{
		super(jobj);
		init();
	}

	/**
	 * Builds a new list on each call. Its order matters because init takes entry 0 as the default
	 * device. Each model is paired with the make assigned in the line just above its block.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> retval = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.WANSCAM.toString();
		retval.add(new CameraDevice(make, "JW0004"));
		retval.add(new CameraDevice(make, "JW0005"));
		retval.add(new CameraDevice(make, "JW0006"));
		retval.add(new CameraDevice(make, "JW0008"));
		retval.add(new CameraDevice(make, "JW0011"));
		retval.add(new CameraDevice(make, "JW0021"));
		make = IPCameraFactory.Make.EYESIGHT.toString();
		retval.add(new CameraDevice(make, "ES-IP809TW"));
		make = IPCameraFactory.Make.IPCAMCENTRAL.toString();
		retval.add(new CameraDevice(make, "IPCC-640W"));
		retval.add(new CameraDevice(make, "IPCC-720W"));
		retval.add(new CameraDevice(make, "IPCC-7205W"));
		retval.add(new CameraDevice(make, "IPCC-7210W"));
		retval.add(new CameraDevice(make, "IPCC-1003XDW"));
		make = IPCameraFactory.Make.AZTECH.toString();
		retval.add(new CameraDevice(make, "WIPC403"));
		return retval;
	}
	
	/** Sets the default make/model if needed and attaches the audio streamer */
	@Override
	public void init()
	{
		/* If make/model not set, set it to the first supported device */
		if (make == null)
		{
			// Given the list order, this is make WANSCAM with model JW0004.
			CameraDevice defaultCameraDevice = getSupportedDevices().get(0);
			make = defaultCameraDevice.getMake();
			model = defaultCameraDevice.getModel();
		}
		// This runs on every init call, so each call installs a new streamer bound to this
		// instance.
		setAudioStreamer(new AudiostreamCGIStreamer(this));
	}
	
	@Override
	public URLCommand getCameraInfoURL()
	{
		String command = "/get_camera_params.cgi?loginuse=${username}&loginpas=${password}";
		return new URLCommand(command);
	}

	@Override
	public URLCommand getMjpegURL()
	{
		// Unlike the PTZ paths, this template and the snapshot template start with ${prefix}. All
		// the tokens are replaced by getTokenizedString before the URL is wrapped.
		String command = "${prefix}/videostream.cgi?loginuse=${username}&loginpas=${password}";
		return new URLCommand(getTokenizedString(command));
	}

	@Override
	public URLCommand getSnapshotURL()
	{
		String command = "${prefix}/snapshot.cgi?loginuse=${username}&loginpas=${password}";
		return new URLCommand(getTokenizedString(command));
	}

	@Override
	public URLCommand getPTZCommand(PTZ command)
	{
		// Stays null for any enum value not listed, which falls through to default. ZOOM_STOP,
		// GETPRESETS and INFRARED_AUTO return null early, so in all these cases the caller gets
		// null instead of a command.
		String commandString = null;
		switch (command)
		{
		case MOVE_STOP:
			commandString = "/decoder_control.cgi?command=1&loginuse=${username}&loginpas=${password}&onestep=0"; 																				
			break;
		case MOVE_LEFT:
			commandString = "/decoder_control.cgi?command=4&loginuse=${username}&loginpas=${password}&onestep=0"; 
			break;
		case MOVE_RIGHT:
			commandString = "/decoder_control.cgi?command=6&loginuse=${username}&loginpas=${password}&onestep=0"; 
			break;
		case MOVE_UP:
			commandString = "/decoder_control.cgi?command=0&loginuse=${username}&loginpas=${password}&onestep=0"; 
		    break;
		case MOVE_DOWN:
			commandString = "/decoder_control.cgi?command=2&loginuse=${username}&loginpas=${password}&onestep=0";
			break;
		case MOVE_UPLEFT:
			commandString = "/decoder_control.cgi?command=90&loginuse=${username}&loginpas=${password}&onestep=0";
			break;
		case MOVE_UPRIGHT:
			commandString = "/decoder_control.cgi?command=91&loginuse=${username}&loginpas=${password}&onestep=0";
			break;
		case MOVE_DOWNLEFT:
			commandString = "/decoder_control.cgi?command=92&loginuse=${username}&loginpas=${password}&onestep=0"; 
			break;
		case MOVE_DOWNRIGHT:
			commandString = "/decoder_control.cgi?command=93&loginuse=${username}&loginpas=${password}&onestep=0"; 
			break;
		case MOVE_HOME:
			commandString = "/decoder_control.cgi?command=25&loginuse=${username}&loginpas=${password}&onestep=0"; 
			break;
		case ZOOM_IN:
			commandString = "/camera_control.cgi?param=17&value=1&loginuse=${username}&loginpas=${password}"; 
			break;
		case ZOOM_OUT:
			commandString = "/camera_control.cgi?param=18&value=1&loginuse=${username}&loginpas=${password}"; 
			break;
		case ZOOM_IN_STOP:
			commandString = "/camera_control.cgi?param=17&value=0&loginuse=${username}&loginpas=${password}"; 
			break;
		case ZOOM_OUT_STOP:
			commandString = "/camera_control.cgi?param=18&value=0&loginuse=${username}&loginpas=${password}";
			break;
		case ZOOM_STOP:
			return null;
		case LEFTRIGHT:
			commandString = "/decoder_control.cgi?command=28&loginuse=${username}&loginpas=${password}&onestep=0";
			break;
		case UPDOWN:
			commandString = "/decoder_control.cgi?command=26&loginuse=${username}&loginpas=${password}&onestep=0";
			break;
		// Goto and assign share one template. The command code comes from the
		// ${foscampresetnumber} token when the string is tokenized, so this method itself does not
		// tell the two apart.
		case GOTOPRESET:
			commandString = "/decoder_control.cgi?command=${foscampresetnumber}&loginuse=${username}&loginpas=${password}&onestep=0"; 																				
			break;
		case ASSIGNPRESET:
			commandString = "/decoder_control.cgi?command=${foscampresetnumber}&loginuse=${username}&loginpas=${password}&onestep=0"; 																				
			break;
		case GETPRESETS:
			return null;
		case INFRARED_ON:
			commandString = "/camera_control.cgi?param=14&value=1&loginuse=${username}&loginpas=${password}";
			break;
		case INFRARED_OFF:
			commandString = "/camera_control.cgi?param=14&value=0&loginuse=${username}&loginpas=${password}";
			break;
		case INFRARED_AUTO:
			return null;
		// param=5 carries flip and mirror together. Across the four branches, 0 is neither, 1 is
		// flip only, 2 is mirror only and 3 is both. For example, FLIP_ON while mirrored sends 3,
		// which keeps the mirror on.
		case FLIP_ON:
			commandString = "/camera_control.cgi?param=5&value="+(isVideoMirrored() ? "3":"1")+"&loginuse=${username}&loginpas=${password}"; 
			break;
		case FLIP_OFF:
			commandString = "/camera_control.cgi?param=5&value="+(isVideoMirrored() ? "2":"0")+"&loginuse=${username}&loginpas=${password}";
			break;
		// Same combined value seen from the mirror side. MIRROR_ON while not flipped sends 2, and
		// MIRROR_OFF while flipped sends 1, so the flip state is kept.
		case MIRROR_ON:
			commandString = "/camera_control.cgi?param=5&value="+(isVideoFlipped() ? "3":"2")+"&loginuse=${username}&loginpas=${password}";
			break;
		case MIRROR_OFF:
			commandString = "/camera_control.cgi?param=5&value="+(isVideoFlipped() ? "1":"0")+"&loginuse=${username}&loginpas=${password}"; 
			break;
		case MOTION_ON:
			commandString = "/set_alarm.cgi?motion_armed=1&loginuse=${username}&loginpas=${password}"; 
			break;
		case MOTION_OFF:
			commandString = "/set_alarm.cgi?motion_armed=0&loginuse=${username}&loginpas=${password}";
			break;
		case REBOOT:
			commandString = "/reboot.cgi?loginuse=${username}&loginpas=${password}";
			break;
		case RELAY_ON:
			commandString = "/decoder_control.cgi?command=94&loginuse=${username}&loginpas=${password}"; 
			break;
		case RELAY_OFF:
			commandString = "/decoder_control.cgi?command=95&loginuse=${username}&loginpas=${password}"; 
			break;
		default:
			break;
		}

		// Tokenizing runs only on a non-null template. It fills ${username}, ${password} and, for
		// the preset cases, the preset token.
		return commandString != null ? new URLCommand(getTokenizedString(commandString)) : null;
	}

	@Override
	public boolean hasNumberedPresets() 
	{ 
		return true; 
	}
	
	/**
	 * Together with numberedPresetMax, this gives presets numbered 1 to 16 inclusive, 16 in all.
	 */
	@Override
	public int numberedPresetMin() 
	{ 
		return 1; 
	}
	
	@Override
	public int numberedPresetMax() 
	{ 
		return 16; 
	}

	/**
	 * Returns a new two-entry list on each call, so changes a caller makes to it do not carry over
	 * to later calls.
	 */
	@Override
	public ArrayList<String> getAvailableResolutions() 
	{
		ArrayList<String> availableResolutions = new ArrayList<String>();
		availableResolutions.add("320x240");
		availableResolutions.add("640x480");
		return availableResolutions;
	}
}
