/*
 * Lists the cameras in the application's master list and lets the user edit, duplicate, delete,
 * regroup, add, import and export them. onCreate binds a ManageCameraListAdapter directly to the
 * list returned by IPCameraApplication.getMasterList(), so changes to that list appear after
 * notifyDataSetChanged. A long press on a row, or its edit button, opens CameraOptionsDialog. That
 * dialog returns the choice through onLstItemSelected, which picks an action by comparing the
 * chosen text with localized resource strings. Actions that change the shared list or the groups
 * follow up with saveConfig(null) and setDirtyFlag on IPCameraApplication.cameraList, and the edit
 * screens report back through onActivityResult.
 */
package com.ixlavex.mylivecams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixlavex.ui.CameraOptionsDialog;
import com.ixlavex.ui.GroupSelectionDialogFragment;
import com.ixlavex.utils.CameraGroup;
import com.ixlavex.utils.CameraList;
import com.ixlavex.utils.IPCamera;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements CameraOptionsDialog.onDlgListClick so the options dialog can hand its selected item
 * and camera index back to this activity.
 */
public class ManageCameras extends SherlockFragmentActivity implements CameraOptionsDialog.onDlgListClick{
	
	static final int EDIT_CODE = 2;
	/**
	 * Set to the current instance in onCreate. The dialog listeners use it as a context and for
	 * setResult. Because it is static, it is shared by all instances and holds the most recently
	 * created one.
	 */
	private static Activity activity;

	/**
	 * Default location for export and import, built per instance from the external storage root.
	 * Both dialogs prefill exportPath + exportName, and the user may change it before confirming.
	 */
	private String exportPath = Environment.getExternalStorageDirectory().getPath() + "/mylivecams/";
	private String exportName = "mylivecams.xml";

