/*
 * Keeps a named, ordered set of camera IDs that refers to cameras in a master CameraList rather
 * than holding them. Groups are built empty or from JSON of the form {"label": ..., "ids": [...]},
 * and getJSON writes the same shape back. Cameras are added by their id with duplicates refused.
 * getCamerasFromMasterList turns the IDs back into camera objects, keeping the group's order. Each
 * lookup expects every stored ID to exist in the master list.
 */
package com.ixlavex.utils;

import com.ixlavex.mylivecams.IPCameraApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraGroup
{
	protected String label;
	protected ArrayList<String> cameraIDs;
    private static String TAG = "CameraGroup";
	
	public CameraGroup(String name)
	{
		label = name;
		cameraIDs = new ArrayList<String>();
	}
    /**
     * Parse errors are logged rather than thrown, so a malformed object yields a group holding
     * only the fields read before the failure.
     */
    public CameraGroup(JSONObject json)
    {
        JSONArray jArray;
        String id;

        try {
            label = json.getString("label");

            cameraIDs = new ArrayList<String>();
            jArray = json.getJSONArray("ids");
            for (int ctr = 0; ctr < jArray.length(); ctr++)
            {
                id = jArray.getString(ctr);
                cameraIDs.add(id);
            }
        }
        catch (JSONException e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
        }
    }
	public String getLabel()
	{
		return this.label;
	}
	public void setLabel(String newLabel)
	{
		this.label = newLabel;		
	}
    /**
     * The IDs are compared with ArrayList.contains, so matching is case-sensitive, unlike
     * CameraList.getCamera(String).
     */
    public boolean containsCamera(IPCamera cam)
    {
        if (cam == null)
            return false;

        return this.cameraIDs.contains(cam.id);
    }
    /**
     * Returns true only when the id was appended; a null camera, a null id or an id already
     * present leaves the list unchanged.
     */
    public boolean addCamera(IPCamera cam)
    {
        boolean ret = false;

        if (cam != null && cam.id != null && !this.containsCamera(cam)) {
            this.cameraIDs.add(cam.id);
            ret = true;
        }

        return ret;
    }
    /**
     * The index must lie between 0 and the current count, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public boolean insertCamera(IPCamera cam, int index)
    {
        boolean ret = false;

        if (cam != null && cam.id != null && !this.containsCamera(cam)) {
            this.cameraIDs.add(index, cam.id);
            ret = true;
        }

        return ret;
    }
	public CameraGroup clone()
	{
		CameraGroup newOne = new CameraGroup(this.label);
		// ArrayList.clone copies the list itself, so adding or removing IDs on the copy leaves
		// this group untouched.
		newOne.cameraIDs = (ArrayList<String>)this.cameraIDs.clone();
		return newOne;
	}
    public boolean removeCamera(String cameraID)
    {
        return cameraIDs.remove(cameraID);
    }
	public boolean removeCamera(IPCamera cam)
    {
        return cameraIDs.remove(cam.id);
    }
	public void removeAll()
	{
		this.cameraIDs.clear();
	}

    /*
     *  Looks at all cameras participating in this group and returns a list of all enabled cameras from the master!
     */
    public CameraList getCamerasFromMasterList(CameraList masterList)
    {
        return getCamerasFromMasterList(masterList, true);
    }
    /**
     * The sub-list follows this group's ID order. With onlyEnabled true, cameras whose isEnabled()
     * is false are skipped; for example, IDs [a, b, c] with b disabled give [a, c].
     */
    public CameraList getCamerasFromMasterList(CameraList masterList, boolean onlyEnabled)
    {
        CameraList subList = new CameraList();
        IPCamera master;

        IPCameraApplication.debugLog(TAG, getLabel() + " - fetching from master");
        for (String camID : this.cameraIDs)
        {
            master = masterList.getCamera(camID);
            IPCameraApplication.debugLog(TAG, getLabel() + " - master - " + master.getLabel());
            if (!onlyEnabled || master.isEnabled()) {
                IPCameraApplication.debugLog(TAG, getLabel() + " - adding " + master.getLabel() + " from master");
                subList.add(master);
            }
        }

        return subList;
    }

    public int getCameraCount()
    {
        return this.cameraIDs.size();
    }

    public JSONObject getJSON()
    {
        JSONObject json = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        for (String id : cameraIDs)
        {
            jsonArray.put(id);
        }
        // Each key is put in its own try so that a failure on the label still lets the ids array
        // be written.
        try
        {
            json.put("label", this.label);
        } catch (JSONException e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
        }
        try
        {
            json.put("ids", jsonArray);
        } catch (JSONException e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
        }

        return json;
    }
}
