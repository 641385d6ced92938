/*
 * Describes one camera profile shared by Wansview B-series, Moloc, CIPCAM and Kaicong models that
 * all answer the same CGI paths. It builds request paths for camera info, MJPEG streaming,
 * snapshots, pan/tilt/zoom, presets, infrared, image flip and mirror, and reboot. On setup it
 * fills in a default make and model and attaches a FoscamAudioStreamer. The talk methods later
 * cast back to that streamer and pass audio to it, so init() must run before any audio call.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.FoscamAudioStreamer;
import com.ixlavex.cameraprofiles.IPCameraFactory.Make;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class WansviewB extends IPCamera implements PTZDriver{

	/**
	 * The no-argument path runs the base init() through super.init() before this class's init(),
	 * because a plain init() call resolves to the override below.
	 */
	public WansviewB() {
		super();
		super.init();
		init();
	}

	public WansviewB(JSONObject jo) {
		super(jo);
		init();
	}

	/**
	 * Builds a fresh list on each call, grouped by make; the first entry (Wansview "B Series") is
	 * the default that init() falls back to.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> cameras = new ArrayList<CameraDevice>();
		String make = Make.WANSVIEW.toString();
		cameras.add(new CameraDevice(make, "B Series"));
		make = Make.MOLOC.toString();
		cameras.add(new CameraDevice(make, "PT01"));
		cameras.add(new CameraDevice(make, "PTIR01"));
		make = Make.CIPCAM.toString();
		cameras.add(new CameraDevice(make, "EXP-430"));
		cameras.add(new CameraDevice(make, "EXP-430C"));
		cameras.add(new CameraDevice(make, "EXP-431"));
		cameras.add(new CameraDevice(make, "EXP-431M"));
		cameras.add(new CameraDevice(make, "EXP-432"));
		cameras.add(new CameraDevice(make, "EXP-433A"));
		cameras.add(new CameraDevice(make, "EXP-433B"));
		cameras.add(new CameraDevice(make, "EXP-435"));
		make = Make.KAICONG.toString();
		cameras.add(new CameraDevice(make, "SIP428"));
		cameras.add(new CameraDevice(make, "SIP1017"));
		cameras.add(new CameraDevice(make, "SIP1018"));
		cameras.add(new CameraDevice(make, "SIP1019"));
		cameras.add(new CameraDevice(make, "SIP1020"));
		cameras.add(new CameraDevice(make, "SIP1021"));
		cameras.add(new CameraDevice(make, "SIP1022"));
		cameras.add(new CameraDevice(make, "SIP1023"));
		return cameras;
	}	
	
	@Override
	public void init() {
		// Only fills make and model when they are still null, so a camera restored from JSON keeps
		// its saved make and model.
		if (make == null) {
			CameraDevice cd = getSupportedDevices().get(0);
			make = cd.getMake();
			model = cd.getModel();
		}
		// Replaces the audio streamer on every init() call; the talk methods below rely on it
		// being a FoscamAudioStreamer.
		setAudioStreamer(new FoscamAudioStreamer(this));
	}


	@Override
	public URLCommand getCameraInfoURL() {
		// Unlike the stream and snapshot paths, this one is not passed through getTokenizedString
		// and has no ${prefix}.
		return new URLCommand("/get_camera_params.cgi");
	}

	@Override
	public URLCommand getMjpegURL() {
		return new URLCommand(getTokenizedString("${prefix}/videostream.cgi"));
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/snapshot.cgi"));
	}

	/**
	 * Maps each PTZ action to a fixed request path; any action not listed here returns null, and a
	 * null cmd makes the switch throw NullPointerException.
	 */
	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		URLCommand urlCommand = null;
		switch(cmd) {
		case MOVE_STOP:
			urlCommand = new URLCommand("/decoder_control.cgi?command=1");
			break;
		case MOVE_LEFT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=6");
			break;
		case MOVE_RIGHT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=4");
			break;
		case MOVE_UP:
			urlCommand = new URLCommand("/decoder_control.cgi?command=2");
			break;
		case MOVE_DOWN:
			urlCommand = new URLCommand("/decoder_control.cgi?command=0");
			break;
		case MOVE_UPLEFT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=93");
			break;
		case MOVE_UPRIGHT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=92");
			break;
		case MOVE_DOWNLEFT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=91");
			break;
		case MOVE_DOWNRIGHT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=90");
			break;
		case MOVE_HOME:
			urlCommand = new URLCommand("/decoder_control.cgi?command=25");
			break;
		case ZOOM_IN:
			urlCommand = new URLCommand("/decoder_control.cgi?command=16");
			break;
		case ZOOM_OUT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=18");
			break;
		case ZOOM_IN_STOP:
			urlCommand = new URLCommand("/decoder_control.cgi?command=17");
			break;
		case ZOOM_OUT_STOP:
			urlCommand = new URLCommand("/decoder_control.cgi?command=19");
			break;
		case LEFTRIGHT:
			urlCommand = new URLCommand("/decoder_control.cgi?command=28");
			break;
		case UPDOWN:
			urlCommand = new URLCommand("/decoder_control.cgi?command=26");
			break;
		case GOTOPRESET:
		// Both preset actions share one path whose command number comes from the
		// ${foscampresetnumber} token; that token is not expanded in this method.
		case ASSIGNPRESET:
			urlCommand = new URLCommand("/decoder_control.cgi?command=${foscampresetnumber}");
			break;
		case INFRARED_ON:
			urlCommand = new URLCommand("/decoder_control.cgi?command=95");
			break;
		case INFRARED_OFF:
			urlCommand = new URLCommand("/decoder_control.cgi?command=94");
			break;
		// Flip and mirror share param 5, so each value also carries the other setting's current
		// state: turning flip on while mirrored sends 3, the same value MIRROR_ON sends when
		// already flipped, while flip alone is 1 and mirror alone is 2.
		case FLIP_ON:
			urlCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (isVideoMirrored() ? "3" : "1"));
			break;
		case FLIP_OFF:
			urlCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (isVideoMirrored() ? "2" : "0"));
			break;
		case MIRROR_ON:
			urlCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (isVideoFlipped() ? "3" : "2"));
			break;
		case MIRROR_OFF:
			urlCommand = new URLCommand("/camera_control.cgi?param=5&value=" + (isVideoFlipped() ? "1" : "0"));
			break;
		case REBOOT:
			urlCommand = new URLCommand("/reboot.cgi");
			break;
		}
		return urlCommand;
	}

	@Override
	public boolean hasNumberedPresets() {
		return true;
	}

	@Override
	public int numberedPresetMin() {
		return 1;
	}

	@Override
	public int numberedPresetMax() {
		return 8;
	}



	@Override
	public ArrayList<String> getAvailableResolutions() {
		ArrayList<String> availableResolutions = new ArrayList<String>();
		availableResolutions.add("320x240");
		availableResolutions.add("640x480");
		return availableResolutions;
	}

	
	
	/***********************
	 * Talk
	 ***********************/
	@Override
	public boolean supportsTalk() {
		return true;
	}
	@Override
	public void connectAudioOutput() {
		 // The cast assumes init() installed a FoscamAudioStreamer; a null streamer just makes
		 // this a no-op.
		 FoscamAudioStreamer audioStreamer = (FoscamAudioStreamer)getAudioStreamer();
		 if(audioStreamer != null) {
			 audioStreamer.startOutput();
		 }
	}
	@Override
	public void disconnectAudioOutput() {
		 FoscamAudioStreamer audioStreamer = (FoscamAudioStreamer)getAudioStreamer();
		 if(audioStreamer != null) {
			 audioStreamer.stopOutput();
		 }
	}
	@Override
	public void transmitAudio(short[] bufferShorts, int num) {
		// Passes the first num samples of bufferShorts to the streamer; nothing is sent if no
		// streamer is set.
		FoscamAudioStreamer audioStreamer = (FoscamAudioStreamer)getAudioStreamer();
		 if(audioStreamer != null) {
			 audioStreamer.transmitAudio(bufferShorts,num);
		 }
	}
	
}