	private ListView listView;
	private ManageCameraListAdapter m_adapter;
	/**
	 * Holds the same object as IPCameraApplication.getMasterList(), so a removal here acts on the
	 * shared list.
	 */
	private CameraList cameraList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_cameras);
		activity=this;
                
        IPCameraApplication.lockOrientationIfNeeded(this);

		listView = (ListView)findViewById(R.id.cameraList);
		listView.setEmptyView(findViewById(R.id.emptyView));
		
		activity.setTitle(getResources().getString(R.string.manage_cameras));
		getSupportActionBar().setSubtitle(R.string.manage_cameras_subtitle);
		
		// Must be assigned before updateListView(true), which passes cameraList.getCameras() to
		// the adapter.
		cameraList = IPCameraApplication.getMasterList();	
		updateListView(true);
    
		// Lets the edit button and checkbox inside each row take focus and clicks instead of the
		// row consuming them.
		listView.setItemsCanFocus(true);	     

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View v,
                    int pos, long id) {
            	
                showCameraOptions(pos);
                // Returning false marks the long press as not consumed.
                return false;
            }
        });
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}		

    /**
     * Passes the row position under the key mastercameranumber. The dialog later returns it
     * together with the chosen item to onLstItemSelected.
     */
    public void showCameraOptions(int cameranumber) {
        FragmentManager fm = getSupportFragmentManager();
        CameraOptionsDialog newFragment = new CameraOptionsDialog();

        // Supply camera number as an argument.
        Bundle args = new Bundle();
        args.putInt("mastercameranumber", cameranumber);
        newFragment.setArguments(args);
        newFragment.show(fm, "dialog"); 

    }

    /**
     * Chooses the action by the displayed text of the chosen option, so a text that matches none
     * of the four resource strings does nothing. Edit passes CameraIndex and duplicate passes
     * DuplicateCameraIndex to EditCam, both with request code 1, and their RESULT_OK is handled in
     * onActivityResult.
     */
    @Override
    public void onLstItemSelected(String item, int mastercameranumber) {

    	
		if(item.equals(getResources().getString(R.string.actionEdit))) {
			Intent intent = new Intent(activity, EditCam.class);
			intent.putExtra("CameraIndex", mastercameranumber);
			startActivityForResult(intent, 1);
		}
		else
		if(item.equals(getResources().getString(R.string.actionDelete))) {
			removeCam(mastercameranumber);
		}
		else
		if(item.equals(getResources().getString(R.string.actionDuplicate))) {
			// Duplicating is refused when isFreeVersion() is true and the master list already
			// holds four or more cameras. With three cameras the copy proceeds; with four, the
			// maximum-cameras message shows instead.
			if(IPCameraApplication.isFreeVersion() && IPCameraApplication.getMasterList().size() >= 4) {
				IPCameraApplication.showMaximumCamerasMessage(this);
			}
			else {
				Intent intent = new Intent (activity, EditCam.class);
				intent.putExtra("DuplicateCameraIndex", mastercameranumber);
				startActivityForResult(intent, 1);
			}
		}
		else
		if (item.equals(getResources().getString(R.string.manage_groups))) {
                    // Opens GroupSelectionDialogFragment with the same mastercameranumber key, so
                    // it receives this camera's position.
                    FragmentManager fm = getSupportFragmentManager();
                    GroupSelectionDialogFragment newFragment = new GroupSelectionDialogFragment();

                    // Supply camera number as an argument.
                    Bundle args = new Bundle();
                    args.putInt("mastercameranumber", mastercameranumber);
                    newFragment.setArguments(args);
                    newFragment.show(fm, "dialog"); 
		}	
		

    }	
	
    
    /**
     * With init true, creates the adapter over cameraList.getCameras() and attaches it. Otherwise
     * it only redraws the rows from the list the adapter already wraps. The false branch needs
     * m_adapter to exist, which is why onCreate makes the first call with true.
     */
    private void updateListView(boolean init) {
        if (init) {
        		
            m_adapter = new ManageCameraListAdapter(
                    this, R.layout.list_item, cameraList.getCameras());
    				listView.setAdapter(m_adapter);
    				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            m_adapter.notifyDataSetChanged();
        }    	
    	
    }    
    

    /**
     * Every request code is handled the same way. On RESULT_OK the result is passed on to this
     * activity's own caller and the rows are redrawn from whatever the master list now holds;
     * other result codes leave the display as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
            m_adapter.notifyDataSetChanged(); 
        }
    }    

	/**
	 * Asks for confirmation before deleting the camera at position. The camera is read before the
	 * dialog opens, so its label titles the dialog and the same object is later used to remove it
	 * from each group.
	 */
	private void removeCam(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

                final IPCamera mCamera = cameraList.getCamera(position);
		builder.setTitle(mCamera.getLabel());

		builder.setMessage(getString(R.string.messageRemove))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

                                // Groups drop the camera by its id; the master list below drops
                                // it by position.
                                for (CameraGroup camGroup : IPCameraApplication.getCameraGroups()) {
 
                                    camGroup.removeCamera(mCamera);
                                }				
                                //Remove the camera from the master list
                                cameraList.remove(position);

                                // Saved before the redraw, so the stored configuration matches the
                                // shortened list.
                                IPCameraApplication.saveConfig(null);

                                // Let everyone know that a change has occurred
                                IPCameraApplication.cameraList.setDirtyFlag();

                                // Redraws from the shared list, which renumbers the rows: removing
                                // row 2 of 4 turns the old rows 3 and 4 into 2 and 3.
                                updateListView(false);
								

                                dialog.cancel();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});

		AlertDialog alertReset = builder.create();
		alertReset.show();
	}

	/**
	 * After confirmation, clears every camera group with removeAll, empties the master list,
	 * persists, and sets RESULT_OK so the caller sees that the cameras changed.
	 */
	private void removeAllCams() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.delete_all_cameras));
		builder.setMessage(getString(R.string.messageRemoveAll))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								
                                for (CameraGroup camGroup : IPCameraApplication.getCameraGroups()) {
  
                                    camGroup.removeAll();
                                }					
								
								cameraList.removeAll();	
                                IPCameraApplication.saveConfig(null);
                                IPCameraApplication.cameraList.setDirtyFlag();
                                
                                updateListView(false);
								activity.setResult(Activity.RESULT_OK);
								dialog.cancel();
                                
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		AlertDialog alertReset = builder.create();
		alertReset.show();
	}

	/**
	 * Shows an editable path prefilled with the default location and passes the text unchanged to
	 * saveConfig. A toast appears only when that call returns true; a false result closes the
	 * dialog with no message.
	 */
	private void exportToSD() {

	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    final EditText  input = new EditText(getApplicationContext());
	    alert.setView(input);

	    alert.setTitle(getString(R.string.exportSD));
	    input.setText(exportPath + exportName);
	    alert.setPositiveButton(getResources().getString(R.string.exportButton), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	String location = input.getText().toString();
	        	boolean doneSaving = IPCameraApplication.saveConfig(location);
	        	if(doneSaving) {
	        		Toast.makeText(activity.getApplicationContext(), "Exported",Toast.LENGTH_SHORT).show();
	        	}
	        	
	        	updateListView(false);
				dialog.dismiss();
	        }
	    });

	    alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog,int whichButton) {
	            dialog.dismiss();
	          }
	    });

	    alert.show();
		
	}
	
	/**
	 * Loads a configuration from the typed path. On success, the loaded setup is stored with
	 * saveConfig(null) and the shared list is marked dirty. An IOException is shown in its own
	 * dialog with its localized message. The list is redrawn in both cases before the input dialog
	 * closes.
	 */
	private void importFromSD() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText  input = new EditText(getApplicationContext());
        alert.setView(input);

        alert.setTitle(getString(R.string.importSD));
	    input.setText(exportPath + exportName);
        alert.setPositiveButton(getResources().getString(R.string.importButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
				String location = input.getText().toString();
				try {					
					boolean doneLoading = IPCameraApplication.loadConfig(location);
					if(doneLoading) {
						Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.imported), Toast.LENGTH_SHORT).show();
                                		IPCameraApplication.saveConfig(null);
                                		IPCameraApplication.cameraList.setDirtyFlag();				
					}
				}
				catch(IOException e) {
					new AlertDialog.Builder(activity)
				    .setTitle(activity.getResources().getString(R.string.importErrorTitle))
				    .setMessage(e.getLocalizedMessage())
				    .setNeutralButton(activity.getResources().getString(R.string.close), null)
				    .show();
				}
				updateListView(false);
				dialog.dismiss();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
                    dialog.dismiss();
              }
        });

        alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_managecams, menu);
        return(true);
	}

	/**
	 * Returns true when an item was acted on. Home starts ThumbnailActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP: if that activity is already in the task, the activities above it
	 * are finished instead of a new copy being stacked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent = new Intent();
		boolean handled=true;
		
		if (id == android.R.id.home) {
    		 intent = new Intent(activity, ThumbnailActivity.class);
    		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    		 startActivity(intent);
    		 handled=true;
        }
		else
		if (id== R.id.add_camera) {
			// Applies the same limit as duplicating. At four or more cameras with isFreeVersion()
			// true, the message shows and false is returned.
			if(IPCameraApplication.isFreeVersion() && IPCameraApplication.getMasterList().size() >= 4) {
				IPCameraApplication.showMaximumCamerasMessage(this);
				handled=false;
			}
			else {			
				// Starts EditCam with no extras and request code 1, so onActivityResult refreshes
				// the list on RESULT_OK.
				intent.setClass(this, EditCam.class);
				startActivityForResult(intent, 1);
				handled=true;
			}
			
		}
		else
		if (id == R.id.delete_all_cameras) {
			removeAllCams();
			handled=true;
		}
		else			
		if (id== R.id.help) {
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			handled=true;
		}
		else
		if (id== R.id.scan_network) {
			intent.setClass(this, ScanNetworkActivity.class);
			startActivity(intent);
			handled=true;
		}
		else
		if(id == R.id.menu_exportSD) {
			exportToSD();
			handled=true;
		}
		else
		if(id == R.id.menu_importSD) {
			importFromSD();
			handled=true;
		}
		else
		handled=false;
		return handled;
	}
    /**
     * ArrayAdapter over the master camera list. items is the same list the superclass was given,
     * and getView reads cameras from it by position.
     */
    private class ManageCameraListAdapter extends ArrayAdapter<IPCamera> {

        private final ArrayList<IPCamera> items;
        
        public ManageCameraListAdapter(Context context, int textViewResourceId,
                                ArrayList<IPCamera> items) {
            super(context, textViewResourceId, items);
            this.items = items; 
        }

        /**
         * Builds or reuses a row, fills in the number, label, caption and enabled state for the
         * camera at position, then attaches fresh listeners. Replacing the listeners on each call
         * keeps a reused row from acting on the camera it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            boolean recycled = false;
            
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item, null);
            } else {
            	recycled = true;
            }
            
            final IPCamera camera = items.get(position);
            
            if (camera != null) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.enabledCheckBox);
                TextView camid = (TextView) v.findViewById(R.id.cameraid);
                TextView tt = (TextView) v.findViewById(R.id.list_complex_title);
                TextView bt = (TextView) v.findViewById(R.id.list_complex_caption);
                ImageButton editButton = (ImageButton) v.findViewById(R.id.editButton1);
                
                if(recycled) {
                	// Recycled row: drop old listeners before updating its state
                	cb.setOnCheckedChangeListener(null);
                	editButton.setOnClickListener(null);
                }
                
                if (camid != null) {
                	// Rows are numbered from one: position 0 shows "1.".
                	String cameranum = String.valueOf((position+1)) + ".";
                	camid.setText(cameranum);
                }                
                if (tt != null) {
                	tt.setText(camera.getLabel());
                }
                if (bt != null) {
                	
                	String caption = camera.getMake() + " " + camera.getModel() + ", " + camera.getProtocol() + "://" + camera.getIp()	;
                	if(camera.isURLBased()) {
                		caption = camera.getMake() + " " + camera.getModel() + ", " + camera.getIp();
                	}
                	else {
                		caption += ":" + camera.port;
                	}
                	bt.setText(caption);
                }
                
                if (cb != null) {
                	// setChecked runs while no listener is attached, so filling in the row is not
                	// treated as a user toggle and does not trigger a save.
                	cb.setChecked(camera.isEnabled());
                	
                }
                
                
                // pos is captured for the click listener. The edit button opens the same options
                // dialog as a long press on the row.
                final int pos = position;
                editButton.setTag(String.valueOf(position));
                
		editButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	showCameraOptions(pos);
                }
		});
		// The listener reads the camera from the checkbox tag at click time rather than capturing
		// it. Each toggle saves immediately and marks the list dirty.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						IPCamera cam = (IPCamera)buttonView.getTag();			
						cam.setEnabled(buttonView.isChecked());
                                                IPCameraApplication.saveConfig(null);
                                                IPCameraApplication.cameraList.setDirtyFlag(); 
					}
				});
		// The tag is set after the listener is attached but before any click can arrive, so the
		// listener finds this row's camera.
		cb.setTag(camera);
            }
            return v;
        }
    }	

	@Override
	protected void onStart() {
		super.onStart();
		// EasyTracker activityStart and activityStop are paired with onStart and onStop to record
		// when this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}    

}
