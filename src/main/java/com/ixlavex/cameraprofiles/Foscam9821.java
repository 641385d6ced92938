/*
 * Adapts a family of Foscam HD cameras to the shared IPCamera and PTZDriver model by turning each
 * action into a tokenized CGIProxy.fcgi or CGIStream.cgi request path. The constructors run init,
 * which fills in a default make and model, registers the "mediaport" setting, and attaches the
 * audio streamer and motion driver that the later audio and motion calls rely on. Video setup
 * posts two sub-stream commands and reads the first for error codes. Turning motion detection on
 * or off is done in two steps: an asynchronous read of the current motion settings, then a write
 * that sends them back with the new isEnable flag. Preset lists arrive as XML and are parsed into
 * the inherited ptzPresets list.
 */
package com.ixlavex.cameraprofiles;

import android.app.Activity;
import android.widget.Toast;

import com.ixlavex.audio.drivers.Foscam9821AudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.data.Features;
import com.ixlavex.motion.drivers.FoscamMediaPortMotionDriver;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.AsyncTaskCallback;
import com.ixlavex.utils.AsyncTaskCompleteWorker;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Foscam9821 extends IPCamera implements PTZDriver {
	/**
	 * Created once in init and shared by the three talk methods at the end of the class; each of
	 * them checks it for null before use.
	 */
	private Foscam9821AudioStreamer streamer = null;
	
	/***** Constructors *****/
	
	public Foscam9821() {
		super();
		// init runs after the superclass constructor so it can see any make and model that
		// super(json) restored.
		this.init();
	}
	
	public Foscam9821(JSONObject json) {
		super(json);
		this.init();
	}
	
	/***** Initialization *****/
	
	protected void init() {
		// A camera built without a stored make falls back to the first entry of
		// getSupportedDevices, the 9801W.
		if(this.make == null) {
			CameraDevice device = Foscam9821.getSupportedDevices().get(0);
			this.make = device.getMake();
			this.model = device.getModel();
		}
		
		// Registers the media port setting with a default of 888 unless it already exists;
		// getMediaPort reads it for models that are not V2.
		addCustomDataIfMissing("mediaport", "Media Port", "888", "int");
		streamer = new Foscam9821AudioStreamer(this);
		this.setAudioStreamer(streamer);
		this.setMotionDriver(new FoscamMediaPortMotionDriver(this));
	}
	
	/**
	 * Builds a new list on each call. The V2 names from getV2Models are added after the nine fixed
	 * entries, so index 0 is always the 9801W that init uses as its default.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.FOSCAM.toString();
		
		supportedDevices.add(new CameraDevice(make, "9801W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9802W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9804W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9805E", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9805W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9818W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9821W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9826W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		supportedDevices.add(new CameraDevice(make, "9831W", Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		
		// V2 models are listed as well
		for (String model : getV2Models()) {
			supportedDevices.add(new CameraDevice(make, model, Features.INFRARED, Features.PANTILT, Features.LISTEN, Features.TALK, Features.ZOOM, Features.MOTIONDETECT, Features.DIGITALIO));
		}
		
		return supportedDevices;
	}

	
	/***** IPCamera overrides *****/

	public URLCommand getCameraInfoURL() {
		return new URLCommand("/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=getDevInfo");
	}
	
	
	public boolean usesSharedAudioVideoThread() {
		return false;
	}
	
	// This method consolidates a list of models that require a special method to get the media port
	private static ArrayList<String> getV2Models() {
		ArrayList<String> v2Models = new ArrayList<String>();
		v2Models.add("9821W V2");
		v2Models.add("9826W");
		v2Models.add("9831W");
		return v2Models;
	}
	
	/**
	 * Compares case-insensitively against getV2Models, so "9821w v2" matches. _model must not be
	 * null, because equalsIgnoreCase is called on it.
	 */
	public static boolean isFoscamV2Compatible(String _model) {
		boolean compatible = false;
		for (String model : getV2Models()) {
			if(_model.equalsIgnoreCase(model)) {
				compatible = true;
				break;
			}
		}
		return compatible;
	}
	
	// V2 models use the regular port for media, others use the configured media port
	public int getMediaPort() {
		int port;
		if (Foscam9821.isFoscamV2Compatible(this.model)) {
			port = this.getPort();
		} else {
			mediaPort = getCustomIntValue("mediaport");
			port = mediaPort;
		}
		return port;
	}
	
	/**
	 * Returns false only when the setSubStreamFormat request cannot be sent or its reply reports
	 * an error other than -3. A failure in the second request is only logged, and the method still
	 * returns true.
	 */
	public boolean performVideoSetup() {
		boolean result = false;
		super.performVideoSetup();
		
		URLCommand cmd = new URLCommand(this.getTokenizedString("${prefix}/cgi-bin/CGIProxy.fcgi?cmd=setSubStreamFormat&format=1&usr=${username}&pwd=${password}"));
		HttpURLConnection conn;
		
		try {
			conn = (HttpURLConnection) this.sendCommand(cmd, true);
			InputStream stream = conn.getInputStream();
			DataInputStream dis = new DataInputStream(stream);

			// read all lines
			while(true) {
				String line = dis.readLine();
				
				if(line != null && line.contains("<result>-")) {
					// check for errors
					if(line.contains("-2</result")) {
						httpResponseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
						httpResponseMessage = "Invalid username or password";
						conn.disconnect();
						return result;
						
					} else if(!line.contains("-3</result>")) {
						httpResponseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
						httpResponseMessage = "Unknown error code returned from camera";
						conn.disconnect();
						return result;
					}

				} else if(line != null && line.length() > 0) {
					continue;
				}
				break;
			}

			conn.disconnect();

		} catch (IOException e) {
			// -1 marks a transport failure, as opposed to an HTTP status returned by the camera.
			httpResponseCode = -1;
			httpResponseMessage = "Connection Failed";
			IPCameraApplication.debugLog("Foscam9821", e.getMessage());
			return result;
		}
		
		// Runs only after the format request succeeded. The connection is opened and closed
		// without reading the reply.
		URLCommand typeCmd = new URLCommand(this.getTokenizedString("${prefix}/cgi-bin/CGIProxy.fcgi?cmd=setSubStreamType&streamType=0&usr=${username}&pwd=${password}"));
		
		try {
			conn = (HttpURLConnection) this.sendCommand(typeCmd, true);
			conn.disconnect();
		} catch (IOException e) {
			IPCameraApplication.debugLog("Foscam9821", e.getMessage());
		}
		
		return true;
	}

	public URLCommand getMjpegURL() {
		return new URLCommand(this.getTokenizedString("${prefix}/cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr=${username}&pwd=${password}"));
	}
	
	public URLCommand getSnapshotURL() {
		return new URLCommand(this.getTokenizedString("${prefix}/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=${username}&pwd=${password}"));
	}
	
	// If the command is to enable or disable motion detect, handle it specially
	// Otherwise call the parent implementation
	public boolean sendPTZCommand(URLCommand command, Activity activity) { 
		// Stays true on the motion branch because that work finishes asynchronously, so the return
		// value cannot reflect its outcome.
		boolean result = true;
		String cmd = command.getCmd();
		
		// The rebuilt request from performMotionConfigCommand also contains setMotionDetectConfig;
		// it goes to the parent's sendPTZCommand directly, so it is not intercepted here again.
		if(cmd.contains("setMotionDetectConfig") && !cmd.contains("schedule")) {
			performMotionConfigCommand(command.getCmd().contains("isEnable=1"), activity);
			
		} else {
			result = super.sendPTZCommand(command, activity);
		}
		
		return result;
	}
	
	// Retrieve the children nodes of the response from /CGI_Result
	public String getCGIResultNodes(String xml) {
		String nodestring = "";
		try {
			XPathFactory factory = XPathFactory.newInstance();
	        XPath xPath = factory.newXPath();
	          
	        String xpathExpression = "/CGI_Result/*";
	          
	        XPathExpression expr = xPath.compile(xpathExpression);
	        Object result = expr.evaluate(new InputSource(new StringReader(xml)), XPathConstants.NODESET);
	        NodeList keys = (NodeList)result;
	        for (int i = 0; i < keys.getLength(); i++) {
            	Node n = keys.item(i);
            	if(n != null && n.getNodeType() == Node.ELEMENT_NODE) { 
            		String name = n.getNodeName();
            		// isEnable is dropped because performMotionConfigCommand puts its own value
            		// first, and result is only the reply status.
            		if(!name.equalsIgnoreCase("result") && !name.equalsIgnoreCase("isEnable")) {
	            		if(nodestring.length() > 0) {
	            			nodestring += "&";
	            		}
		            	nodestring += n.getNodeName() + "=" + n.getTextContent();
            		}
            	}
            }
            		
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return nodestring;
	}
	
	// Fetches the current motion detection settings and resends them together with the new isEnable value
	public void performMotionConfigCommand(final boolean enable, final Activity activity) {
		// This read is issued first; the set request is built only inside the completion callback,
		// once the current values are known.
		URLCommand cmd = new URLCommand(this.getTokenizedString("${prefix}/cgi-bin/CGIProxy.fcgi?cmd=getMotionDetectConfig&usr=${username}&pwd=${password}"));

		// create worker for firing the set command once the current settings are received
		AsyncTaskCallback callback = new AsyncTaskCallback (this.getIPCamera(),
				new AsyncTaskCompleteWorker<Integer, String, String>() {

					public void onTaskComplete (Integer httpCode, String httpMessage, String result) {
						IPCameraApplication.debugLog("Camera", "PTZ Command response: (" + httpCode + ") " + result);

						// Integer division treats 200 to 299 as success; for example, 401 / 100 is
						// 4, so a 401 shows the failure toast.
						if((httpCode / 100) != 2) {
							Toast toast = Toast.makeText(activity, "Command Failed\n" + httpMessage + " (" + httpCode + ")",Toast.LENGTH_SHORT);
							IPCameraApplication.showCenteredToast(toast);

						} else {
				            // parse the results 
				            String nodeString = Foscam9821.this.getCGIResultNodes(result);
				            // Without the current settings a set command would reset them.
				            if (nodeString.length() == 0) {
				            	IPCameraApplication.showCenteredToast(Toast.makeText(activity, "Command Failed\nNo motion settings read", Toast.LENGTH_SHORT));
				            	return;
				            }
				            
				            // With enable true and nodeString "linkage=3", the path becomes
				            // "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig&isEnable=1&linkage=3&usr=${username}&pwd=${password}"
				            // before tokenizing.
				            String mdCommand = "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig&isEnable=" + (enable ? "1" : "0");
				            mdCommand += "&" + nodeString + "&usr=${username}&pwd=${password}";
				            
				            Foscam9821.super.sendPTZCommand(new URLCommand(Foscam9821.this.getTokenizedString(mdCommand)), activity);
						}
					}
		});
		
		callback.execute(cmd);
	}

	
	/***** PTZDriver methods *****/
	public URLCommand getPTZCommand(PTZ cmd) {
		// Returns null for any PTZ value without a case, so callers must check for null.
		// Placeholders such as ${username} and ${presetName} are left in the string for
		// getTokenizedString to handle.
		String command = null;
		switch(cmd) {
			case MOVE_STOP:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzStopRun";
				break;
				
			case MOVE_LEFT:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveLeft";
				break;
				
			case MOVE_RIGHT:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveRight";
				break;
				
			case MOVE_UP:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveUp";
				break;
			
			case MOVE_DOWN:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveDown";
				break;
				
			case MOVE_UPLEFT:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveTopLeft";
				break;
				
			case MOVE_UPRIGHT:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveTopRight";
				break;
				
			case MOVE_DOWNLEFT:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveBottomLeft";
				break;
				
			case MOVE_DOWNRIGHT:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzMoveBottomRight";
				break;
			
			case MOVE_HOME:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzReset";
				break;
			
			case ZOOM_IN:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=zoomIn";
				break;
				
			case ZOOM_OUT:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=zoomOut";
				break;
				
			case ZOOM_STOP:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=zoomStop";
				break;
				
			case LEFTRIGHT:
				// Both cruise commands start a named cruise map on the camera, Horizontal for
				// LEFTRIGHT and Vertical for UPDOWN.
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzStartCruise&mapName=Horizontal";
				break;
				
			case UPDOWN:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzStartCruise&mapName=Vertical";
				break;
				
			case GETPRESETS:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=getPTZPresetPointList";
				break;
				
			case GOTOPRESET:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=ptzGotoPresetPoint&name=${presetName}";
				break;
				
			case INFRARED_ON:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=openInfraLed";
				break;
				
			case INFRARED_OFF:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=closeInfraLed";
				break;
				
			case INFRARED_AUTO:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=setInfraLedConfig&mode=0";
				break;
				
			case INFRARED_MANUAL:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=setInfraLedConfig&mode=1";
				break;

			case FLIP_ON:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=flipVideo&isFlip=1";
				break;
				
			case FLIP_OFF:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=flipVideo&isFlip=0";
				break;
				
			case MIRROR_ON:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=mirrorVideo&isMirror=1";
				break;
				
			case MIRROR_OFF:
				command = "/cgi-bin/CGIProxy.fcgi?usr=${username}&pwd=${password}&cmd=mirrorVideo&isMirror=0";
				break;
				
			case MOTION_ON:
				command = "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig?usr=${username}&pwd=${password}&isEnable=1";
				break;

			case MOTION_OFF:
				command = "/cgi-bin/CGIProxy.fcgi?cmd=setMotionDetectConfig?usr=${username}&pwd=${password}&isEnable=0";
				break;
				
			case REBOOT:
				command = "/cgi-bin/CGIProxy.fcgi?cmd=rebootSystem&usr=${username}&pwd=${password}";
				break;

			default:
				break;
		}
		return (command != null) ? new URLCommand(this.getTokenizedString(command)) : null;
	}
	
	/**
	 * Reads cnt, then reads point0 through point(cnt-1). Each non-empty label becomes a preset
	 * whose index is its point number, so skipped slots leave gaps. For example, cnt=2 with
	 * point0="Door" and point1 empty yields a single preset, ("Door", 0).
	 */
	public void parsePresets(String presetData) {
		XPath xPath =  XPathFactory.newInstance().newXPath();
		String expression = "/CGI_Result/cnt";
		int ctr = 0;
		String label = "";
        
        try {
        	String count = xPath.evaluate(expression, new InputSource(new StringReader(presetData)));
        	if(count != null) {
        		// Old presets are cleared before the count is parsed, so a cnt value that is not a
        		// number leaves the list empty and logs a NumberFormatException.
        		ptzPresets.clear();
        		
	        	// The count string is parsed again on every pass of the loop. Each point is
	        	// evaluated against a new InputSource built from the same XML text.
	        	for(ctr = 0; ctr < Integer.valueOf(count).intValue(); ctr++) {
	        		expression = "/CGI_Result/point" + Integer.toString(ctr);
	        		label = xPath.evaluate(expression, new InputSource(new StringReader(presetData)));
	        		
	        		if(label != null && !label.isEmpty()) {
	        			PTZPreset newPreset = new PTZPreset(label, ctr);
	        			ptzPresets.add(newPreset);
	        		}
	        	}
        	}
        	
        } catch (XPathExpressionException e) {
        	IPCameraApplication.debugLog("Foscam9821", e.getMessage());
        } catch (NumberFormatException e) {
        	IPCameraApplication.debugLog("Foscam9821", e.getMessage());        	
        }
	}
	
	
	/***** Overridden methods *****/
	
	public ArrayList<String> getAvailableResolutions() {
		// Only these two sizes are offered, in ascending order.
		ArrayList<String> resolutions = new ArrayList<String>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}
	
	public boolean supportsTalk() { return true; }
	/**
	 * The three talk methods pass straight through to the streamer created in init and do nothing
	 * if it is absent.
	 */
	public void connectAudioOutput() {
		if(streamer != null) {
			streamer.connectAudioOut();
		}
	}
	
	public void disconnectAudioOutput() {
		if(streamer != null) {
			streamer.disconnectAudioOut();
		}
	}
	
	public void transmitAudio(short[] data, int length) {
		if(streamer != null) {
			streamer.transmitAudioOut(data, length);
		}
	}
}
