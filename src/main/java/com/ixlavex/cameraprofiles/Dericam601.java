/*
 * Maps PTZ, preset, infrared, flip/mirror, motion-arming and reboot requests to CGI paths for a
 * second group of cameras. Every PTZ path is built as a plain string and passed once through
 * getTokenizedString before it is wrapped in a URLCommand. As in the sibling profile, init() sets
 * a default make and model when none is present and installs a FoscamAudioStreamer, which the talk
 * methods use.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.FoscamAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Dericam601 extends IPCamera implements PTZDriver {

	

	
	public Dericam601(){
		super.init();
		init();
	}
	
	public Dericam601(JSONObject serializedCamera){
		super(serializedCamera);
		init();
		
	}
	
	/**
	 * When make is null, make and model both come from the first getSupportedDevices() entry, the
	 * M601W.
	 */
	public void init(){
		if (this.make == null){
			CameraDevice device = getSupportedDevices().get(0);
			this.make = device.getMake();
			this.model = device.getModel();
		}
		this.setAudioStreamer(new FoscamAudioStreamer(this));
	}
	public static ArrayList<CameraDevice> getSupportedDevices(){
		ArrayList<CameraDevice> supportedCameras = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.DERICAM.toString();
		supportedCameras.add(new CameraDevice(make, "M601W"));
		make = IPCameraFactory.Make.EASYN.toString();
		supportedCameras.add(new CameraDevice(make, "H6"));
		return supportedCameras;
	}

	public URLCommand getCameraInfoURL(){
		return new URLCommand("/get_camera_params.cgi");
		
	}
	
	public URLCommand getMjpegURL(){
		return new URLCommand(getTokenizedString("${prefix}/videostream.cgi"));
	}
	
	public URLCommand getSnapshotURL(){
		return new URLCommand(getTokenizedString("${prefix}/snapshot.cgi"));
	}	

	@Override
	public URLCommand getPTZCommand(PTZ cmd){
		String sPTZ = null;
		switch(cmd){
			case MOVE_STOP:
				sPTZ = "/decoder_control.cgi?command=1";
				break;
			case MOVE_LEFT:
				sPTZ = "/decoder_control.cgi?command=4";
				break;
			case MOVE_RIGHT:
				sPTZ = "/decoder_control.cgi?command=6";
				break;
			case MOVE_UP:
				sPTZ = "/decoder_control.cgi?command=2";
				break;
			case MOVE_DOWN:
				sPTZ = "/decoder_control.cgi?command=0";
				break;
			case MOVE_UPLEFT:
				sPTZ = "/decoder_control.cgi?command=90";
				break;
			case MOVE_UPRIGHT:
				sPTZ = "/decoder_control.cgi?command=91";
				break;
			case MOVE_DOWNLEFT:
				sPTZ = "/decoder_control.cgi?command=92";
				break;
			case MOVE_DOWNRIGHT:
				sPTZ = "/decoder_control.cgi?command=93";
				break;
			case MOVE_HOME:
				sPTZ = "/decoder_control.cgi?command=25";
				break;
			case ZOOM_IN:
				sPTZ = "/decoder_control.cgi?command=16";
				break;
			case ZOOM_OUT:
				sPTZ = "/decoder_control.cgi?command=18";
				break;
			case ZOOM_IN_STOP:
				sPTZ = "/decoder_control.cgi?command=17";
				break;
			case ZOOM_OUT_STOP:
				sPTZ = "/decoder_control.cgi?command=19";
				break;
			case LEFTRIGHT:
				sPTZ = "/decoder_control.cgi?command=28";
				break;
			case UPDOWN:
				sPTZ = "/decoder_control.cgi?command=26";
				break;
			
			// Only GOTOPRESET is mapped here; ASSIGNPRESET reaches the default branch and yields
			// null.
			case GOTOPRESET:
				sPTZ = "/decoder_control.cgi?command=${presetnumberfoscam}";
				break;
			case INFRARED_ON:
				sPTZ = "/decoder_control.cgi?command=95";
				break;
			case INFRARED_OFF:
				sPTZ = "/decoder_control.cgi?command=94";
				break;
			// The value carries both settings, flip as 1 and mirror as 2. For example, FLIP_OFF
			// while mirrored sends 2, which keeps the mirror on.
			case FLIP_ON:
				sPTZ = "/camera_control.cgi?param=5&value=" + (this.isVideoMirrored()?"3":"1");
				break;
			case FLIP_OFF:
				sPTZ = "/camera_control.cgi?param=5&value=" + (this.isVideoMirrored()?"2":"0");
				break;
			case MIRROR_ON:
				sPTZ = "/camera_control.cgi?param=5&value=" + (this.isVideoFlipped()?"3":"2");
				break;
			case MIRROR_OFF:
				sPTZ = "/camera_control.cgi?param=5&value=" + (this.isVideoFlipped()?"1":"0");
				break;
			// Motion arming uses a separate path whose motion_armed flag is 1 for on and 0 for
			// off.
			case MOTION_ON:
				sPTZ = "/foscamalarm?motion_armed=1";
				break;
			case MOTION_OFF:
				sPTZ = "/foscamalarm?motion_armed=0";
				break;
			case REBOOT:
				sPTZ = "/reboot.cgi";
				break;
			default:
				//What are you asking me for? Nothing, that's what.			
		}
		// getTokenizedString is only called for a matched command, and a null path becomes a null
		// return instead of an empty URLCommand.
		if (sPTZ != null){
			sPTZ = getTokenizedString(sPTZ);
		}
		return sPTZ != null?new URLCommand(sPTZ):null;
	}

	@Override
	public boolean hasNumberedPresets() {
		return true;
	}

	@Override
	public int numberedPresetMin() {
		return 1;
	}

	/**
	 * Numbered presets run from 1 to 16 inclusive.
	 */
	@Override
	public int numberedPresetMax() {
		return 16;
	}

	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> resolutions = new ArrayList<String>();
		resolutions.add("320x240");
		resolutions.add("640x480");
		return resolutions;
	}

	@Override
	public boolean supportsTalk() {
		return true;
	}
	@Override
	public void connectAudioOutput(){
		// The cast relies on init() having installed a FoscamAudioStreamer. The null check makes
		// the call a no-op when no streamer is set.
		FoscamAudioStreamer streamer = (FoscamAudioStreamer)this.getAudioStreamer();
		if (streamer != null){
			streamer.startOutput();
		}
	}
	
	@Override
	public void disconnectAudioOutput(){
		FoscamAudioStreamer streamer = (FoscamAudioStreamer)this.getAudioStreamer();
		if (streamer != null){
			streamer.stopOutput();
		}
	}
	
	@Override
	public void transmitAudio(short[] pcmData, int size){
		FoscamAudioStreamer streamer = (FoscamAudioStreamer)this.getAudioStreamer();
		if (streamer != null){
			streamer.transmitAudio(pcmData, size);
		}
	}

}
