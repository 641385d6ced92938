/*
 * Shows the camera groups held by IPCameraApplication.getCameraGroups() and lets the user add,
 * rename, duplicate and delete them. The adapter wraps that shared list directly, so each action
 * changes it, calls saveConfig(null) and redraws with updateListView(false). The edit button on a
 * row opens GroupOptionsDialog with the row's index. The choice returns through onLstItemSelected,
 * which matches the chosen text against localized resource strings. The first two rows keep their
 * edit button hidden.
 */
package com.ixlavex.mylivecams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixlavex.ui.GroupOptionsDialog;
import com.ixlavex.utils.CameraGroup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Implements GroupOptionsDialog.onDlgListClick so the options dialog can report the chosen action
 * and group index back here.
 */
public class ManageGroups extends SherlockFragmentActivity implements GroupOptionsDialog.onDlgListClick{
	
	static final int EDIT_CODE = 2;
	/**
	 * Static and set in onCreate. It is used for the title and for passing RESULT_OK on from
	 * onActivityResult.
	 */
	private static Activity activity;

	private ListView listView;
	private ManageGroupsListAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_groups);
		activity=this;
                
        IPCameraApplication.lockOrientationIfNeeded(this);

		listView=(ListView)findViewById(R.id.groupList);
		listView.setEmptyView(findViewById(R.id.emptyView));
		
		activity.setTitle(getResources().getString(R.string.manage_groups));
		getSupportActionBar().setSubtitle(R.string.manage_groups_subtitle);
			
		// The adapter is built over the group list itself, so later adds and removes on
		// getCameraGroups() appear after a redraw.
		updateListView(true);
    
		listView.setItemsCanFocus(true);	     

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}		

	/**
	 * The index is stored under the key groupnumber and comes back unchanged as the second
	 * argument of onLstItemSelected.
	 */
	public void showGroupOptions(int groupnumber) {
        FragmentManager fm = getSupportFragmentManager();
        GroupOptionsDialog newFragment = new GroupOptionsDialog();

        // Supply group number as an argument.
        Bundle args = new Bundle();
        args.putInt("groupnumber", groupnumber);
        newFragment.setArguments(args);
        newFragment.show(fm, "dialog"); 

    }

    @Override
    public void onLstItemSelected(String item, int groupnumber) {
    	   	
    	// The group is looked up by index before the branch so the rename and other dialogs can
    	// show its current label. A chosen text matching none of the three resource strings does
    	// nothing.
    	final CameraGroup group=IPCameraApplication.getCameraGroups().get(groupnumber);

		// Rename prefills the field with the current label, writes the typed text into the group
		// and persists it. Cancel just closes the dialog, since its handler is empty.
		if(item.equals(getResources().getString(R.string.actionRename))) {
		    final EditText input = new EditText(this);
		    input.setText(group.getLabel());
		    new AlertDialog.Builder(this) 
		        .setTitle(getResources().getString(R.string.actionRename) + " - " + group.getLabel())
		        .setMessage(getResources().getString(R.string.group_label_prompt))
		        .setView(input)
		       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	   
		    	   public void onClick(DialogInterface dialog, int whichButton) {

		    		   Editable value = input.getText();
		    		   group.setLabel(value.toString());
		    		   IPCameraApplication.saveConfig(null);
		    		
		   }

		    	   })
		    	   .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    		   public void onClick(DialogInterface dialog, int whichButton) {
		                      }
		    		   })
		    		   .show();
		}
		else
		if(item.equals(getResources().getString(R.string.actionDelete))) {
			removeGroup(groupnumber);
		}
		else
		if(item.equals(getResources().getString(R.string.actionDuplicate))) {
			duplicateGroup(groupnumber);
		}	


    }	
	
    
    /**
     * With init true, creates and attaches the adapter over the shared group list. Otherwise it
     * only redraws, which requires that first call to have run.
     */
    private void updateListView(boolean init) {
        if (init) {
        		
            m_adapter = new ManageGroupsListAdapter(
                    this, R.layout.list_item, IPCameraApplication.getCameraGroups());
    				listView.setAdapter(m_adapter);
    				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            m_adapter.notifyDataSetChanged();
        }    	
    	
    }    
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);

	    // For any request code, RESULT_OK is passed on to this activity's caller and the rows are
	    // redrawn.
	    if (resultCode == Activity.RESULT_OK) {
	        activity.setResult(Activity.RESULT_OK);
	        m_adapter.notifyDataSetChanged(); 
	    }
	}    
	
	/**
	 * After confirmation, removes the group at position from the shared list, persists the change
	 * and marks the camera list dirty. Removal is by index, so the rows after it move up one and
	 * are renumbered on redraw.
	 */
	private void removeGroup(final int position) {
		

		final CameraGroup group=IPCameraApplication.getCameraGroups().get(position);

	    new AlertDialog.Builder(this)
	        .setTitle(getResources().getString(R.string.actionDelete) + " - " + group.getLabel())
	        .setMessage(getResources().getString(R.string.group_delete_prompt))
	        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int whichButton) {
	  
	    		   IPCameraApplication.getCameraGroups().remove(position);	    		
	    		   IPCameraApplication.saveConfig(null);
	    		   // The main screen reloads, so a deleted active group is no longer shown.
	    		   IPCameraApplication.cameraList.setDirtyFlag();
	               updateListView(false);
	    		   
	            }})
	        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int whichButton) {
	    			
	            }
	       }).show();					
		
		
	}
	
	/**
	 * Starts with an empty field. On OK, a new CameraGroup takes the typed text as its label with
	 * no check on it, is appended to the end of the shared list, saved, and shown as the last row.
	 */
	public void addGroup() {

	    final EditText input = new EditText(this);
	    
	    input.setText("");
	    
	    new AlertDialog.Builder(this)
	        .setTitle(getResources().getString(R.string.add_group))
	        .setMessage(getResources().getString(R.string.group_label_prompt))
	        .setView(input)
	        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    	   
	            public void onClick(DialogInterface dialog, int whichButton) {

	                Editable value = input.getText();
	                
	                CameraGroup group=new CameraGroup(value.toString());
	                IPCameraApplication.getCameraGroups().add(group);
	                IPCameraApplication.saveConfig(null);
	                updateListView(false);
	    			
	           }

	        })
	        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	     }).show();	
	}
	
	/**
	 * Copies the group at position through clone(), gives the copy the typed label and appends it,
	 * leaving the original where it was. Unlike rename, the field starts empty rather than with
	 * the old label.
	 */
	public void duplicateGroup(int position) { 
		final CameraGroup group=IPCameraApplication.getCameraGroups().get(position);

	    final EditText input = new EditText(this);
	    
	    input.setText("");
	    
	    new AlertDialog.Builder(this)
	        .setTitle(getResources().getString(R.string.actionDuplicate) + " - " + group.getLabel())
	        .setMessage(getResources().getString(R.string.group_label_prompt))
	        .setView(input)
	        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    	   
	            public void onClick(DialogInterface dialog, int whichButton) {

	                Editable value = input.getText();
	                
	                CameraGroup clonedGroup=group.clone();
	                clonedGroup.setLabel(value.toString());
	                IPCameraApplication.getCameraGroups().add(clonedGroup);
	                IPCameraApplication.saveConfig(null);
	                updateListView(false);
	    			
	           }

	        })
	        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	     }).show();			
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_managegroups, menu);
        return(true);
	}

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
		if (id== R.id.add_group) {
		   addGroup();
		   handled=false;
		}
		else	
		if (id== R.id.help) {
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			return true;
		}
		else
		handled=false;
		
		return handled;
	}
	
    /**
     * ArrayAdapter over the shared group list. items is that same list, and getView reads groups
     * from it by position.
     */
    private class ManageGroupsListAdapter extends ArrayAdapter<CameraGroup> {

        private final ArrayList<CameraGroup> items;

        
        public ManageGroupsListAdapter(Context context, int textViewResourceId,
                                ArrayList<CameraGroup> items) {
            super(context, textViewResourceId, items);
            this.items = items; 
        }


		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            boolean recycled = false;
            
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.group_item, null);
            } else {
            	recycled = true;
            	
            }
            

            final CameraGroup group = items.get(position);
            
            if (group != null) {
                TextView groupid = (TextView) v.findViewById(R.id.groupid);
                TextView tt = (TextView) v.findViewById(R.id.list_complex_title);
                TextView bt = (TextView) v.findViewById(R.id.list_complex_caption);
                ImageButton editButton = (ImageButton) v.findViewById(R.id.editButton1);
                
                if(recycled) {
                	// Recycled row: drop the old click listener
                	editButton.setOnClickListener(null);
                }
                
                if (groupid != null) {
                	// Position 0 shows "1.", and position 4 shows "5.".
                	String idnum = String.valueOf((position+1)) + ".";
                	groupid.setText(idnum);
                }                
                if (tt != null) {
                	tt.setText(group.getLabel());
                }
                if (bt != null) {
                	
			int deviceCount = group.getCameraCount();
		        String caption = deviceCount + " device";
                	// Plural unless the count is exactly one: 0 gives "0 devices", 1 gives "1
                	// device", 3 gives "3 devices".
                	if (deviceCount != 1) {
                            caption = caption + "s";
                        }
                	bt.setText(caption);
                }
                
                                
                // pos is captured so the listener opens the options for this row's own index, even
                // after the row view is reused.
                final int pos = position;
                editButton.setTag(String.valueOf(position));
      
                // The first two groups cannot be edited
                if(position < 2) {
                    editButton.setVisibility(View.INVISIBLE);
                } else {
                    // A recycled row may have been one of the first two, with its button hidden.
                    editButton.setVisibility(View.VISIBLE);
                }
		editButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                            showGroupOptions(pos);
                    }
		});
            }
            return v;
        }
        
        

		
    }	

}
