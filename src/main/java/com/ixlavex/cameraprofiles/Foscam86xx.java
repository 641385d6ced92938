/*
 * Describes one family of network cameras that share a single set of CGI commands, for every make
 * and model listed in getSupportedDevices. Both constructors run init after the superclass has set
 * up its fields, so a make given in the properties is kept, and a missing make falls back to the
 * first listed device. getPTZCommand turns each PTZ value into a relative request path. The model
 * prefix "862" is checked in the preset commands and in numberedPresetMax, so those two choices
 * always agree.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.audio.drivers.FoscamH264AudioStreamer;
import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Foscam86xx extends IPCamera implements PTZDriver {

	/**
	 * With no properties, make is presumably unset here, so init will fill in the first supported
	 * device.
	 */
	public Foscam86xx() {
		super();
		init();
	}

	/**
	 * init runs after super(props) so that a make and model read from props are kept and not
	 * overwritten by the defaults.
	 */
	public Foscam86xx(JSONObject props) {
		super(props);
		init();
	}

	/**
	 * A new list is built on each call, so callers may change it freely. The order matters,
	 * because init takes entry 0, which is the first model added below.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> supportedDevices = new ArrayList<CameraDevice>();

		String make = IPCameraFactory.Make.FOSCAM.toString();

		supportedDevices.add(new CameraDevice(make, "8601W"));
		supportedDevices.add(new CameraDevice(make, "8602W"));
		supportedDevices.add(new CameraDevice(make, "8608W"));
		supportedDevices.add(new CameraDevice(make, "8620"));
		supportedDevices.add(new CameraDevice(make, "9820W"));

		make = IPCameraFactory.Make.AZTECH.toString();

		supportedDevices.add(new CameraDevice(make, "WIPC402"));
		supportedDevices.add(new CameraDevice(make, "WIPC402A"));

		make = IPCameraFactory.Make.EASYN.toString();

		supportedDevices.add(new CameraDevice(make, "HS-691A-BAH5"));
		supportedDevices.add(new CameraDevice(make, "H3-186A"));
		supportedDevices.add(new CameraDevice(make, "H3-186V"));
		supportedDevices.add(new CameraDevice(make, "H3-VH05"));
		supportedDevices.add(new CameraDevice(make, "H3-V10D"));

		make = IPCameraFactory.Make.KAICONG.toString();

		supportedDevices.add(new CameraDevice(make, "SIP420"));
		supportedDevices.add(new CameraDevice(make, "SIP421"));
		supportedDevices.add(new CameraDevice(make, "SIP264"));
		supportedDevices.add(new CameraDevice(make, "SIP1113"));
		supportedDevices.add(new CameraDevice(make, "SIP1119"));
		supportedDevices.add(new CameraDevice(make, "SIP1120"));
		supportedDevices.add(new CameraDevice(make, "SIP1121"));
		supportedDevices.add(new CameraDevice(make, "SIP1122"));
		supportedDevices.add(new CameraDevice(make, "SIP1123"));
		supportedDevices.add(new CameraDevice(make, "SIP1124"));

		make = IPCameraFactory.Make.INSTAR.toString();

		supportedDevices.add(new CameraDevice(make, "IN-6011HD"));
		supportedDevices.add(new CameraDevice(make, "IN-6012HD"));
		supportedDevices.add(new CameraDevice(make, "IN-7011HD"));
		supportedDevices.add(new CameraDevice(make, "IN-5907HD"));

		make = IPCameraFactory.Make.WANSVIEW.toString();

		supportedDevices.add(new CameraDevice(make, "NCH-530"));
		supportedDevices.add(new CameraDevice(make, "NCH-530C"));
		supportedDevices.add(new CameraDevice(make, "NCH-531"));
		supportedDevices.add(new CameraDevice(make, "NCH-531M"));
		supportedDevices.add(new CameraDevice(make, "NCH-532M"));
		supportedDevices.add(new CameraDevice(make, "NCH-533A"));
		supportedDevices.add(new CameraDevice(make, "NCH-533B"));
		supportedDevices.add(new CameraDevice(make, "NCH-535"));
		supportedDevices.add(new CameraDevice(make, "NCH-536"));
		supportedDevices.add(new CameraDevice(make, "NVH-589MW"));

		make = IPCameraFactory.Make.AGASIO.toString();

		supportedDevices.add(new CameraDevice(make, "A522W"));

		make = IPCameraFactory.Make.DERICAM.toString();

		supportedDevices.add(new CameraDevice(make, "H501W"));
		supportedDevices.add(new CameraDevice(make, "H206C"));

		make = IPCameraFactory.Make.EASYSE.toString();

		supportedDevices.add(new CameraDevice(make, "H2"));

		make = IPCameraFactory.Make.SUNEYES.toString();

		supportedDevices.add(new CameraDevice(make, "SP-HS02W"));
		supportedDevices.add(new CameraDevice(make, "SP-HS05W"));

		make = IPCameraFactory.Make.WENHUA.toString();

		supportedDevices.add(new CameraDevice(make, "WH_1M0H"));

		make = IPCameraFactory.Make.TALOS.toString();

		supportedDevices.add(new CameraDevice(make, "IP202"));

		return supportedDevices;

	}

	@Override public void init() {

		// The default is applied only when make is null. If a make was given but no model, model
		// stays null, and every "862" test below then takes its non-"862" branch.
		if (make == null) {
			CameraDevice device = Foscam86xx.getSupportedDevices().get(0);
			make = device.getMake();
			model = device.getModel();
		}

		// The audio streamer gets this instance once make and model are settled.
		setAudioStreamer(new FoscamH264AudioStreamer(this));
	}

	@Override public URLCommand getSnapshotURL() {

		// Only the snapshot path is expanded here through getTokenizedString. The command strings
		// below keep their ${...} placeholders as written.
		return new URLCommand(getTokenizedString("${prefix}/tmpfs/snap.jpg"));
	}

	@Override public URLCommand getPTZCommand(PTZ cmd) {

		// Stays null for any PTZ value not handled below.
		URLCommand c = null;

		switch (cmd) {
		case REBOOT:

			c = new URLCommand("/cgi-bin/hi3510/sysreboot.cgi");

			break;

		case MOVE_STOP:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=stop");

			break;

		case MOVE_LEFT:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=left");

			break;

		case MOVE_RIGHT:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=right");

			break;

		case MOVE_UP:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=up");

			break;

		case MOVE_DOWN:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=down");

			break;

		case MOVE_HOME:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=home");

			break;

		case ZOOM_IN:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=zoomin");

			break;

		case ZOOM_OUT:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=zoomout");

			break;

		case LEFTRIGHT:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=hscan");

			break;

		case UPDOWN:

			c = new URLCommand("/cgi-bin/hi3510/ptzctrl.cgi?-act=vscan");

			break;

		case GOTOPRESET:

			// The model prefix picks the preset placeholder. For example, "8620" starts with "862"
			// and uses ${foscampresetnumber}, while "8601W", "9820W" or a null model use
			// ${presetnumber}.
			if (model != null && model.startsWith("862")) {
				c = new URLCommand("/cgi-bin/hi3510/preset.cgi?-act=goto&-number=${foscampresetnumber}");

			} else {
				c = new URLCommand("/cgi-bin/hi3510/preset.cgi?-act=goto&-number=${presetnumber}");
			}

			break;

		case ASSIGNPRESET:

			// Same prefix rule as GOTOPRESET, so a preset stored with one placeholder is recalled
			// with the same one.
			if (model != null && model.startsWith("862")) {
				c = new URLCommand("/cgi-bin/hi3510/preset.cgi?-act=set&-status=1&-number=${foscampresetnumber}");

			} else {
				c = new URLCommand("/cgi-bin/hi3510/preset.cgi?-act=set&-status=1&-number=${presetnumber}");
			}

			break;

		case INFRARED_ON:

			c = new URLCommand("/cgi-bin/hi3510/setinfra.cgi?-status=open");

			break;

		case INFRARED_OFF:

			c = new URLCommand("/cgi-bin/hi3510/setinfra.cgi?-status=close");

			break;

		case INFRARED_AUTO:

			c = new URLCommand("/cgi-bin/hi3510/setinfra.cgi?-status=auto");

			break;

		case FLIP_ON:

			c = new URLCommand("/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-flip=on");

			break;

		case FLIP_OFF:

			c = new URLCommand("/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-flip=off");

			break;

		case MIRROR_ON:

			c = new URLCommand("/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-mirror=on");

			break;

		case MIRROR_OFF:

			c = new URLCommand("/cgi-bin/hi3510/param.cgi?cmd=setvdisplayattr&-mirror=off");

			break;
		// Any unlisted command falls through to here, and the method returns null.
		default:
			break;

		}

		return c;
	}

	/**
	 * Returns the same fixed user-agent string whatever the make or model.
	 */
	@Override public String userAgent() {
		return "Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}

	@Override public boolean hasNumberedPresets() {
		return true;
	}

	/**
	 * Preset numbers start at 1, and numberedPresetMax gives the top of the range.
	 */
	@Override public int numberedPresetMin() {
		return 1;
	}

	@Override public int numberedPresetMax() {
		// The maximum is 18 for models starting with "862", such as "8620", and 8 for all others,
		// including a null model. For example, "8602W" gives presets 1 to 8.
		return model != null && model.startsWith("862") ? 18 : 8;
	}
}
