/*
 * Describes the Planet ICA-H60 camera as an IPCamera with PTZ control by building the request
 * paths the camera answers to. Both constructors run init after any superclass setup, and init
 * falls back to the single entry from getSupportedDevices for make and model. Each URL getter
 * passes a fixed path template through getTokenizedString and wraps the result in a URLCommand.
 * getPTZCommand first picks a ptz.cgi query from the PTZ value and returns null when no query
 * applies.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class Planet2 extends IPCamera implements PTZDriver {
    
    public Planet2() {
        this.init();
    }
    
    public Planet2(JSONObject json) {
        super(json);
        this.init();
    }
    
    /**
     * Returns a new list on every call holding exactly one device, so index 0 is always the
     * ICA-H60 entry that init relies on.
     */
    public static ArrayList<CameraDevice> getSupportedDevices() {
        
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        
        String make = IPCameraFactory.Make.PLANET.toString();
        
        String model = "ICA-H60";
        
        CameraDevice cam = new CameraDevice(make, model);
        
        supportedDevices.add(cam);
        
        return supportedDevices;

    }
    
    
    @Override
    protected void init() {
        
        // Only a null make triggers the default. A make that is already set keeps both fields as
        // they are, even when model is still null.
        if (make == null) {
            CameraDevice sDevice = getSupportedDevices().get(0);
            this.make = sDevice.getMake();
            this.model = sDevice.getModel();
        }
    }


    @Override
    public boolean isMultiChannel() {
        return true;
    }
    

    @Override
    public URLCommand getCameraInfoURL() {
        
        // Queries param.cgi for the Properties.PTZ.PTZ group, which this profile uses as its
        // camera info request.
        String pathFilepart = "/camera-cgi/admin/param.cgi?action=list&group=Properties.PTZ.PTZ";
        pathFilepart = this.getTokenizedString(pathFilepart);
        URLCommand urlc = new URLCommand(pathFilepart);
        
        return urlc;
    }


    @Override
    public URLCommand getMjpegURL() {
        // The ${cameranumber} segment puts the channel into the path, which is how one device
        // serves several streams while isMultiChannel reports true.
        String pathFilepart = "${prefix}/mjpg/${cameranumber}/video.mjpg";
        pathFilepart = this.getTokenizedString(pathFilepart);
        URLCommand urlc = new URLCommand(pathFilepart);
        
        return urlc;
    }


    @Override
    public URLCommand getSnapshotURL() {
        String pathFilepart = "${prefix}/jpg/${cameranumber}/image.jpg";
        pathFilepart = this.getTokenizedString(pathFilepart);
        URLCommand urlc = new URLCommand(pathFilepart);
        return urlc;
    }
    
 
    @Override
    public URLCommand getPTZCommand(PTZ cmd) {
        
        String pathFilepart = null;
        
        // Every move uses speed=10. A null cmd throws a NullPointerException at this switch, and
        // any PTZ value without a case falls to default and leaves the path null.
        switch(cmd) {
            
            case MOVE_STOP:
                // Stopping only switches autopan off, the reverse of the LEFTRIGHT query below.
                pathFilepart = "/ptz.cgi?speed=10&autopan=off";
                break;
            case MOVE_LEFT:
                pathFilepart = "/ptz.cgi?move=left&speed=10";
                break;
            case MOVE_RIGHT:
                pathFilepart = "/ptz.cgi?move=right&speed=10";
                break;
            case MOVE_UP:
                pathFilepart = "/ptz.cgi?move=up&speed=10";
                break;
            case MOVE_DOWN:
                pathFilepart = "/ptz.cgi?move=down&speed=10";
                break;
            case MOVE_UPLEFT:
                pathFilepart = "/ptz.cgi?move=upleft&speed=10";
                break;
            case MOVE_UPRIGHT:
                pathFilepart = "/ptz.cgi?move=upright&speed=10";
                break;
            case MOVE_DOWNLEFT:
                pathFilepart = "/ptz.cgi?move=downleft&speed=10";
                break;
            case MOVE_DOWNRIGHT:
                pathFilepart = "/ptz.cgi?move=downright&speed=10";
                break;
            // Absolute pan/tilt
            case MOVE_HOME:
                pathFilepart = "/ptz.cgi?move=home&speed=10";
                break;
            
            // Relative Zoom command
            case ZOOM_IN:
                // rzoom is relative, so each ZOOM_IN or ZOOM_OUT call shifts the zoom by 100 in
                // its direction rather than to a fixed position.
                pathFilepart = "/ptz.cgi?rzoom=100&speed=10";
                break;
            case ZOOM_OUT:
                pathFilepart = "/ptz.cgi?rzoom=-100&speed=10";
                break;
            
            // Left-Right-Left-Right
            case LEFTRIGHT:
                pathFilepart = "/ptz.cgi?speed=10&autopan=on";
                break;
            
            default:
                break;
        }
        
        // Tokenize
        if (pathFilepart != null) {
            pathFilepart = this.getTokenizedString(pathFilepart);
        } else {
            // Null tells the caller that this model has no request for the given command.
            return null;
        }

        URLCommand urlc = new URLCommand(pathFilepart);
        
        return urlc;
    }


    
}
