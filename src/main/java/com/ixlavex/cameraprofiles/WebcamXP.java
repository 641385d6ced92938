/*
 * Profile for the webcamXP and webcam 7 PC software, which can serve several cameras at once. Each
 * request path carries ${cameranumber} and is expanded through getTokenizedString, so the selected
 * source decides which feed the stream, snapshot, info and PTZ requests reach. PTZ support covers
 * single steps in four directions plus zoom in and out.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.cameraprofiles.IPCameraFactory.Make;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebcamXP extends IPCamera implements PTZDriver{

	public WebcamXP() {
		super();
		init();
	}

	public WebcamXP(JSONObject jo) {
		super(jo);
		init();
	}

	/**
	 * Both entries share the WEBCAMXP make; the first is the default that init() uses.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> cameras = new ArrayList<CameraDevice>();
		cameras.add(new CameraDevice(Make.WEBCAMXP.toString(),"webcamXP PC Software"));
		cameras.add(new CameraDevice(Make.WEBCAMXP.toString(),"webcam 7 PC Software"));
		return cameras;
	}	
	
	@Override
	protected void init() {
		if (make == null) {
			CameraDevice cd = getSupportedDevices().get(0);
			make = cd.getMake();
			model = cd.getModel();
		}
	}


	@Override
	public URLCommand getCameraInfoURL() {
		// The info request is the PTZ endpoint for the chosen source.
		return new URLCommand(this.getTokenizedString("/ptz?src=${cameranumber}"));
	}

	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/cam_${cameranumber}.cgi"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/cam_${cameranumber}.jpg"));
	}
	
	/**
	 * Moves are one-step offsets: x of -1 goes left and 1 right, y of -1 up and 1 down, zoom of 1
	 * in and -1 out. Any other action leaves command null and returns null.
	 */
	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		URLCommand urlCommand = null;
		String command = null;
		switch(cmd) {
		case MOVE_LEFT:
			command = "/ptz?movex=-1&src=${cameranumber}";
			break;
		case MOVE_RIGHT:
			command = "/ptz?movex=1&src=${cameranumber}";
			break;
		case MOVE_UP:
			command = "/ptz?movey=-1&src=${cameranumber}";
			break;
		case MOVE_DOWN:
			command = "/ptz?movey=1&src=${cameranumber}";
			break;
		case ZOOM_IN:
			command = "/ptz?zoom=1&src=${cameranumber}";
			break;
		case ZOOM_OUT:
			command = "/ptz?zoom=-1&src=${cameranumber}";
			break;
		}
		if(command != null) {
			urlCommand = new URLCommand(getTokenizedString(command));
		}
		
		return urlCommand;
	}

	@Override
	public boolean isMultiChannel() {
		return true;
	}
	
	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> availableResolutions = new ArrayList<String>();
		availableResolutions.add("320x240");
		availableResolutions.add("640x480");
		return availableResolutions;
	}

	
}
