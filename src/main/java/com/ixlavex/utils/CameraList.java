/*
 * Holds the master list of cameras in display order together with a dirty flag. add, remove and
 * replace set the flag, and callers clear it with clearDirtyFlag. Lookup is by position or by a
 * case-insensitive id match.
 */
package com.ixlavex.utils;

import com.ixlavex.mylivecams.IPCameraApplication;

import java.util.ArrayList;

public class CameraList
{
	private static final String TAG = "CameraList";
	
	private ArrayList<IPCamera> cameras = null;
    private boolean _dirty;

	public CameraList()
	{
        IPCameraApplication.debugLog(TAG, "Creating camera list");
		cameras = new ArrayList<IPCamera>();
        _dirty = false;
	}

    /**
     * Returns the live list, so changes made through it do not set the dirty flag.
     */
    public ArrayList<IPCamera> getCameras()
    {
        return cameras;
    }
	public int size() { return cameras.size(); }
	public IPCamera getCamera(int index) { return cameras.get(index); }
    /**
     * Linear search returning the first camera whose id matches ignoring case, or null when none
     * does.
     */
    public IPCamera getCamera(String id)
    {
        for (IPCamera camera: cameras)
        {
            if (camera.id.equalsIgnoreCase(id))
                return camera;
        }
        return null;
    }

	public void add(int index, IPCamera cam)
	{
		cameras.add(index, cam);
        setDirtyFlag();
	}
	public void add(IPCamera cam)
	{
		cameras.add(cam);
        setDirtyFlag();
	}
    public IPCamera remove(int index)
	{
        // The flag is set before the removal, so an invalid index still marks the list dirty
        // before ArrayList throws.
        setDirtyFlag();
		return cameras.remove(index);
	}

    /**
     * The index must already hold a camera; the one there is dropped and the new one takes its
     * place.
     */
    public void replace(int index, IPCamera cam)
    {
        cameras.remove(index);
        cameras.add(index, cam);

        setDirtyFlag();
    }
	/**
	 * Unlike add, remove and replace, clearing leaves the dirty flag as it was.
	 */
	public void removeAll()
	{
		cameras.clear();
	}
    public boolean isDirty() { return _dirty; }
    public void setDirtyFlag() { _dirty = true; }
    public void clearDirtyFlag() { _dirty = false; }
}
