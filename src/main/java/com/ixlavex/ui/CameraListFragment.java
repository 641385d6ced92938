/*
 * Lists the application's cameras, one row each, showing the label and a subtitle built from make,
 * model, address and port. A tap passes the row position to the host activity through
 * CameraListInterface, which onAttach requires the host to implement. A long press opens
 * OnCameraSettingsDialog for that position instead. The adapter is built in onViewCreated and
 * notified on every onResume, so list changes are redrawn when the fragment returns.
 */
package com.ixlavex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.IPCamera;

import java.util.ArrayList;

public class CameraListFragment extends SherlockListFragment{
	private CameraListInterface mCallback;
	/**
	 * Created in onViewCreated, which the lifecycle runs before onResume uses it.
	 */
	private CameraListAdaptor mAdapter;
	
	public interface CameraListInterface {
		public void listItemClicked(int index);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails here at attach time, not on the first tap.
			mCallback = (CameraListInterface) activity;
		} catch (ClassCastException e) {
			//The activity doesn't implement the interface, so we throw an exception.
			throw new ClassCastException(activity.toString() + " must implement CameraListInterface");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Create a listener for long clicks on the list items.
	    AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long id) {
				// Create and show the dialog.
				OnCameraSettingsDialog newFragment = new OnCameraSettingsDialog();
				Bundle bundle = new Bundle();	
				// The position goes under "cameranumber" and indexes the same cameraList the rows
				// are drawn from.
				bundle.putInt("cameranumber", position);
				newFragment.setArguments(bundle);		
				newFragment.show(getFragmentManager(), "dialog");
				// Returning true reports the long press as handled, so its release opens no camera.
				return true;
			}

		};
		getListView().setOnItemLongClickListener(listener);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only the position is forwarded; the row id appears only in the log.
		IPCameraApplication.debugLog("FragmentList","Item clicked: " + id);
		mCallback.listItemClicked(position);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows from the adapter's list, so changes made while the fragment was hidden
		// are shown.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ArrayList<IPCamera> cameras = IPCameraApplication.cameraList.getCameras();
		// The empty text is set only when the list is empty at view creation.
		if(cameras.size() == 0){
			setEmptyText(getResources().getString(R.string.thumbnails_empty));
			((TextView)getListView().getEmptyView()).setTextColor(Color.YELLOW);
		}
        mAdapter = new CameraListAdaptor(getActivity(), R.layout.subtitlerows, cameras);
        setListAdapter(mAdapter);
	}
	
	private class CameraListAdaptor extends ArrayAdapter<IPCamera>{
		private final ArrayList<IPCamera> cameras;
		private final Context theContext;
		
		public CameraListAdaptor(Context context, int textViewResourceId, ArrayList<IPCamera> items) {
			super(context, textViewResourceId, items);
			cameras = items;
			theContext = context;
		}
		
		@Override  
	    public View getView(int position, View convertView, ViewGroup parent){  
	          
	        View v = convertView;  
	        // A recycled row is reused as it is; a new row is inflated only when none is offered.
	        if (v == null) {
	        	LayoutInflater vi = (LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.subtitlerows, parent, false);  
	        }
	        
	        IPCamera o = cameras.get(position);    
	        TextView tt = (TextView) v.findViewById(R.id.item_title);
	        TextView bt = (TextView) v.findViewById(R.id.item_subtitle);
	        
	        tt.setText(o.getLabel());
	        String detailText = o.getMake() + " " + o.getModel() + ", " + o.getProtocol() + "://" + o.getIp();
	        if(o.isURLBased()){
	        	detailText = o.getMake() + " " + o.getModel() + ", " + o.getIp();
	        }else{
	        	detailText = detailText + ":" + o.port;
	        }
	        bt.setText(detailText);
	        return v;  
	    } 
	}
}
