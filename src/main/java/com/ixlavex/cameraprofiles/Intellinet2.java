/*
 * Profile for Intellinet cameras. init sets 550260 as the default model when make is unset. The
 * MJPEG path is chosen per model, while the snapshot path is the same for every model and
 * getCameraInfoURL returns null.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Intellinet2 extends IPCamera implements PTZDriver {

	
	
	public Intellinet2() {
		super();
		init();
	}

    public Intellinet2(JSONObject json) {
        super(json);
        init();
    }

    /**
     * init reads index 0, so 550260 must stay first to remain the default.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
		final ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
		String make = IPCameraFactory.Make.INTELLINET.toString();
		supportedDevices.add(new CameraDevice(make, "550260"));
		supportedDevices.add(new CameraDevice(make, "550277"));
		supportedDevices.add(new CameraDevice(make, "CCD MPEG4"));
		supportedDevices.add(new CameraDevice(make, "CMOS Digital PTZ"));
		supportedDevices.add(new CameraDevice(make, "CCD Dome"));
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
		return null;
	}

	@Override
	public URLCommand getMjpegURL() {
		// Only the 550260 and 550277 models take the video.cgi path. Every other model, including
		// the three descriptive names in getSupportedDevices, gets image.cgi with mode=http.
		// Because equalsIgnoreCase is called on model, a null model throws NullPointerException,
		// and init fills model only when make is null.
		if(model.equalsIgnoreCase("550260") || model.equalsIgnoreCase("550277")) {
			return new URLCommand(getTokenizedString("${prefix}/video.cgi?id=guest&passwd=guest"));
		}
		else {
			return new URLCommand(getTokenizedString("${prefix}/image.cgi?id=guest&passwd=guest&mode=http"));
		}
	}

	@Override
	public URLCommand getSnapshotURL() {
		return new URLCommand(getTokenizedString("${prefix}/jpg/image.jpg"));
	}

}
