/*
 * Profile for five Intellinet and three Zavio models that share one JPEG snapshot path. The
 * constructors call init, so an instance with no make takes the first listed device, Intellinet
 * 550703. getCameraInfoURL returns null, and the snapshot URL is the only stream path defined
 * here.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Intellinet1 extends IPCamera implements PTZDriver {

	public Intellinet1() {
		super();
		init();
	}

    public Intellinet1(JSONObject json) {
        super(json);
        init();
    }

    /**
     * Order matters here: the entry at index 0 is the default that init picks.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
		final ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		String make = IPCameraFactory.Make.INTELLINET.toString();
		supportedDevices.add(new CameraDevice(make, "550703"));
		supportedDevices.add(new CameraDevice(make, "550710"));
		supportedDevices.add(new CameraDevice(make, "550734"));
		supportedDevices.add(new CameraDevice(make, "550983"));
		supportedDevices.add(new CameraDevice(make, "551083"));
		
		make = IPCameraFactory.Make.ZAVIO.toString();
		supportedDevices.add(new CameraDevice(make, "F210A"));
		supportedDevices.add(new CameraDevice(make, "F5110"));
		supportedDevices.add(new CameraDevice(make, "F531E"));
		return supportedDevices;
	}

	@Override
	protected void init() {
		if(make == null) {
			CameraDevice device = getSupportedDevices().get(0);
			make 				= device.getMake();
			model				= device.getModel();
		}
	}

    @Override
	public URLCommand getCameraInfoURL() {
		// Null is returned for every model, so this profile gives callers no info request.
		return null;
	}

	@Override
	public URLCommand getSnapshotURL() {
        return new URLCommand(getTokenizedString("${prefix}/jpg/image.jpg"));
	}
}
