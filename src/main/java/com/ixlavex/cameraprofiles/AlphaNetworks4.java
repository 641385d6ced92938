/*
 * Supplies the camera-specific URL paths for a group of pan/tilt cameras: a fixed device list,
 * snapshot and MJPEG URLs, a map from each PTZ action to a command URL, and preset names read from
 * XML. Both constructors call init. When no make came in, init fills make and model from the first
 * listed device, and it always attaches an audio streamer. The stream and snapshot URLs expand the
 * ${prefix} token through getTokenizedString. parsePresets replaces the inherited ptzPresets list
 * and numbers each preset by its position in the XML.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.ACASStreamer;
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
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * camera profile with PTZ support
 * NOTE: This profile is used by the trendnet 512 and 612 series
 *
 */
public class AlphaNetworks4 extends IPCamera implements PTZDriver {
	
	
	/**
	 * list of the devices handled by this profile
	 * @return
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {

		// Order matters: init takes element 0 as the default make and model, so the first entry
		// added here becomes the default device.
		ArrayList<CameraDevice> list=new ArrayList<CameraDevice>();
		String mk = IPCameraFactory.Make.TRENDNET.toString();
		list.add(new CameraDevice(mk,"TV-IP512P"));
		list.add(new CameraDevice(mk,"TV-IP512WN"));
		list.add(new CameraDevice(mk,"TV-IP522P"));
		list.add(new CameraDevice(mk,"TV-IP551WI"));
		list.add(new CameraDevice(mk,"TV-IP572PI"));
		list.add(new CameraDevice(mk,"TV-IP612P"));
		list.add(new CameraDevice(mk,"TV-IP612WN"));
		mk = IPCameraFactory.Make.SPARKLAN.toString();
		list.add(new CameraDevice(mk,"CAS-673"));
		mk = IPCameraFactory.Make.DLINK.toString();
		list.add(new CameraDevice(mk,"DCS-2121"));
		list.add(new CameraDevice(mk,"DCS-5230"));
		list.add(new CameraDevice(mk,"DCS-5635"));
		
		return list;
	}
	
	/**
	 * default constructor
	 */
	public AlphaNetworks4() {
		
		init();
	}
	
	/**
	 * constructor for importing JSON data
	 * @param data
	 */
	public AlphaNetworks4(JSONObject data) {
		super(data);
		
		// init runs after super(data), so a make loaded from the JSON is already set and is not
		// replaced by the defaults.
		init();
	}
	
	/*
	** interface methods
	*/
	
	/**
	 * this gets the resolutions available for selection
	 * @return
	 */
	public ArrayList<String> getAvailableResolutions() {

		// Every model in the list gets the same two sizes.
		ArrayList<String> result=new ArrayList<String>();
		
		result.add("320x240");
		result.add("640x480");
		
		return result;
	}

	/**
	 * URL for the camera info
	 * @return
	 */
	public URLCommand getCameraInfoURL() {
		// Unlike the stream and snapshot URLs, this path has no ${prefix} token and is not passed
		// through getTokenizedString.
		return new URLCommand("/cgi/ptdc.cgi?command=get_ptz_hw_info");
	}
	
