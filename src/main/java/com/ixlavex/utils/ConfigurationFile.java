/*
 * Loads and saves the app's camera list and camera groups as one encrypted file. On disk the data
 * is a JSON array of two arrays, cameras and then groups, encrypted with DesEncrypter. Loading
 * reads and decrypts the file and rebuilds the cameras through IPCameraFactory. It then drops
 * group IDs that match no camera and finishes with prepareDefaultGroups, which adds the derived
 * "All Cameras" group. Saving writes everything back except that derived group. The lists are
 * static, so every instance and every caller of getCameras or getCameraGroups shares them.
 */
package com.ixlavex.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixlavex.cameraprofiles.IPCameraFactory;
import com.ixlavex.mylivecams.IPCameraApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFile
{
    private static final String TAG = "ConfigurationFile";
    private Context m_context;
    private String m_filename;
    private String m_password = "";
    /**
     * Static: each constructor call replaces both shared lists with empty ones.
     */
    private static CameraList cameras;
    private static ArrayList<CameraGroup> cameraGroups = null;
    
    public ConfigurationFile(Context context, String filename)
    {
        m_context = context;
        this.m_filename = filename;
        cameras = new CameraList();
        cameraGroups = new ArrayList<CameraGroup>();

        // password used to encrypt the configuration file
        m_password = "CONFIG_FILE_PASSWORD";
    }

    protected String convertStreamToString(InputStream is) {
        String s = "";
        try {
            // The "\A" delimiter matches only the start of input, so the single token returned is
            // the whole stream. An empty stream throws NoSuchElementException and yields "".
            s = new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
        return s;
    }

    public void initConfiguration()
    {
        cameras.removeAll();
        cameraGroups.clear();
    }

    /**
     * Six default groups are created and saved only when none were loaded. Every call then puts a
     * new "All Cameras" group at index 0, filled with every master camera in list order;
     * loadConfiguration clears the groups before it calls this method.
     */
    public void prepareDefaultGroups()
    {
        if (cameraGroups.size() == 0)
        {
            CameraGroup g = new CameraGroup("Favorites");
            cameraGroups.add(g);

            g = new CameraGroup("Group 1");
            cameraGroups.add(g);

            g = new CameraGroup("Group 2");
            cameraGroups.add(g);

            g = new CameraGroup("Group 3");
            cameraGroups.add(g);

            g = new CameraGroup("Group 4");
            cameraGroups.add(g);

            g = new CameraGroup("Group 5");
            cameraGroups.add(g);

            // This save runs before "All Cameras" is added; saveConfiguration skips that group by
            // label in any case.
            saveConfiguration();
        }

        CameraGroup g = new CameraGroup("All Cameras");
        cameraGroups.add(0, g);

        for (IPCamera camera : cameras.getCameras())
        {
            g.addCamera(camera);
        }
    }

    public boolean loadConfiguration() throws IOException
    {
    	return loadConfiguration(null);
    }
    /**
     * A null filename reads the app-private file named in the constructor; any other value is
     * opened as a file path. A parse failure throws IOException and leaves the current lists
     * unchanged. Every other outcome returns true.
     */
    public boolean loadConfiguration(String filename) throws IOException
    {
    	InputStream is;

        if (filename == null) {
            is = (m_context.openFileInput(m_filename));
        } else {
            File inputFile = new File(filename);
            is = new FileInputStream(inputFile);

        }
        BufferedInputStream cameraFile = new BufferedInputStream(is);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Copies the stream byte by byte for as long as available() reports more data.
        while (cameraFile.available() > 0)
        {
            bos.write(cameraFile.read());
        }

        DesEncrypter des = new DesEncrypter();
        String szJSON = des.decrypt(m_password, bos.toByteArray());
        bos.close();
        cameraFile.close();

        int iCtr;
        JSONArray cameraArray = null;
        JSONArray groupArray = null;
        JSONObject json;

        boolean bLoaded = false;

        try {
            // Index 0 holds the camera objects and index 1 the group objects.
            JSONArray jArray = new JSONArray(szJSON);
            cameraArray = jArray.getJSONArray(0);
            groupArray = jArray.getJSONArray(1);

            // the cameras in use are dropped only once the file has been read
            initConfiguration();

            // populate all the cameras into the main master list
            for (iCtr = 0; iCtr < cameraArray.length(); iCtr++)
            {
                // When isFreeVersion is true, only the first four cameras, indexes 0 to 3, are
                // loaded.
                if (IPCameraApplication.isFreeVersion() && iCtr >= 4)
                    break;

                try {
                    // A camera that fails to parse, or for which the factory returns null, is
                    // skipped while the rest still load.
                    IPCamera newCamera = IPCameraFactory.profileForIPCamera(cameraArray.getJSONObject(iCtr));
                    if (newCamera != null)
                        cameras.add(newCamera);
                }
                catch (JSONException e) {
                    IPCameraApplication.debugLog(TAG, e.getMessage());
                }
            }

            // populate the camera groups
            for (iCtr = 0; iCtr < groupArray.length(); iCtr++)
            {
                try {
                    json = groupArray.getJSONObject(iCtr);
                    CameraGroup group = new CameraGroup(json);
                    IPCameraApplication.debugLog("Config", "Loading GROUP : " + group.getLabel() + " with " + Integer.toString(group.getCameraCount()) + " cameras.");

                    // Iterates over a copy because removeCamera changes group.cameraIDs during the
                    // loop. IDs of cameras dropped above, such as those past the free limit, are
                    // removed here as well.
                    for (String camId : new ArrayList<String>(group.cameraIDs))
                    {
                        if (cameras.getCamera(camId) == null)
                        {
                            group.removeCamera(camId);
                        }
                    }
                    cameraGroups.add(group);
                }
                catch (JSONException e) {
                    IPCameraApplication.debugLog(TAG, e.getMessage());
                }
            }

        }
        catch (JSONException e) {
            IPCameraApplication.debugLog(TAG, e.getMessage());
            throw new IOException("Not a valid configuration file", e);
        }

        IPCameraApplication.debugLog(TAG, "Loaded config file");
        bLoaded = true;

        prepareDefaultGroups();

    	return bLoaded;
    }
    public boolean saveConfiguration()
    {
    	return saveConfiguration(null);
    }
    /**
     * A null filename writes the app-private file in MODE_PRIVATE. A path replaces any existing
     * file and creates missing parent directories first. On an IOException a Toast is shown and
     * false is returned.
     */
    public boolean saveConfiguration(String filename)
    {
    	try{
	    	FileOutputStream fos;   
	    	
	    	if (filename == null)
	            fos = m_context.openFileOutput(m_filename, Context.MODE_PRIVATE);
	    	else {
	    		File outputFile = new File(filename);
	    		if (outputFile.exists())
	    			outputFile.delete();
	    		    		
	    		File parentDir = outputFile.getParentFile();
	    		parentDir.mkdirs();
	    		fos = new FileOutputStream(outputFile);	    		
	    	}
 
	        //BufferedOutputStream - a class that implements a buffered output stream.
	        BufferedOutputStream bos = new BufferedOutputStream(fos);
            JSONObject json;
            // save all the cameras from the master list.
            JSONArray camerasJSON = new JSONArray();
            for (IPCamera camera : cameras.getCameras())
            {
                json = camera.getJSON();
                camerasJSON.put(json);
                try {
                    IPCameraApplication.debugLog("Saving", json.toString(4));
                } catch (JSONException e) {
                    // Do nothing - this is just for debugging
                }
            }

            JSONArray cameragroupJSON = new JSONArray();
            for (CameraGroup group : cameraGroups)
            {
                // Don't save the All Cameras group - that is wholly derived from the master list
                if (!group.getLabel().equalsIgnoreCase("all cameras")) {
                    IPCameraApplication.debugLog("Config", "Saving group: " + group.getLabel());
                    cameragroupJSON.put(group.getJSON());
                    IPCameraApplication.debugLog("Config", "JSON " + group.getLabel() + " - " + group.getJSON());
                }
            }
            JSONArray configJSON = new JSONArray();
            configJSON.put(camerasJSON);
            configJSON.put(cameragroupJSON);


	        DesEncrypter des = new DesEncrypter();
	        // The plain text is the same [cameras, groups] array that loadConfiguration expects
	        // after decryption.
	        byte[] data = des.encrypt(m_password, configJSON.toString());

	        bos.write(data);
	        bos.flush();
	        bos.close();
	        fos.close();
	                
	        Log.i(TAG, "Config saved");
	        return true;
            
		} catch (java.io.IOException e) {
			Log.i(TAG, "Config file not saved - " + e.getLocalizedMessage());
			Toast toast = Toast.makeText(m_context, "Error - java.io.IOException - " + e.getLocalizedMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
		return false;    	
    }
    public CameraList getCameras() { return cameras; }
    public ArrayList<CameraGroup> getCameraGroups() { return cameraGroups; }
}
