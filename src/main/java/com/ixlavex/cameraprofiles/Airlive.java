/*
 * Serves one URL scheme for several makes (ABUS, AIRLIVE, ALLNET, LOREX, TPLINK, ZAVIO) through a
 * shared device list, a default-device rule and URL templates handed to getTokenizedString.
 * getSupportedDevices names the make/model pairs, and init falls back to the first pair when make
 * is still null after construction. getPTZCommand maps PTZ values to operator or admin CGI paths,
 * and the preset methods declare the numbered range that the GOTOPRESET template's ${presetnumber}
 * refers to.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Airlive extends IPCamera implements PTZDriver {

	/**
	 * The base init runs first, then this class's init, which only fills make and model if they
	 * are still unset.
	 */
	public Airlive() {
		super.init();
		init();
	}
	
	/**
	 * init runs after super(json), so make and model read from the JSON are kept when make is
	 * non-null.
	 */
	public Airlive(JSONObject json) {
		super(json);
		init();
	}
	
	/**
	 * Builds a new list on each call; the order matters because init takes entry 0, which makes
	 * ABUS TVIP10500 the default device.
	 */
	public static ArrayList<CameraDevice> getSupportedDevices() {
		ArrayList<CameraDevice> list = new ArrayList<CameraDevice>();
		String make = IPCameraFactory.Make.ABUS.toString();
		list.add(new CameraDevice(make, "TVIP10500"));
		list.add(new CameraDevice(make, "TVIP10550"));
		list.add(new CameraDevice(make, "TVIP11000"));
		list.add(new CameraDevice(make, "TVIP20000"));
		list.add(new CameraDevice(make, "TVIP20550"));
		list.add(new CameraDevice(make, "TVIP21550"));
		list.add(new CameraDevice(make, "TVIP51550"));
		make = IPCameraFactory.Make.AIRLIVE.toString();
		list.add(new CameraDevice(make, "WL-2600CAM"));
		make = IPCameraFactory.Make.ALLNET.toString();
		list.add(new CameraDevice(make, "ALL2205"));
		list.add(new CameraDevice(make, "ALL2072"));
		make = IPCameraFactory.Make.LOREX.toString();
		list.add(new CameraDevice(make, "LNE1001"));
		list.add(new CameraDevice(make, "LNE3003"));
		list.add(new CameraDevice(make, "LNE4001"));
		make = IPCameraFactory.Make.TPLINK.toString();
		list.add(new CameraDevice(make, "TL-SC3130G"));
		list.add(new CameraDevice(make, "TL-SC3171G"));
		list.add(new CameraDevice(make, "TL-SC4171G"));
		make = IPCameraFactory.Make.ZAVIO.toString();
		list.add(new CameraDevice(make, "F210A"));
		list.add(new CameraDevice(make, "F531E"));
		list.add(new CameraDevice(make, "F3110"));
		list.add(new CameraDevice(make, "F5110"));

		return list;
	}
	
	@Override
	public void init() {
		// A null make means no device has been chosen; init then copies both make and model from
		// the first supported entry, ABUS and TVIP10500.
		if (make == null ) {
			CameraDevice cd = getSupportedDevices().get(0);
			make = cd.getMake();
			model = cd.getModel();
		}
	}

	@Override
	public URLCommand getCameraInfoURL() {
		// Asks for the Properties and General parameter groups in one list action, with no
		// ${prefix} token, unlike the snapshot template.
		return new URLCommand(getTokenizedString("/cgi-bin/view/param?action=list&group=Properties&group=General"));		
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/jpg/image.jpg")); 
	}

	@Override
	public URLCommand getPTZCommand(PTZ ptzcmd) {
		String command = null;

		// A null ptzcmd throws NullPointerException here, and any PTZ value not listed below falls
		// through to default and leaves command null.
		switch (ptzcmd) {
			case MOVE_STOP: command="/cgi-bin/operator/ptzset?move=stop"; break;
			// Directional moves and zooms carry a second repeat value for the same parameter; stop
			// and home send a single value.
			case MOVE_LEFT: command="/cgi-bin/operator/ptzset?move=left&move=repeat"; break;
			case MOVE_RIGHT: command="/cgi-bin/operator/ptzset?move=right&move=repeat"; break;
			case MOVE_UP: command="/cgi-bin/operator/ptzset?move=up&move=repeat"; break;
			case MOVE_DOWN: command="/cgi-bin/operator/ptzset?move=down&move=repeat"; break;
			case MOVE_UPLEFT: command="/cgi-bin/operator/ptzset?move=upleft&move=repeat"; break;
			case MOVE_UPRIGHT: command="/cgi-bin/operator/ptzset?move=upright&move=repeat"; break;
			case MOVE_DOWNLEFT: command="/cgi-bin/operator/ptzset?move=downleft&move=repeat"; break;
			case MOVE_DOWNRIGHT: command="/cgi-bin/operator/ptzset?move=downright&move=repeat"; break;
			case MOVE_HOME: command="/cgi-bin/operator/ptzset?move=home"; break;
			case ZOOM_IN: command="/cgi-bin/operator/ptzset?zoom=in&zoom=repeat"; break;
			case ZOOM_OUT: command="/cgi-bin/operator/ptzset?zoom=out&zoom=repeat"; break;
			case ZOOM_STOP: command="/cgi-bin/operator/ptzset?zoom=stop"; break;
			case GOTOPRESET: command="/cgi-bin/operator/ptzset?gotoserverpresetno=${presetnumber}"; break;
			// The infrared, flip and mirror cases update image parameters through
			// /cgi-bin/admin/param rather than the operator ptzset path.
			case INFRARED_OFF: command="/cgi-bin/admin/param?action=update&ImageSource.I0.IR.Type=off"; break;
			case INFRARED_AUTO: command="/cgi-bin/admin/param?action=update&ImageSource.I0.IR.Type=auto"; break;
			case FLIP_ON: command="/cgi-bin/admin/param?action=update&Image.I0.Appearance.Flip=on"; break;
			case FLIP_OFF: command="/cgi-bin/admin/param?action=update&Image.I0.Appearance.Flip=off"; break;
			case MIRROR_ON: command="/cgi-bin/admin/param?action=update&Image.I0.Appearance.Mirror=on"; break;
			case MIRROR_OFF: command="/cgi-bin/admin/param?action=update&Image.I0.Appearance.Mirror=off"; break;
			default: break;
		}
		// Callers get null for unmapped commands, so they must check before using the result.
		return command!=null?new URLCommand(getTokenizedString(command)):null;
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
		// Together with numberedPresetMin this gives presets 1 through 32 inclusive, 32 slots.
		return 32;
	}

}
