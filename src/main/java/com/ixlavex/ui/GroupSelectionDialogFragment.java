/*
 * Shows a multi-choice dialog that lists every camera group except "all cameras" for one camera,
 * each box pre-checked where that group already holds the camera. On save, it adds the camera to
 * newly checked groups and removes it from unchecked ones. It then saves the configuration.
 */
package com.ixlavex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.CameraGroup;
import com.ixlavex.utils.IPCamera;

import java.util.ArrayList;

public class GroupSelectionDialogFragment extends SherlockDialogFragment
{
	private IPCamera cam = null;
	protected CharSequence[] _categories = null; 
	protected boolean[] _selections = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Bundle args = getArguments();
		// With neither key present, cam stays null.
		if(args.containsKey("cameranumber"))
		{
        	int number = args.getInt(("cameranumber"));
			cam = IPCameraApplication.cameraList.getCamera(number);
		}
		else if(args.containsKey("mastercameranumber"))
		{
	    	int number = args.getInt(("mastercameranumber"));
	    	cam = IPCameraApplication.getMasterList().getCamera(number);
		}
		
		ArrayList<CameraGroup> groups = IPCameraApplication.getCameraGroups();
		
		// Each array is one slot shorter than the group list, so the loop expects exactly one
		// group whose label matches "all cameras" in any letter case.
		_categories = new CharSequence[groups.size()-1];
		_selections = new boolean[groups.size()-1];
		
		int groupCtr = 0;
		for(CameraGroup group:groups)
		{
			if(!group.getLabel().equalsIgnoreCase("all cameras"))
			{
				_categories[groupCtr] = group.getLabel();
				_selections[groupCtr] = group.containsCamera(cam);
				groupCtr++;
			}
		}

		
		// The dialog writes each tick straight into _selections, which the Save handler reads.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
				.setTitle("Select one or more groups for " + cam.getLabel())
				.setMultiChoiceItems(_categories, _selections, new DialogSelectionClickHandler())
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.save_camera, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						//save the changes made during in the group selection UI
						for(int i=0; i<_categories.length; i++)
						{
							// Index i+1 maps a dialog row back to the group list, which only lines
							// up when the "all cameras" group sits at index 0.
							CameraGroup group = IPCameraApplication.getCameraGroups().get(i+1);
							boolean groupContainsCamera = group.containsCamera(cam);
							
							//remove the camera from the group if it was unselected
							if(groupContainsCamera && !_selections[i])
							{
								group.removeCamera(cam);
								// The camera list is marked dirty only when the active group
								// changed, since the camera list is built from that group.
								if(IPCameraApplication.activeCameraGroup == group)
								{
									IPCameraApplication.cameraList.setDirtyFlag();
								}
							}
							
							//Add the camera if it was selected
							else if(!groupContainsCamera && _selections[i])
							{
								group.addCamera(cam);
								if(IPCameraApplication.activeCameraGroup == group)
								{
									IPCameraApplication.cameraList.setDirtyFlag();
								}
							}
						}
						// Called once after all groups are updated, even if nothing changed.
						IPCameraApplication.saveConfig(null);
					}
				});
		
		return dialogBuilder.create();
	}
	
	public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int clicked, boolean selected)    	
		{
			//the dialog keeps _selections up to date itself
		}
	}

}
