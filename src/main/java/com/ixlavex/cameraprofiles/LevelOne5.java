/*
 * Profile for Allnet, Beward and LevelOne cameras that only supplies a parameter-listing info URL
 * and a JPEG snapshot URL. It answers every PTZ request with null. getSupportedDevices builds the
 * model list across three makes, and init copies the first entry, ALLNET ALL2288V2, into make and
 * model when no make is set.
 */
package com.ixlavex.cameraprofiles;

import com.ixlavex.data.CameraDevice;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class LevelOne5 extends IPCamera implements PTZDriver
{
    
    public LevelOne5(JSONObject json)
    {
        super(json);
        init();
    }
    
    public LevelOne5()
    {
        // Unlike the JVC profiles, this constructor does not call super.init() before init.
        init();
    }
    
    /**
     * Returns a list of supported devices.
     *
     * @return ArrayList containing supported devices
     */
    public static ArrayList<CameraDevice> getSupportedDevices()
    {
        ArrayList<CameraDevice> supportedDevices = new ArrayList<>();
        // make is reassigned before each vendor's group, so each model is tagged with the make
        // that precedes it in this method.
        String make = IPCameraFactory.Make.ALLNET.toString();
        supportedDevices.add(new CameraDevice(make, "ALL2288V2"));
        supportedDevices.add(new CameraDevice(make, "ALL2295"));
        supportedDevices.add(new CameraDevice(make, "ALL2296V2"));
        make = IPCameraFactory.Make.BEWARD.toString();
        supportedDevices.add(new CameraDevice(make, "BD2070"));
        supportedDevices.add(new CameraDevice(make, "BD4070"));
        make = IPCameraFactory.Make.LEVELONE.toString();
        supportedDevices.add(new CameraDevice(make, "FCS-1131"));
        supportedDevices.add(new CameraDevice(make, "FCS-1141"));
        supportedDevices.add(new CameraDevice(make, "FCS-3071"));
        supportedDevices.add(new CameraDevice(make, "FCS-3081"));
        supportedDevices.add(new CameraDevice(make, "FCS-5051"));
        return supportedDevices;
    }
    
    @Override
    protected void init()
    {
        if (make == null)
        {
            CameraDevice device = getSupportedDevices().get(0);
            make = device.getMake();
            model = device.getModel();
        }
    }
    
    @Override
    public URLCommand getCameraInfoURL()
    {
        // Returned as a plain string, not passed through getTokenizedString, so no placeholders
        // are replaced.
        return new URLCommand("/cgi-bin/admin/param.cgi?action=list");
    }
    
    @Override
    public URLCommand getSnapshotURL()
    {
        // The ${prefix} placeholder is resolved by getTokenizedString before the URLCommand is
        // built.
        return new URLCommand(getTokenizedString("${prefix}/cgi-bin/jpg/image.cgi"));
    }
    
    @Override
    public URLCommand getPTZCommand(PTZ cmd)
    {
        // No PTZ commands are supported
        switch (cmd)
        {
            // Every PTZ value reaches this default and yields null. A null cmd still throws
            // NullPointerException at the switch.
            default:
                return null;
        }
    }
    
}
