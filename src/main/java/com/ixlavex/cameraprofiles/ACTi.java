/*
 * Describes ACTi cameras: it lists the supported models and falls back to the first one when no
 * make is set. It builds tokenized CGI URLs for camera info, snapshots and PTZ control. The first
 * call to performVideoSetup() pushes three configuration commands to the camera over HTTP.
 * getMjpegURL() returns null, and getPTZCommand() returns null for any PTZ action it has no case
 * for.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ACTi extends IPCamera implements PTZDriver {

	/**
	 * Calls the base init() explicitly and then this class's init(), so the base setup runs before
	 * make and model are defaulted.
	 */
	public ACTi() {
		super.init();
		init();
	}

	public ACTi(JSONObject json) {
		super(json);
		init();
	}

	/**
	 * Builds a new list on every call, and the order matters: init() takes entry 0 (ACM-1011) as
	 * the default device.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.ACTI.toString();
		
		supportedDevices.add(new CameraDevice(make, "ACM-1011"));
		supportedDevices.add(new CameraDevice(make, "ACM-3001"));
		supportedDevices.add(new CameraDevice(make, "ACM-7411"));
		supportedDevices.add(new CameraDevice(make, "ACM-1231"));
		supportedDevices.add(new CameraDevice(make, "ACM-3401"));
		supportedDevices.add(new CameraDevice(make, "ACM-3411"));
		supportedDevices.add(new CameraDevice(make, "ACM-3511"));
		supportedDevices.add(new CameraDevice(make, "ACM-4201"));
		supportedDevices.add(new CameraDevice(make, "ACM-5611"));
		supportedDevices.add(new CameraDevice(make, "ACM-3701"));
		supportedDevices.add(new CameraDevice(make, "ACM-8511"));
		supportedDevices.add(new CameraDevice(make, "ACD-2200"));
		supportedDevices.add(new CameraDevice(make, "TCD-2100"));
		supportedDevices.add(new CameraDevice(make, "TCD-2500"));
		supportedDevices.add(new CameraDevice(make, "TCM-1231"));
		supportedDevices.add(new CameraDevice(make, "TCM-3411"));
		supportedDevices.add(new CameraDevice(make, "TCM-3511"));
		supportedDevices.add(new CameraDevice(make, "TCM-4201"));
		supportedDevices.add(new CameraDevice(make, "TCM-5611"));
		supportedDevices.add(new CameraDevice(make, "TCM-7411"));
		supportedDevices.add(new CameraDevice(make, "KCM-8111"));
		supportedDevices.add(new CameraDevice(make, "KCM-8211"));
		
		return supportedDevices;
	}
	
	@Override
	public void init() {
		// Only fills in make and model when nothing set make, for example when the JSON
		// constructor did not; a no-arg ACTi becomes ACTI / ACM-1011.
		if(make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			this.make = device.getMake();
			this.model = device.getModel();
		}
	}
	
	/**
	 * Fire-and-forget: the connection is closed without reading a response. Any exception is
	 * logged under "ACTi" and swallowed, so one failing command does not stop the ones after it.
	 */
	private void sendHTTPCmd(String httpcmd) {
		URLCommand cmd = new URLCommand(getTokenizedString(httpcmd));
		try {
			HttpURLConnection conn = (HttpURLConnection) sendCommand(cmd);
			conn.disconnect();
		} catch (Exception e) {
			IPCameraApplication.debugLog("ACTi", e.getMessage());
		}
	}
	@Override
	public boolean performVideoSetup() {
		// The commands go out only while videoSetupPerformed is false, and the method returns true
		// whether or not they succeed.
		if (!videoSetupPerformed) {
			super.performVideoSetup();
			// Three commands sent in sequence, each on the configured channel: set
			// V2_AUDIO_ENABLED=0, set RTP_B2=0, then set the encoder to MJPEG.
			sendHTTPCmd("${prefix}/cgi-bin/cmd/system?USER=${username}&PWD=${password}&V2_AUDIO_ENABLED=0&CHANNEL=${cameranumber}");
			sendHTTPCmd("${prefix}/cgi-bin/cmd/system?USER=${username}&PWD=${password}&RTP_B2=0&CHANNEL=${cameranumber}");
			sendHTTPCmd("${prefix}/cgi-bin/cmd/encoder?USER=${username}&PWD=${password}&VIDEO_ENCODER=MJPEG&CHANNEL=${cameranumber}");
		}
		return true;
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// Unlike the other URLs, this one is not tokenized and carries no prefix, credentials or
		// channel.
		return new URLCommand("/cgi-bin/cmd/system?SYSTEM_INFO");
	}

	@Override
	public URLCommand getMjpegURL() {
		return null;
	}

	@Override
	public URLCommand getSnapshotURL() {
		// Credentials travel as USER/PWD query parameters; the bare SNAPSHOT flag requests the
		// image.
		return new URLCommand(getTokenizedString("${prefix}/cgi-bin/cmd/encoder?USER=${username}&PWD=${password}&CHANNEL=${cameranumber}&SNAPSHOT"));
	}

	@Override
	public URLCommand getPTZCommand(PTZ ptzcmd) {
		// Stays null for actions with no case, such as INFRARED_ON or MIRROR_ON, and then null is
		// returned.
		String command = null;
		switch (ptzcmd) {
			case MOVE_STOP:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=STOP";
				break;
			case MOVE_LEFT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=LEFT";
				break;
			case MOVE_RIGHT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=RIGHT";
				break;
			case MOVE_UP:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=UP";
				break;
			case MOVE_DOWN:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=DOWN";
				break;
			case MOVE_UPLEFT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=UPLEFT";
				break;
			case MOVE_UPRIGHT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=UPRIGHT";
				break;
			case MOVE_DOWNLEFT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=DOWNLEFT";
				break;
			case MOVE_DOWNRIGHT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=DOWNRIGHT";
				break;
			case MOVE_HOME:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOVE=HOME";
				break;
			case ZOOM_IN:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&ZOOM=TELE";
				break;
			case ZOOM_OUT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&ZOOM=WIDE";
				break;
			case ZOOM_STOP:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&ZOOM=STOP";
				break;
			case LEFTRIGHT:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&PTZ_TOUR_STATE=SCAN";
				break;
			case GOTOPRESET:
				// presetnumber is expected within numberedPresetMin()..numberedPresetMax(), i.e. 1
				// to 32.
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&PTZ_PRESET_GO=${presetnumber}";
				break;
			case INFRARED_OFF:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&VIDEO_DN_IRLED=0";
				break;
			case INFRARED_AUTO:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&VIDEO_DN_IRLED=1";
				break;
			case MOTION_ON:
				// The hex-style values 0x01 and 0x00 are sent as literal text.
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOTION_ENABLED=0x01";
				break;
			case MOTION_OFF:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&MOTION_ENABLED=0x00";
				break;
			case RELAY_ON:
				// RELAY_ON sends 1,1 and RELAY_OFF sends 1,0, with the same leading 1 in both.
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&SET_DO=1,1";
				break;
			case RELAY_OFF:
				command = "/cgi-bin/cmd/encoder?CHANNEL=${cameranumber}&SET_DO=1,0";
				break;
			default:
				break;
		}
		return (command != null) ? new URLCommand(getTokenizedString(command)) : null;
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
		return 32;
	}
	
	@Override
	public boolean isMultiChannel() {
		// True here, which matches the CHANNEL=${cameranumber} parameter that every PTZ and setup
		// URL carries.
		return true;
	}
}
