/*
 * Camera profile for the IPUX ICS-8220 and Jetview JE-M820D1A, built on IPCamera and answering the
 * PTZDriver calls with fixed CGI paths. Each constructor runs init after the superclass
 * constructor, so make and model fall back to the first supported device only when nothing has set
 * make yet. URL getters pass a path template through getTokenizedString and wrap the result in a
 * URLCommand. parsePresets rebuilds the inherited ptzPresets list from a plain key=value reply.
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

public class IPuxH264 extends IPCamera implements PTZDriver {
	public IPuxH264() {
		super();
		init();
	}

    public IPuxH264(JSONObject json) {
        super(json);
        init();
    }

    /**
     * The first entry is the default that init falls back on, so reordering this list changes the
     * make and model of cameras built without one.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
		final ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		String make = IPCameraFactory.Make.IPUX.toString();
		supportedDevices.add(new CameraDevice(make, "ICS-8220"));
		make = IPCameraFactory.Make.JETVIEW.toString();
		supportedDevices.add(new CameraDevice(make, "JE-M820D1A"));
		return supportedDevices;
	}

	@Override
	protected void init() {
		// A make that is already set, for example by the JSON constructor's superclass call, is
		// kept, and model is left untouched with it.
		if(make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make 				= device.getMake();
			model				= device.getModel();
		}
	}

    @Override
	public URLCommand getCameraInfoURL() {
		return new URLCommand("/cgi/admin/param.cgi?action=alllist");
	}

	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/ipcam/mjpeg.cgi"));
	}

	@Override
	public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/ipcam/jpeg.cgi"));
	}

	@Override
	public URLCommand getPTZCommand(final PTZ cmd) {
        String command = null;

        // Only the image, relay and reboot commands are mapped. Any other PTZ value, such as a
        // move or zoom, leaves command null, so the method returns null.
        switch(cmd) {
        	case INFRARED_ON: 			command = "/admin/trigger.cgi?night=1"; break;
        	case INFRARED_OFF: 			command = "/admin/trigger.cgi?night=0"; break;
        	case FLIP_ON: 				command = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Flip=on"; break;
        	case FLIP_OFF:				command = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Flip=off"; break;
        	case MIRROR_ON:				command = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Mirror=on"; break;
        	case MIRROR_OFF:			command = "/cgi/admin/param.cgi?action=update&group=ImageSource.IO.Sensor&Mirror=off"; break;
        	case REBOOT:				command = "/cgi/admin/restart.cgi"; break;
        	case RELAY_ON:				command = "/admin/trigger.cgi?alarm=1"; break;
        	case RELAY_OFF:				command = "/admin/trigger.cgi?alarm=0"; break;
        }

        return command != null ? new URLCommand(getTokenizedString(command)) : null;
	}

	@Override
	public ArrayList<String> getAvailableResolutions() {
		final ArrayList<String> resolutions = new ArrayList<>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}

	@Override
	public void parsePresets(String presetData) {
		ptzPresets.clear();
		// Lines are split on CRLF, so a reply that uses bare LF stays one line and yields at most
		// one preset. For example, "Position3=Door" gives the key "3" after stripping and a preset
		// named Door with number 3. A value that itself holds '=' splits into three parts and is
		// skipped.
		final String[] lines = presetData.split("\r\n");
		for(final String line:lines) {
			if(line.startsWith("Position")) {
				final String[] props = line.split("=");
				if(props != null && props.length == 2) {
					props[0] = props[0].replaceAll("Position", "");

					// A key whose remainder is not a plain integer makes Integer.valueOf throw
					// NumberFormatException. It is not caught here, so the presets parsed so far
					// stay in the list.
					final int presetNumber 	= Integer.valueOf(props[0]);
					final String value 		= props[1];
					final PTZPreset newPreset 	= new PTZPreset(value, presetNumber);
					ptzPresets.add(newPreset);
				}
			}
		}
	}
}
