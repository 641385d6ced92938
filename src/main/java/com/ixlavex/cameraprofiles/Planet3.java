/*
 * Describes the Planet ICA-HM371 camera as an IPCamera that also implements PTZDriver, though it
 * answers no PTZ command. Construction follows the same pattern as the other profiles: init runs
 * after any superclass setup and takes make and model from the single supported device when make
 * is null. The info and snapshot getters expand fixed CGI paths through getTokenizedString and
 * wrap them in URLCommand objects.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Planet3 extends IPCamera implements PTZDriver {
    
    public Planet3() {
        this.init();
    }
    
    public Planet3(JSONObject json) {
        super(json);
        this.init();
    }
    
    public static ArrayList<CameraDevice> getSupportedDevices() {
        
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        
        String make = IPCameraFactory.Make.PLANET.toString();
        
        String model = "ICA-HM371";
        
        CameraDevice cam = new CameraDevice(make, model);
        
        supportedDevices.add(cam);
        
        return supportedDevices;

    }
    
    
    @Override
    protected void init() {

        // Model is only defaulted together with make, so a make that is already set leaves model
        // untouched.
        if (make == null) {
            CameraDevice sDevice = getSupportedDevices().get(0);
            this.make = sDevice.getMake();
            this.model = sDevice.getModel();
        }
    }


    @Override
    public URLCommand getCameraInfoURL() {
        
        String pathFilepart = "/getvideoinfo.cgi";
        pathFilepart = this.getTokenizedString(pathFilepart);
        URLCommand urlc = new URLCommand(pathFilepart);
        
        return urlc;
    }


    @Override
    public URLCommand getSnapshotURL() {
        // The snapshot comes from a single JPEG CGI path that carries no channel token.
        String pathFilepart = "${prefix}/live/jpeg.cgi";
        pathFilepart = this.getTokenizedString(pathFilepart);
        URLCommand urlc = new URLCommand(pathFilepart);
        return urlc;
    }
    
 
    // No PTZ commands are supported by this model
    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        
        String pathFilepart = null;
        
        // With only a default branch, pathFilepart stays null for every cmd, so the method always
        // returns null. A null cmd still throws a NullPointerException at this switch.
        switch(cmd) {
            default:
                break;
        }
        
        // Tokenize
        if (pathFilepart != null) {
            pathFilepart = this.getTokenizedString(pathFilepart);
        } else {
            return null;
        }

        URLCommand urlc = new URLCommand(pathFilepart);
        
        return urlc;
    }


}
