package com.ixlavex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.CameraGroup;

import java.util.ArrayList;

/**
 * Offers rename, duplicate and delete for the camera group given by the "groupnumber" argument.
 */
public class GroupOptionsDialog extends SherlockDialogFragment
{
	private CameraGroup _group = null;
	private ArrayList<String> cmds = new ArrayList<String>();
	private int groupNumber = -1;
	
    // Container Activity must implement this interface
    public interface onDlgListClick
	{
		public void onLstItemSelected(String item, int groupNumber);
    }
    
    onDlgListClick mCallback;
    
    @Override
	public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (onDlgListClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onLstItemSelected");
        }
        
		setCancelable(true);
    }

	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        // _group is read without a check below, so callers must supply "groupnumber".
        if(getArguments().containsKey("groupnumber"))
        {
        	groupNumber = getArguments().getInt("groupnumber");
			_group = IPCameraApplication.getCameraGroups().get(groupNumber);
        }
        
		String title = _group.getLabel();

		cmds.add(getResources().getString(R.string.actionRename));
		cmds.add(getResources().getString(R.string.actionDuplicate));
		cmds.add(getResources().getString(R.string.actionDelete));
	    // Item positions follow the order added above: rename, duplicate, delete.
	    CharSequence[] commands = cmds.toArray(new CharSequence[cmds.size()]);
	    
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(title).setCancelable(true);
		dialogBuilder.setItems(commands, new DialogInterface.OnClickListener()
		{
            @Override
			public void onClick(DialogInterface dialog, int item)
            {
            	// The listener gets the localized command text, not its index, plus the group
            	// number. Receivers must compare against the same string resources.
            	mCallback.onLstItemSelected(cmds.get(item), groupNumber);
                dialog.dismiss();
            }
        });
		
		return dialogBuilder.create();
	}
}
