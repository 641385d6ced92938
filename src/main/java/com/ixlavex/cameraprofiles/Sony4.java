/*
 * Describes a Sony camera: supported models, default make and model, a single-part audio streamer,
 * and CGI paths for info, snapshot, MJPEG, pan/tilt/zoom and presets. The MJPEG path is offered
 * only after a one-time HTTP probe of /mjpeg returns a 2xx status; a one-permit semaphore keeps
 * concurrent first callers from probing twice and makes them wait for the outcome. Preset
 * inquiries pair with parsePresets, which turns the '&'-separated reply into PTZPreset entries.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.SinglepartAudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class Sony4 extends IPCamera implements PTZDriver {
	/**
	 * Result of the /mjpeg probe; meaningful only once videoFormatChecked is true.
	 */
	private boolean mjpegSupported = false;
	private boolean h264Supported = false;
	/**
	 * Set once the probe has run, whether it succeeded, failed or threw; later calls skip probing.
	 */
	private boolean videoFormatChecked = false;
	/**
	 * One permit, held by the probing caller for the whole HTTP request so others wait for its
	 * result.
	 */
	private final Semaphore videoFormatCheckPermit = new Semaphore(1);

	/**
	 * Constructs a new Sony4 profile.
	 */
	public Sony4() {
		init();
	}

	/**
	 * Constructs a new Sony4 profile with the specified JSON representation.
	 * @param json JSON representation of profile.
	 */
	public Sony4(JSONObject json) {
		super(json);

		init();
	}

	/**
	 * Returns the list of supported devices for this profile.
	 * @return list of supported devices for this profile.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		String make = IPCameraFactory.Make.SONY.toString();

		supportedDevices.add(new CameraDevice(make, "SNC-RZ30N"));
		supportedDevices.add(new CameraDevice(make, "SNC-RZ30P"));
		supportedDevices.add(new CameraDevice(make, "SNC-RX550"));
		supportedDevices.add(new CameraDevice(make, "SNC-RZ50"));
		supportedDevices.add(new CameraDevice(make, "SNC-Z20N"));
		supportedDevices.add(new CameraDevice(make, "SNC-CH Series"));
		supportedDevices.add(new CameraDevice(make, "SNC-CM Series"));
		supportedDevices.add(new CameraDevice(make, "SNC-DH Series"));
		supportedDevices.add(new CameraDevice(make, "SNC-ER Series"));
		supportedDevices.add(new CameraDevice(make, "SNC-P Series"));
		supportedDevices.add(new CameraDevice(make, "SNC-RH Series"));
		supportedDevices.add(new CameraDevice(make, "SNC-RS Series"));
		supportedDevices.add(new CameraDevice(make, "SNC-RT Series"));

		return supportedDevices;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void init() {
		if (make == null) {
			// Default is the first list entry, SNC-RZ30N, used only when make is unset.
			CameraDevice device = getSupportedDevices().get(0);

			make = device.getMake();
			model = device.getModel();
		}

		// Runs on every construction, including from JSON, so each instance gets a
		// SinglepartAudioStreamer.
		setAudioStreamer(new SinglepartAudioStreamer(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPropertiesLineSeparator() {
		// Same '&' boundary that parsePresets splits the preset reply on.
		return "&";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getCameraInfoURL() {
		return new URLCommand("/command/inquiry.cgi?inq=sysinfo&ing=camera");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getMjpegURL() {
		if (!videoFormatChecked) {
			// The caller that wins the permit probes; any caller arriving meanwhile blocks in the
			// else branch until the probe releases.
			if (videoFormatCheckPermit.tryAcquire()) {
				// Reset before probing so a failed or thrown request leaves MJPEG marked
				// unsupported.
				mjpegSupported = false;
				HttpURLConnection conn = null;

				try {
					URLCommand cmd = new URLCommand(getTokenizedString("${prefix}/mjpeg"));

					conn = (HttpURLConnection) sendCommand(cmd, true);
					int respCode = getHTTPResponseCode();

					// Integer division keeps the hundreds digit: 200 or 206 give 2 and count as
					// supported, 401 gives 4 and does not.
					if (respCode / 100 == 2) {
						mjpegSupported = true;
					}
				} catch (Exception e) {
					// Failure is only logged; mjpegSupported stays false and, since
					// videoFormatChecked is set below, the probe is not repeated.
					IPCameraApplication.debugLog("Sony4", e.getMessage());
				} finally {
					// Disconnect even on failure so the probe connection is closed.
					if (conn != null)
						conn.disconnect();
				}
			} else {
				// Another caller is probing; its release ends this wait.
				videoFormatCheckPermit.acquireUninterruptibly();
			}

			// Both the prober and a waiter reach here holding the permit; releasing it returns the
			// semaphore to one free permit.
			videoFormatChecked = true;
			videoFormatCheckPermit.release();
		} else {
			try {
				// After the check, acquiring and releasing still makes this caller wait while
				// another holds the permit.
				videoFormatCheckPermit.acquire();
			} catch (InterruptedException e) {}
			videoFormatCheckPermit.release();
		}

		// Null tells callers this camera has no MJPEG stream.
		return mjpegSupported ? new URLCommand(getTokenizedString("${prefix}/mjpeg")) : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/oneshotimage"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URLCommand getPTZCommand(PTZ cmd) {
		// Null for values without a case, including MOVE_STOP and ZOOM_STOP.
		URLCommand command = null;

		switch (cmd) {
			case MOVE_LEFT:
				command = new URLCommand("/command/ptzf.cgi?Relative=0401");
				break;
			case MOVE_RIGHT:
				command = new URLCommand("/command/ptzf.cgi?Relative=0601");
				break;
			case MOVE_UP:
				command = new URLCommand("/command/ptzf.cgi?Relative=0801");
				break;
			case MOVE_DOWN:
				command = new URLCommand("/command/ptzf.cgi?Relative=0201");
				break;
			case MOVE_UPLEFT:
				command = new URLCommand("/command/ptzf.cgi?Relative=0701");
				break;
			case MOVE_UPRIGHT:
				command = new URLCommand("/command/ptzf.cgi?Relative=0901");
				break;
			case MOVE_DOWNLEFT:
				command = new URLCommand("/command/ptzf.cgi?Relative=0101");
				break;
			case MOVE_DOWNRIGHT:
				command = new URLCommand("/command/ptzf.cgi?Relative=0301");
				break;
			case MOVE_HOME:
				command = new URLCommand("/command/presetposition.cgi?HomePos=ptz-recall");
				break;
			case ZOOM_IN:
				command = new URLCommand("/command/ptzf.cgi?Relative=1101");
				break;
			case ZOOM_OUT:
				command = new URLCommand("/command/ptzf.cgi?Relative=1001");
				break;
			case GETPRESETS:
				// Pairs with parsePresets, which reads the PresetName key of the reply.
				command = new URLCommand("/command/inquiry.cgi?inq=presetposition");
				break;
			case GOTOPRESET: {
				// The ${hexpresetnumberminusone} token is left in the command text; it is not
				// passed through getTokenizedString here.
				command = new URLCommand("/command/ptzf.cgi?visca=8101043F020${hexpresetnumberminusone}FF");
			}
				break;
			case REBOOT:
				command = new URLCommand("/reset.cgi?Reset=Yes");
				break;
			default:
				break;
		}

		return command;
	}

	@Override
	public void parsePresets(String presetData) {
		// Clearing first means an empty or null reply leaves no presets rather than stale ones.
		ptzPresets.clear();

		if (presetData != null && presetData.length() != 0) {
			String[] lines = presetData.split("&");

			for (int lineCtr = 0; lineCtr < lines.length; lineCtr++) {
				String line = lines[lineCtr];

				if (line.indexOf("=") > -1) {
					int separatorIndex = line.indexOf("=");

					// Only keys starting with PresetName count; surrounding spaces are trimmed
					// before the check.
					if (separatorIndex > -1 && line.substring(0, separatorIndex).trim().startsWith("PresetName")) {
						String[] props = line.substring(separatorIndex + 1).split(",");

						// Values are number,label pairs: "PresetName=1,Door,2,Gate" yields Door
						// (1) and Gate (2); a trailing unpaired value is skipped by the ctr + 1
						// bound.
						for (int ctr = 0; ctr + 1 < props.length; ctr += 2) {
							String number = props[ctr];
							String label = props[ctr + 1];

							// A non-numeric number makes Integer.valueOf throw
							// NumberFormatException, leaving the presets added so far in the list.
							PTZPreset newPreset = new PTZPreset(label, Integer.valueOf(number));
							ptzPresets.add(newPreset);

							IPCameraApplication.debugLog("Camera", "Preset: " + number + " = " + label);
						}
					}
				}

			}
		}
	}
}
