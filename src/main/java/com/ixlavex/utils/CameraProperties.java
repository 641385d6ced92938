/*
 * Downloads a camera's info page in the background and parses it into a name/value map that other
 * code reads through getProperty. load expands tokens in the camera's info URL and starts a
 * DownloadPropertiesTask. The task fetches the page, splits it into lines and name/value pairs,
 * and stores them in properties. When it finishes without being cancelled it notifies Observers.
 * cancel disconnects the connection shared with the task and cancels the task.
 */
package com.ixlavex.utils;

import android.os.AsyncTask;

import com.ixlavex.mylivecams.IPCameraApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Observable;

public class CameraProperties extends Observable
{
    /**
     * Used as a regular expression by String.split, so the default splits on newline characters.
     */
    protected String lineSplit = "\\n";       // split lines by this
    protected String separator = "=";           // split name/value by this
    private IPCamera cam;
    
    protected HashMap<String, String> properties;
    
    /**
     * The task currently downloading, or null when none has been started.
     */
    private DownloadPropertiesTask task = null;
    
    public CameraProperties(IPCamera parent)
    {
    	cam = parent;
    	
        this.properties = new HashMap<String, String>();
        this.lineSplit = parent.getPropertiesLineSeparator();
    }
    public CameraProperties(IPCamera parent, String lineSplit, String split)
    {
    	cam = parent;
    	
        this.lineSplit = lineSplit;
        this.separator = split;
        this.properties = new HashMap<String, String>();        
    }

    public String getProperty(String key)
    {
    	String ret = null;

        if (this.properties == null)
            ret = null;
        else {
            IPCameraApplication.debugLog("CameraProperties", "Fetching property value for " + key + " from " + properties.size());
            ret = properties.get(key);
        }

    	return ret;
    }

    public void setLineSeparator(String newChar) { this.lineSplit = newChar; }
    
    
    /**
     * Does nothing when the camera has no info URL. Parsed values are added to the existing map,
     * so properties from earlier loads remain unless overwritten.
     */
    public void load()
    {
    	// A previous task is only forgotten here, not cancelled.
    	if (this.task != null) {
    		// already running???
    		this.task = null;    		
    	}
    	
   		URLCommand propInfoCmd = cam.getCameraInfoURL();
   		if (propInfoCmd != null)
   		{
   			String cmd = propInfoCmd.getCmd();
   			// The command's text is overwritten with its tokenized form before it is sent.
   			cmd = cam.getTokenizedString(cmd);
   			propInfoCmd.setCmd(cmd);
   			
   			task = new DownloadPropertiesTask();
   			task.execute(propInfoCmd);
   		} 
    }
    
    public void cancel()
    {
    	if (task != null) {
        	if (this.con != null)
        		this.con.disconnect();    		
    		task.cancel(true);
    	}
    }
    
    /**
     * Set by the background task while a request is open and reset to null when doInBackground
     * finishes, so cancel can disconnect it from another thread.
     */
    HttpURLConnection con;
    
    private class DownloadPropertiesTask extends AsyncTask<URLCommand, Void, String> {

        /**
         * Example: with the default separators, the line "var width = 640;" gives the property
         * "width" and the value "640". Trimming gives "var width", the prefix is stripped, and the
         * spaces and ";" are removed from the value.
         */
        private void processResponse(String response)
        {
        	if (response == null || response.length() == 0)
        		return;

        	String[] lines = response.split(lineSplit);
        	String line;
	        int sepIndex;
	        
		 	// parse the name/value pairs from each line
		 	for (int ctr = 0; ctr < lines.length; ctr++)
		 	{
		 		line = lines[ctr];
                // Lines lacking a literal "=" are skipped whatever separator is configured.
                if (line.indexOf("=") > -1)
                {
                    sepIndex = line.indexOf(separator);
                    if (sepIndex > -1) {
                        String property = line.substring(0, sepIndex).trim();
                        if (property.startsWith("var "))
                            property = property.substring(4);
                        String value = line.substring(sepIndex + 1);
                        // Spaces, semicolons, CR, LF and both quote characters are removed from
                        // the name and the value.
                        property = property.replaceAll("[ ;\\r\\n\\\"']", "");
                        value = value.replaceAll("[ ;\\r\\n\\\"']", "");
                        properties.put(property, value);

                        IPCameraApplication.debugLog("Camera", "Property: " + property + " = " + value);
                    }
                }
		 	}
        }
    	
		@Override
		protected String doInBackground(URLCommand... commands) {
			int read;
			byte[] buffer; 
			String response = "";
			
			Thread.currentThread().setName("cameraprops - " + cam.getLabel());
        	
        	try {
        		// The second argument to sendCommand is false here, unlike AsyncTaskCallback,
        		// which uses the one-argument call.
        		con = (HttpURLConnection) cam.sendCommand(commands[0], false);
        		
        		if (con == null)
        			return null;
        		
        		if (con.getResponseCode() == HttpURLConnection.HTTP_OK) 
        		{
		            InputStream in = con.getInputStream();	            	
			        BufferedInputStream fin = new BufferedInputStream(in);
			        ByteArrayOutputStream bout = new ByteArrayOutputStream();
			        buffer = new byte[8192];
			        // isCancelled is checked on each chunk so that cancel stops the download
			        // between reads.
			        for (read = fin.read(buffer); read != -1 && !isCancelled(); read = fin.read(buffer)) {
			        	bout.write(buffer, 0, read);
			        }
			        fin.close();
			        
			        if (isCancelled()) {
			        	return null;
			        }
			        else {
			            response = new String(bout.toByteArray());
			        }
        		}

	            con.disconnect();	            
	            
	            // A non-200 status leaves response empty, and processResponse then returns without
	            // adding anything.
	            processResponse(response);
 
        	} catch (IOException e) {
        		IPCameraApplication.debugLog("CameraProps", e.getMessage());
        	}
        
			// Cleared once the request is done, so that a later cancel does not disconnect a
			// finished connection.
			con = null;
			
        	Thread.currentThread().setName("idle cameraprops");
        	return response;
		}

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled())
            {
            	IPCameraApplication.debugLog("Props", "CANCELLED");
            	task = null;
            }
            else {
	        	// Observers are notified after every run not seen as cancelled, including failed
	        	// ones that added no property.
	        	setChanged();
	        	notifyObservers();
            }
    	}

        @Override
        protected void onCancelled(String result) {
        	super.onCancelled(result);
        	
        	IPCameraApplication.debugLog("Props", "CANCELLED with result " + result);
        }
    }
}
