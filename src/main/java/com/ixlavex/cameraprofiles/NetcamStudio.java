/*
 * Connects the app to a PC video server's JSON web service on a separate configurable port.
 * performVideoSetup logs in there once and keeps the returned session token, and getPTZCommand
 * later puts that token into pan and tilt request URLs. The MJPEG and snapshot URLs are built from
 * the camera prefix instead, indexed per channel because the server hosts several sources. The web
 * service port is stored as custom data added during init.
 */
package com.ixlavex.cameraprofiles;

import android.util.Log;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NetcamStudio extends IPCamera implements PTZDriver {

	/**
	 * Holds the token from the last Login reply that parsed; it stays null until then, and later
	 * PTZ URLs depend on it.
	 */
	private String sessionToken = null;

	public NetcamStudio()
	{
		super();
		this.init();
	}

	public NetcamStudio(JSONObject jobj)
	{
		super(jobj);	
		this.init();
	}

	public static ArrayList<CameraDevice> getSupportedDevices()
	{
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		supportedDevices.add(new CameraDevice(IPCameraFactory.Make.NETCAMSTUDIO.toString(),"PC Software"));
		return supportedDevices;
	}

	@Override
	protected void init()
	{
		// Only when the superclass constructor left make unset do make and model fall back to the
		// single supported device.
		if (this.make==null) {
			/* Set this cameras default values */
			CameraDevice device = NetcamStudio.getSupportedDevices().get(0);
			this.make = device.getMake();
			this.model = device.getModel();	
		}
		
		// Runs after the defaults so that every instance gets a webserviceport entry before any
		// URL is built.
		this.populateCustomData();
	}

	@Override
	public boolean performVideoSetup()
	{
		boolean success;

		/* Log in to the webservice to obtain a session token */

		if (this.videoSetupPerformed == false)
		{
			int webserviceport = this.getCustomIntValue("webserviceport");
			// A stored value of -1 makes setup fail before any network call is made.
			if (webserviceport==-1) { return false; }

			URLCommand cmd = new URLCommand(protocol + "://" + _ip + ":" + Integer.toString(webserviceport) + getTokenizedString("/Json/Login?username=${username}&password=${password}"));

			try {
				HttpURLConnection con = (HttpURLConnection) sendCommand(cmd);

				if (con!=null) {

					// A non-OK reply skips parsing, so sessionToken stays as it was, but the
					// connection is still disconnected below.
					if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
						InputStream result = con.getInputStream();
						BufferedInputStream in = new BufferedInputStream(result);
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						int l=0;
						l=in.read(buf);
						while (l != -1) {
							bout.write(buf, 0, l);
							l=in.read(buf);
						}
						in.close();
						// The body is decoded with the platform default charset.
						String json = new String(bout.toByteArray());

						try {
							JSONObject jobj = new JSONObject(json);

							// A reply without a SessionToken key makes get throw JSONException,
							// which is logged, leaving the token unchanged.
							sessionToken = (String) jobj.get("SessionToken");
						} catch (JSONException e) {
							Log.e("JSON Parser", "Error parsing data " + e.toString());
						}    	

						IPCameraApplication.debugLog("NetcamStudio","Login Response received, session token " + (sessionToken != null ? "present" : "missing"));
					}
					con.disconnect();
				} 

				// The base setup runs whether or not a token was obtained; only an IOException or
				// a missing port makes this method return false.
				success = super.performVideoSetup();
			} catch (IOException e) {
				IPCameraApplication.debugLog("NetcamStudio",e.getMessage());
				success = false;
			}
		} else {
			// Later calls skip the login and report success.
			success=true;
		}
		return success;
	}

	/* 
	 * URL Commands 
	 */

	@Override
	public URLCommand getMjpegURL()
	{
		// The ${cameranumberminusone} token picks the server source for this channel, so camera
		// number 1 maps to path /mjpeg/0.
		return new URLCommand(getTokenizedString("${prefix}/mjpeg/${cameranumberminusone}"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/jpeg/${cameranumberminusone}"));
	}

	@Override
	public boolean isMultiChannel()
	{
		return true;
	}

	@Override
	public URLCommand getPTZCommand(PTZ cmd)
	{
		URLCommand command = null;
		String commandPath = null;

		switch (cmd)
		{
		case MOVE_UP:
			commandPath = "/Json/SendPTZCommandJson?sourceId=${cameranumberminusone}&x=0&y=0&command=Up&authToken=${authtoken}";
			break;
		case MOVE_DOWN:
			commandPath = "/Json/SendPTZCommandJson?sourceId=${cameranumberminusone}&x=0&y=0&command=Down&authToken=${authtoken}";
			break;
		case MOVE_LEFT:
			commandPath = "/Json/SendPTZCommandJson?sourceId=${cameranumberminusone}&x=0&y=0&command=Left&authToken=${authtoken}";
			break;
		case MOVE_RIGHT:
			commandPath = "/Json/SendPTZCommandJson?sourceId=${cameranumberminusone}&x=0&y=0&command=Right&authToken=${authtoken}";
			break;

		// Only the four straight moves are mapped; every other command leaves commandPath null,
		// and the method returns null.
		case MOVE_DOWNLEFT:
		case MOVE_DOWNRIGHT:
		case MOVE_UPLEFT:
		case MOVE_UPRIGHT:
		case MOVE_STOP:
		case MOVE_HOME:
		case ZOOM_IN:
		case ZOOM_OUT:
		case ZOOM_STOP:
		case GOTOPRESET:
		case ASSIGNPRESET:
		case INFRARED_ON:
		case INFRARED_OFF:
		case INFRARED_AUTO:
		case FLIP_ON:
		case FLIP_OFF:
		case MIRROR_ON:
		case MIRROR_OFF:
		case REBOOT:
			commandPath = null;
			break;
		}

		if(commandPath != null)
		{
			// The PTZ request goes to the web service port, not the stream port, and a -1 port
			// yields no command.
			int webserviceport = this.getCustomIntValue("webserviceport");
			if (webserviceport==-1) { return null; }
			
			// If the host or protocol is unset, the path stays relative.
			if (_ip!=null && protocol!=null) {
				commandPath = protocol + "://" + _ip + ":" + Integer.toString(webserviceport) + commandPath;
			}
			
			// The token is filled in before tokenizing, and ${authtoken} is left to
			// getTokenizedString when no login has succeeded.
			if (this.sessionToken!=null) {
				commandPath = commandPath.replace("${authtoken}",this.sessionToken);
			}
			command = new URLCommand(getTokenizedString(commandPath));
		}

		return command;
	}

	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> resolutions = new ArrayList<String>();

		resolutions.add("320x240");
		resolutions.add("640x480");

		return resolutions;
	}

	@Override
	public void populateCustomData()
	{
		// Added only when absent, so a port the user saved is kept; 8124 is the default.
		this.addCustomDataIfMissing("webserviceport","Webservice Port","8124","int");
	}
}
