/*
 * Profile for the IVC Relay PC software, which serves several cameras through one host. Every
 * stream, control and reboot path therefore carries a ${cameranumber} token, and isMultiChannel
 * reports true. As in the other profiles, the constructors call init so that an instance with no
 * make falls back on the single supported device. getPTZCommand maps moves, zoom, presets and
 * reboot onto /control, /info and /reboot paths. parsePresets reads preset names from an XML
 * inventory by querying ids in sequence.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

public class IVCRelay extends IPCamera implements PTZDriver {
	public IVCRelay() {
		super();
		init();
	}

    public IVCRelay(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
		final ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.IVCCO.toString(), "IVC Relay PC Software"));
		return supportedDevices;
	}


	@Override
	protected void init() {
		if(make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make 				= device.getMake();
			model				= device.getModel();
		}
	}

	@Override
	public URLCommand getMjpegURL() {
		// The stream and snapshot templates differ only in the path segment that follows the
		// camera number.
		return new URLCommand(getTokenizedString("${prefix}/video/${cameranumber}/0/999"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/video/${cameranumber}/1/999"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		URLCommand command 	= null;
		String command1 		= null;

		switch (cmd) {
			case MOVE_LEFT: 		command1 = "/control/${cameranumber}/cmd=dir&dir=l&dist=0.5&unit=frame"; 	break;
			case MOVE_RIGHT: 		command1 = "/control/${cameranumber}/cmd=dir&dir=r&dist=0.5&unit=frame"; 	break;
			case MOVE_UP: 			command1 = "/control/${cameranumber}/cmd=dir&dir=u&dist=0.5&unit=frame"; 	break;
			case MOVE_DOWN: 		command1 = "/control/${cameranumber}/cmd=dir&dir=d&dist=0.5&unit=frame"; 	break;
			// Home is sent as a go-to of preset 0 rather than as a direction move; GOTOPRESET
			// relies on a ${presetnumber} token in the same template.
			case MOVE_HOME: 		command1 = "/control/${cameranumber}/cmd=dir&dir=p&presetnumber=0"; 		break;
			case ZOOM_IN: 			command1 = "/control/${cameranumber}/cmd=dir&dir=z&dist=11"; 				break;
			case ZOOM_OUT: 			command1 = "/control/${cameranumber}/cmd=dir&dir=z&dist=0"; 				break;
			case GETPRESETS: 		command1 = "/info/${cameranumber}/getvar&ivcinventory"; 					break;
			case GOTOPRESET: 		command1 = "/control/${cameranumber}/cmd=dir&dir=p&presetnumber=${presetnumber}"; break;
			// Image and infrared commands return null at once. PTZ values not listed anywhere in
			// the switch also leave command1 null and give null.
			case INFRARED_ON:
			case INFRARED_OFF:
			case INFRARED_AUTO:
			case FLIP_ON:
			case FLIP_OFF:
			case MIRROR_ON:
			case MIRROR_OFF:
						return command;
			case REBOOT: command1 = "/reboot/${cameranumber}"; break;
		}

		if(command1 != null) {command = new URLCommand(getTokenizedString(command1)); }

		return command;
	}

	@Override
	public boolean isMultiChannel() {
		return true;
	}

	@Override
	public void parsePresets(String presetData) {
		final XPath xPath = XPathFactory.newInstance().newXPath();
		int presetCtr = 0;
		
		// The list is cleared first, so after an early stop it holds only the presets found before
		// it.
		ptzPresets.clear();
		boolean go = true;
		
		while(go) {
			
			try {
				// Ids are probed from 0 upward, and the loop ends at the first id with no name.
				// For example, ids 0, 1 and 3 yield presets 0 and 1 only. Each preset number comes
				// from the counter, not from the data.
				final String expression = "//preset[id='" + presetCtr + "']/name";
				// A fresh StringReader is built on every pass because one parse consumes an
				// InputSource's reader, so the whole reply is parsed again for each preset.
				final String name 	= xPath.evaluate(expression, new InputSource(new StringReader(presetData)));
				
				// XPath turns a missing node into an empty string, and that is what ends the loop
				// here.
				if(name != null && name.length() > 0) {
					
					final PTZPreset newPreset = new PTZPreset(name, presetCtr++);
					ptzPresets.add(newPreset);
				}
				else {go = false;}
			}
			catch (final XPathExpressionException xPee) {IPCameraApplication.debugLog("IVCRelay", xPee.getMessage()); go = false;}
			catch (final NumberFormatException nfe) 	{IPCameraApplication.debugLog("IVCRelay", nfe.getMessage()); go = false;}
		}
	}
}
