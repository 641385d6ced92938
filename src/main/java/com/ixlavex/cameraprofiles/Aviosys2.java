/*
 * Profile for two Aviosys 9100a firmware variants that share one class, with the selected model
 * string deciding which snapshot path is used. Make and model default to the manufacturer-firmware
 * entry. The camera reports itself as multi-channel and gives no camera-info URL.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Aviosys2 extends IPCamera implements PTZDriver {

    public Aviosys2() {
        init();
    }

    public Aviosys2(JSONObject json) {
        super(json);
        init();
    }

    public static ArrayList<CameraDevice> getSupportedDevices() {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        String make = IPCameraFactory.Make.AVIOSYS.toString();

        supportedDevices.add(new CameraDevice(make, "9100a w/manufacturer firmware"));
        supportedDevices.add(new CameraDevice(make, "9100a w/YOICS firmware"));

        return supportedDevices;
    }

    /**
     * The first list entry, manufacturer firmware, is the default; when make was already set, any
     * model loaded from JSON is kept.
     */
    protected void init() {
        if (make == null) {
            CameraDevice cam = getSupportedDevices().get(0);
            make = cam.getMake();
            model = cam.getModel();
        }

    }

    @Override
    public boolean isMultiChannel() {
        return true;
    }

    @Override
    public URLCommand getCameraInfoURL() {
        return null;
    }

    /**
     * The model is matched case-insensitively against the YOICS entry. That firmware's path embeds
     * ${cameranumber}, while every other model string uses the fixed CamImg.jpg path.
     */
    @Override
    public URLCommand getSnapshotURL() {
        return (model.equalsIgnoreCase("9100a w/YOICS firmware")) ?
                new URLCommand(getTokenizedString("${prefix}/usr/yoics${cameranumber}.jpg")) :
                new URLCommand(getTokenizedString("${prefix}/Jpeg/CamImg.jpg"));
    }

}
