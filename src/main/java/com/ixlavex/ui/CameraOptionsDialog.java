/*
 * Shows a menu of camera actions (edit, duplicate, delete, manage groups) for one camera.
 * onCreateDialog finds the camera by index, either in cameraList under "cameranumber" or in the
 * master list under "mastercameranumber". Picking an entry passes its text and that index to the
 * host activity through onDlgListClick, then dismisses the dialog.
 */
package com.ixlavex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.IPCamera;

import java.util.ArrayList;

public class CameraOptionsDialog extends SherlockDialogFragment{
	/**
	 * Host activity, bound in onAttach.
	 */
	onDlgListClick mCallback;
	private IPCamera camera = null;
	private ArrayList<String> cmds = new ArrayList<String>();
	private int cameraNumber = -1;
	
	public interface onDlgListClick {
	    public void onLstItemSelected(String item, int cameraNumber);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (onDlgListClick) activity;	
	  	} catch (ClassCastException e) {
			//The activity doesn't implement the interface, so we throw an exception.
			throw new ClassCastException(activity.toString() + " must implement onLstItemSelected");
	  	}
		
		setCancelable(true);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This key is checked first, so when both keys are set the index is read as a position in
		// cameraList.
		if(getArguments().containsKey("cameranumber")){
			cameraNumber = getArguments().getInt("cameranumber");
			camera = IPCameraApplication.cameraList.getCamera(cameraNumber);
		}else if(getArguments().containsKey("mastercameranumber")){
			cameraNumber = getArguments().getInt("mastercameranumber");
			camera = IPCameraApplication.getMasterList().getCamera(cameraNumber);
		}
		
		String title = camera.getLabel() + " - " + camera.getMake() + " " + camera.getModel();
		cmds.add(getResources().getString(R.string.actionEdit));
		cmds.add(getResources().getString(R.string.actionDuplicate));
		cmds.add(getResources().getString(R.string.actionDelete));
		cmds.add(getResources().getString(R.string.manage_groups));
		
		// The array keeps the order of cmds, so the clicked index maps back to the same string.
		CharSequence[] commands = cmds.toArray(new CharSequence[cmds.size()]);
		
	    return new AlertDialog.Builder(getActivity())
	            .setTitle(title)
	            .setCancelable(true)
	            .setItems(commands, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	// Passes the resource string itself, so the host must compare against that
	                	// same localized text to tell the actions apart.
	                	mCallback.onLstItemSelected(cmds.get(item), cameraNumber);
	                	dialog.dismiss();
	                }
	            })
	            .create();
	}

}
