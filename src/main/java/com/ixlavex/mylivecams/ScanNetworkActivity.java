/*
 * Finds devices on the local network by SSDP and lists each responding host with the location URL
 * it reported. The scan button starts or cancels a DoSSDP task, whose client calls ssdpResponse
 * for each reply. That method starts a DownloadDeviceXMLTask to fetch the URL and posts the host
 * and URL into responseMap on the UI thread. ScanNetworkListAdapter reads that same map, so the
 * list shows one row per host in the order hosts first answered.
 */
package com.ixlavex.mylivecams;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixlavex.utils.HardwareAddress;
import com.ixlavex.utils.SSDPListener;
import com.ixlavex.utils.SSDPNetworkClient;
import com.ixlavex.utils.URLCommand;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.LinkedHashMap;

public class ScanNetworkActivity extends SherlockActivity implements View.OnClickListener, SSDPListener
{
	/**
	 * Non-null only while a scan is running; onClick uses it as the toggle state.
	 */
	private DoSSDP ssdp = null;
	private Button scanbutton = null;
	/**
	 * Keyed by host address, so a repeated reply from the same host replaces its URL without
	 * adding a row; insertion order fixes the row order.
	 */
	private LinkedHashMap<String,String> responseMap = null;
	private ListView listView = null;
	private ScanNetworkListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_network);
		setTitle("Scan Network");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		IPCameraApplication.lockOrientationIfNeeded(this);

		scanbutton = (Button) findViewById(R.id.scanbutton);
		
		if (scanbutton != null)
		{
			scanbutton.setOnClickListener(this);
		}

		listView = (ListView)findViewById(R.id.scanNetworkList);
		
		responseMap = new LinkedHashMap<String,String>();
		
		updateListView(true);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The screen's only menu item is help, which onOptionsItemSelected opens.
		menu.add(Menu.NONE, R.id.help, Menu.NONE, R.string.menu_help);
		return(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processedMenuItem = true;
		Intent intent = new Intent();
		
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
	        intent = new Intent(this, ThumbnailActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}
		else if (itemId == R.id.help)
		{
			intent.setClass(this, HelpActivity.class);
			this.startActivity(intent);
		}
		else
		{
			processedMenuItem = false;
		}
		return(processedMenuItem);
	}

	/**
	 * Each location line gets its own download task, so repeated replies from one host fetch the
	 * URL again.
	 */
	private void issueRequest(InetAddress fromAddr, String location)
	{
		URLCommand cmd = new URLCommand(location);
		DownloadDeviceXMLTask getXML = new DownloadDeviceXMLTask();
		getXML.execute(cmd);
	}
	@Override
	public void ssdpResponse(InetAddress fromAddr, String response)
	{
		if (response != null)
		{
			String lines[] = response.split("\n");
			IPCameraApplication.debugLog("ScanNetwork", "Response from "+ fromAddr + "(MAC "+HardwareAddress.getHardwareAddress(fromAddr.getHostAddress())+") - " + response);
			for (String line : lines)
			{
				// Lowercasing lets the header name match in any case; the URL taken from the line
				// keeps that lowercase form.
				line = line.toLowerCase();
				if (line.contains("location:"))
				{
					line = line.replace("location:", "").trim();
					
					issueRequest(fromAddr, line);
					
					// Replies arrive on the scanning task's thread; the adapter reads the map on the
					// UI thread, so the map changes there too.
					final String host = fromAddr.getHostAddress(), location = line;
					runOnUiThread(new Runnable()
			        {
			            @Override
			            public void run()
			            {
			            	responseMap.put(host, location);
			            	updateListView(false);
			            }
			        });
				}
			}
		}
	}
	private void updateListView(boolean init)
	{
		// Only the init call creates the adapter and binds it; later calls just tell the existing
		// adapter that the shared map changed.
		if (init)
		{
			mAdapter = new ScanNetworkListAdapter(responseMap); 
			listView.setAdapter(mAdapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		else
		{
			// Adapter notifications must run on the UI thread.
			runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	mAdapter.notifyDataSetChanged();
	            }
	        });
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.scanbutton)
		{
			if (ssdp == null)
			{
				ssdp = new DoSSDP(this);
				// Off the serial executor, so the description downloads (and the app's other
				// tasks) need not wait for the scan to end.
				ssdp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				scanbutton.setText("Stop scanning");
			}
			else
			{
				// cancel(true) may interrupt the running multicast; a new DoSSDP is built for the
				// next scan because an AsyncTask can only execute once.
				ssdp.cancel(true);
				scanbutton.setText("Start scanning");
				ssdp = null;
			}
		}
	}
	/**
	 * Shows the activity's responseMap itself rather than a copy, so changes to the map appear
	 * after notifyDataSetChanged.
	 */
	private class ScanNetworkListAdapter extends BaseAdapter
	{
		private LinkedHashMap<String,String> mData = new LinkedHashMap<String,String>();
		private String[] mKeys;

		public ScanNetworkListAdapter(LinkedHashMap<String,String> data) 
		{
			mData = data;
			// Built from the map as it is at construction; getView rebuilds it on every call so
			// positions match keys added later.
			mKeys = mData.keySet().toArray(new String[data.size()]);
		}

		@Override public int getCount() { return mData.size(); }
		/**
		 * Looks the key up in the latest key array built by getView or the constructor.
		 */
		@Override public Object getItem(int position) { return mData.get(mKeys[position]); }
		@Override public long getItemId(int position) { return position; }


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			mKeys = mData.keySet().toArray(new String[mData.size()]);
			String key = mKeys[position];
			String Value = getItem(position).toString();
			View v = convertView;
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item, null);
			}
			CheckBox box = (CheckBox)v.findViewById(R.id.enabledCheckBox);
			TextView cameraid = (TextView) v.findViewById(R.id.cameraid);
			TextView title = (TextView) v.findViewById(R.id.list_complex_title);
			TextView detail = (TextView) v.findViewById(R.id.list_complex_caption);
			ImageButton button = (ImageButton)v.findViewById(R.id.editButton1);
			if (cameraid != null)
			{
				// Rows are numbered from 1, so position 0 shows "1.".
				cameraid.setText(Integer.toString(position+1)+".");
			}
			if (title != null)
			{
				title.setText(key);
			}
			if (detail != null)
			{
				detail.setText(Value);
			}
			return (v);
		}
	}

	public class DoSSDP extends AsyncTask <Void, Void, Void>
	{
		/**
		 * Each DoSSDP has its own client whose listener is the activity.
		 */
		private SSDPNetworkClient client;
		
		public DoSSDP(SSDPListener listener)
		{
			client = new SSDPNetworkClient();
			client.setListener(listener);
		}

	 	protected Void doInBackground(Void... params)
	 	{
	 		try
	 		{
	 			// Blocks the background thread until the client's multicast returns; an
	 			// IOException ends the scan and is only logged.
	 			client.multicast(25);
	 		} catch (IOException e)
	 		{
	 			IPCameraApplication.debugLog("ScanNetwork", e.getMessage());
	 		}
	 		return(null);
	    }

	 	@Override
		protected void onPostExecute(Void result)
		{
		}
	}
	  
	private class DownloadDeviceXMLTask extends AsyncTask<URLCommand, Void, String> 
	{
	  	private void processResponse(String response)
	  	{
	  		if ((response != null)&&(response.length() != 0))
	  		{
	  			String data[] = response.split("\n");
	  			for (int lineCtr = 0; lineCtr < data.length; lineCtr ++)
	  			{
	  				String line = data[lineCtr];
	  				IPCameraApplication.debugLog("XML", line);
	  			}
	  		}
	  	}
	  	protected String doInBackground(URLCommand... cmds) 
	  	{
	  		String response = "";
	  		int read = 0;
	  		
			// The thread is named after the URL for the download and given an idle name before
			// returning, since pool threads are reused by other tasks.
			Thread.currentThread().setName(cmds[0].getCmd());

			try
			{
				URL url = new URL(cmds[0].getCmd());

				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				if (con == null)
				{
					return(null);
				}
				// Any status other than 200 skips the body and returns the empty string.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK)    
				{       // connection ok
					InputStream result = con.getInputStream();

					BufferedInputStream fin = new BufferedInputStream(result);
					 
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					byte [] buffer = new byte [8192];
					
					read = fin.read(buffer);

					// read result from the server
					while ((read != -1 ) && (isCancelled() == false))
					{
						bout.write(buffer, 0, read);
						read = fin.read(buffer);       
					}

					fin.close();
					if (isCancelled())
					{
						return(null);
					}

					// Decodes with the platform default charset.
					response = (new String ( bout.toByteArray() ) );
				}
				con.disconnect();
				// The fetched description is only written to the debug log, one entry per line,
				// before being returned.
				processResponse(response);
			}
			catch (IOException e)
			{   
	            IPCameraApplication.debugLog("DeviceXML", e.getMessage());
	         }
		  
			Thread.currentThread().setName("idle DeviceXML");
		  	return(response);
	  	}

  		/**
  		 * The returned text is not used here; the method only logs when the task reports itself
  		 * cancelled.
  		 */
  		protected void onPostExecute(String result) 
  		{
  			if (isCancelled()) 
  			{
  				IPCameraApplication.debugLog("DeviceXML", "CANCELLED");
  			}
        }

  		@Override
  		protected void onCancelled(String result)
  		{
  			super.onCancelled(result);
  			IPCameraApplication.debugLog("DeviceXML", "CANCELLED with result " + result);
  		}

  	}
}
