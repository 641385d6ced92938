/*
 * Describes several Samsung network camera models as one IPCamera profile that shares the same
 * stream paths across all of them. init runs after any superclass setup and, when make is null,
 * defaults to the first model listed by getSupportedDevices. The MJPEG and snapshot getters expand
 * a ${prefix}-based video path through getTokenizedString and wrap it in a URLCommand, while
 * getCameraInfoURL offers no request at all.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Samsung1 extends IPCamera implements PTZDriver {
    
    public Samsung1() {
        this.init();
    }
    
    public Samsung1(JSONObject json) {
        super(json);
        this.init();
    }
    
    
    
    /**
     * Builds a fresh list of five devices under the Samsung make. Their order matters, because
     * init takes index 0, SNC B2315, as the default model.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        
        String make = IPCameraFactory.Make.SAMSUNG.toString();
        
        String model = "SNC B2315";
        CameraDevice cam = new CameraDevice(make, model);
        supportedDevices.add(cam);
        
        model = "SNC B5395";
        cam = new CameraDevice(make, model);
        supportedDevices.add(cam);
        
        model = "SNC C622x";
        cam = new CameraDevice(make, model);
        supportedDevices.add(cam);
        
        model = "SNC C7478";
        cam = new CameraDevice(make, model);
        supportedDevices.add(cam);
        
        model = "SNC M300";
        cam = new CameraDevice(make, model);
        supportedDevices.add(cam);
        
        return supportedDevices;

    }
    
    
    @Override
    protected void init() {
        
        // A make that is already set keeps model as it is, even when model is null.
        if (make == null) {
            CameraDevice sDevice = getSupportedDevices().get(0);
            this.make = sDevice.getMake();
            this.model = sDevice.getModel();
        }
    }



    @Override
    public URLCommand getCameraInfoURL() {
        
        // Callers get null here for every instance, so they must treat camera info as unavailable
        // for these models.
        return null;
    }


    @Override
    public URLCommand getMjpegURL() {
        // MJPEG and snapshot requests share the /video path and differ only in the submenu
        // parameter, mjpg here and jpg below.
        String pathFilepart = "${prefix}/video?submenu=mjpg";
        pathFilepart = this.getTokenizedString(pathFilepart);
        URLCommand urlc = new URLCommand(pathFilepart);
        
        return urlc;
    }


    @Override
    public URLCommand getSnapshotURL() {
        String pathFilepart = "${prefix}/video?submenu=jpg";
        pathFilepart = this.getTokenizedString(pathFilepart);
        URLCommand urlc = new URLCommand(pathFilepart);
        return urlc;
    }

    

}