	/**
	 * URL for the mjpeg stream
	 * @return
	 */
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/video/mjpg.cgi"));
		
	}
	
	/**
	 * returns the URL command with the PTZ command coded
	 * @param cmd
	 * @return
	 */
	public URLCommand getPTZCommand(PTZ cmd) {
		
		// Any PTZ value without a case below leaves result null, so callers get null for commands
		// this profile does not map.
		URLCommand result=null;
		
		switch(cmd) {
			case MOVE_STOP:
				result=new URLCommand("/cgi/ptdc.cgi?command=stop");
				break;
			case MOVE_LEFT:
				// Relative moves step by 10 on each axis, and the sign gives the direction:
				// negative X is left and positive Y is up, so a diagonal combines both, for
				// example up-left is -10,10.
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=0");
				break;
			case MOVE_RIGHT:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=0");
				break;
			case MOVE_UP:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=10");
				break;
			case MOVE_DOWN:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=-10");
				break;
			case MOVE_UPLEFT:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=10");
				break;
			case MOVE_UPRIGHT:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=10");
				break;
			case MOVE_DOWNLEFT:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=-10");
				break;
			case MOVE_DOWNRIGHT:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=-10");
				break;
			case MOVE_HOME:
				result=new URLCommand("/cgi/ptdc.cgi?command=go_home");
				break;
			case ZOOM_IN:
				// Each zoom call changes magnification by 0.3, in or out by sign.
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_zoom&zoom_mag=0.3");
				break;
			case ZOOM_OUT:
				result=new URLCommand("/cgi/ptdc.cgi?command=set_relative_zoom&zoom_mag=-0.3");
				break;
			case LEFTRIGHT:
				result=new URLCommand("/cgi/ptdc.cgi?command=single_pan");
				break;
			case UPDOWN:
				result=new URLCommand("/cgi/ptdc.cgi?command=single_patrol");
				break;
			case GETPRESETS:
				result=new URLCommand("/eng");
				break;
			case GOTOPRESET:
				// parsePresets numbers presets from 1, so the index here is the number minus one:
				// preset 3 goes to index 2. The token is left unexpanded in this method.
				result=new URLCommand("/cgi/ptdc.cgi?command=goto_preset_position&index=${presetnumberminusone}");
				break;
			case ASSIGNPRESET:
				// The URL carries no query, so no preset number or name is sent with it.
				result=new URLCommand("/admin/ptctl.cgi");
				break;
			case MOTION_ON:
				// The enable flag is passed as the second URLCommand argument, not in the path.
				result=new URLCommand("/eng/admin/mot_detect.cgi","enable=1");
				break;
			case MOTION_OFF:
				result=new URLCommand("/eng/admin/mot_detect.cgi","enable=0");
				break;
			case REBOOT:
				result=new URLCommand("/config/system_reboot.cgi?reboot=go");
				break;
			case RELAY_ON:
				result=new URLCommand("/dev/gpioCtrl.cgi?out1=1");
				break;
			case RELAY_OFF:
				result=new URLCommand("/dev/gpioCtrl.cgi?out1=0");
				break;
		}
		
		return result;	
	}
	
	/**
	 * URL for a snapshot
	 * @return
	 */
	public URLCommand getSnapshotURL() {
		
		return new URLCommand(getTokenizedString("${prefix}/image/jpeg.cgi"));
		
	}
	
	/**
	 * override common init code
	 */
	protected void init() {
		
		// Defaults are applied only when make is null, so a camera built from JSON keeps its own
		// make and model.
		if (make==null) {
			//model should have come in via the constructor
			//this way just sets defaults
			CameraDevice dev=getSupportedDevices().get(0);

			make=dev.getMake();
			model=dev.getModel();
		}
		
		// Runs on every init, so each instance gets a streamer bound to itself.
		setAudioStreamer(new ACASStreamer(this));
		
	}
	
	
	/**
	 * builds the presets from the presetName elements of the XML data
	 */
	public void parsePresets(String presetData) {
		
		// Clearing first makes each parse a replacement, not an append; on an XPath error the list
		// stays empty.
		ptzPresets.clear();
		
		//get all preset names and make presets
		XPath xpath = XPathFactory.newInstance().newXPath();

		try {
			
			String expression="//presetName";
			// "//presetName" matches elements at any depth, in document order, and that order sets
			// the preset numbers.
			NodeList nodes=(NodeList)xpath.evaluate(expression, new InputSource(new StringReader(presetData)), XPathConstants.NODESET);
			if (nodes==null) return;
			
			for(int ctr=0;ctr<nodes.getLength();ctr++) {
				
				Node node=nodes.item(ctr);
				String label=node.getTextContent();
				
				// Empty names are skipped, but ctr still advances, so numbers stay tied to
				// position: if the second element is empty, the third becomes preset 3, not 2.
				if (label!=null&&!label.isEmpty()) {
					PTZPreset newPreset=new PTZPreset(label,ctr+1);
					ptzPresets.add(newPreset);
				}
				
			}
		} catch(XPathExpressionException e) {
			// Errors are only logged and ptzPresets is left cleared.
			IPCameraApplication.debugLog("AlphaNetworks4", e.getMessage())
			;
		}		
	}
	
}
