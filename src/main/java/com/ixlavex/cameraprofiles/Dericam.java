/*
 * Describes a family of IP cameras that share one HTTP CGI command set, by turning abstract
 * pan/tilt, zoom, preset, infrared, flip/mirror and reboot requests into URL paths. Video and
 * snapshot URLs are built from a ${prefix} token via getTokenizedString. Each constructor runs
 * init(), which fills in a default make and model and installs a FoscamAudioStreamer. The talk
 * methods later cast back to that streamer to start, stop and feed outgoing audio.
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

public class Dericam extends IPCamera implements PTZDriver {
	
	/**
	 * Runs the base class's init() before this class's init(), which reads the make field set up
	 * by then.
	 */
	public Dericam(){
		super.init();
		init();
	}
	
	public Dericam(JSONObject serializedCamera){
		super(serializedCamera);
		init();
		
	}

	/**
	 * A new list is built on every call; order matters because init() takes entry 0 as the default
	 * device.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices(){
		ArrayList<CameraDevice> supportedCameras = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.LOFTEK.toString();
		supportedCameras.add(new CameraDevice(make, "Sentinel"));
		supportedCameras.add(new CameraDevice(make, "CXS-2200"));
		make = IPCameraFactory.Make.NEOCOOLCAM.toString();
		supportedCameras.add(new CameraDevice(make, "NIP-02BGPW3A2"));
		supportedCameras.add(new CameraDevice(make, "NIP-31BHEW3A0Z3"));
		
		make = IPCameraFactory.Make.DERICAM.toString();
		supportedCameras.add(new CameraDevice(make, "M801W"));
		make = IPCameraFactory.Make.DUCKI.toString();
		supportedCameras.add(new CameraDevice(make, "ALL-FPTNW"));
		supportedCameras.add(new CameraDevice(make, "ALL-FONW"));
		make = IPCameraFactory.Make.INSTAR.toString();
		supportedCameras.add(new CameraDevice(make, "IN-4009"));
		supportedCameras.add(new CameraDevice(make, "IN-4010"));
		supportedCameras.add(new CameraDevice(make, "IN-4011"));
		make = IPCameraFactory.Make.WANSCAM.toString();
		supportedCameras.add(new CameraDevice(make, "AJ-C0WA-C0D8"));
		supportedCameras.add(new CameraDevice(make, "AJ-C2WA-C198"));
		supportedCameras.add(new CameraDevice(make, "AJ-C2LA-B118"));
		make = IPCameraFactory.Make.COWKEY.toString();
		supportedCameras.add(new CameraDevice(make, "RAL Z3 OD"));
		return supportedCameras;
	}
	
	public void init(){
		// A null make falls back to the first supported entry, so make and model are always set as
		// a pair.
		if (this.make == null){
			CameraDevice device = getSupportedDevices().get(0);
			this.make = device.getMake();
			this.model = device.getModel();
		}
		// Every construction path installs this streamer; the audio methods below cast
		// getAudioStreamer() back to this type.
		this.setAudioStreamer(new FoscamAudioStreamer(this));
	}

	/**
	 * Unlike the stream and snapshot URLs, this path has no ${prefix} token and is not passed
	 * through getTokenizedString.
	 */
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
		// Stays null for any PTZ value not handled below, so callers get null for unsupported
		// commands.
		URLCommand myCommand = null;
		switch(cmd){
			case MOVE_STOP:
				myCommand = new URLCommand("/decoder_control.cgi?command=1");
				break;
			case MOVE_LEFT:
				myCommand = new URLCommand("/decoder_control.cgi?command=4");
				break;
			case MOVE_RIGHT:
				myCommand = new URLCommand("/decoder_control.cgi?command=6");
				break;
			case MOVE_UP:
				myCommand = new URLCommand("/decoder_control.cgi?command=0");
				break;
			case MOVE_DOWN:
				myCommand = new URLCommand("/decoder_control.cgi?command=2");
				break;
			case MOVE_UPLEFT:
				myCommand = new URLCommand("/decoder_control.cgi?command=90");
				break;
			case MOVE_UPRIGHT:
				myCommand = new URLCommand("/decoder_control.cgi?command=91");
				break;
			case MOVE_DOWNLEFT:
				myCommand = new URLCommand("/decoder_control.cgi?command=92");
				break;
			case MOVE_DOWNRIGHT:
				myCommand = new URLCommand("/decoder_control.cgi?command=93");
				break;
			case MOVE_HOME:
				myCommand = new URLCommand("/decoder_control.cgi?command=25");
				break;
			case ZOOM_IN:
				myCommand = new URLCommand("/decoder_control.cgi?command=16");
				break;
			case ZOOM_OUT:
				myCommand = new URLCommand("/decoder_control.cgi?command=18");
				break;
			case ZOOM_IN_STOP:
				myCommand = new URLCommand("/decoder_control.cgi?command=17");
				break;
			case ZOOM_OUT_STOP:
				myCommand = new URLCommand("/decoder_control.cgi?command=19");
				break;
			case LEFTRIGHT:
				myCommand = new URLCommand("/decoder_control.cgi?command=28");
				break;
			case UPDOWN:
				myCommand = new URLCommand("/decoder_control.cgi?command=26");
				break;
			// Both preset actions map to the same URL, with the command value taken from the
			// ${foscampresetnumber} token.
			case GOTOPRESET:
			case ASSIGNPRESET:
				myCommand = new URLCommand("/decoder_control.cgi?command=${foscampresetnumber}");
				break;
			case INFRARED_ON:
				myCommand = new URLCommand("/decoder_control.cgi?command=95");
				break;
			case INFRARED_OFF:
				myCommand = new URLCommand("/decoder_control.cgi?command=94");
				break;
			// One value carries both states: flip adds 1 and mirror adds 2. For example, FLIP_ON
			// while mirrored sends 3, and MIRROR_OFF while flipped sends 1, so the other setting
			// is kept.
			case FLIP_ON:
				myCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (this.isVideoMirrored()?"3":"1"));
				break;
			case FLIP_OFF:
				myCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (this.isVideoMirrored()?"2":"0"));
				break;
			case MIRROR_ON:
				myCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (this.isVideoFlipped()?"3":"2"));
				break;
			case MIRROR_OFF:
				myCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (this.isVideoFlipped()?"1":"0"));
				break;
			case REBOOT:
				myCommand = new URLCommand("/reboot.cgi");
				break;
			// Falling through leaves myCommand null.
			default:
				//What are you asking me for? Nothing, that's what.			
		}

    	
		return myCommand;
	}

	@Override
	public boolean hasNumberedPresets() {
		return true;
	}

	/**
	 * Numbered presets run from 1 to 8 inclusive.
	 */
	@Override
	public int numberedPresetMin() {
		return 1;
	}

	@Override
	public int numberedPresetMax() {
		return 8;
	}

	/**
	 * Returns a fresh list each call, so callers may change it.
	 */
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
		// The cast assumes the streamer set in init(); a different AudioStreamer type set later
		// would throw ClassCastException. The null check skips the call when no streamer is set.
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
