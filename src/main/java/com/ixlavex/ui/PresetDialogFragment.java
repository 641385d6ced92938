/*
 * Lists the preset positions of the camera picked by the "cameranumber" argument and moves the
 * camera to the tapped one. presetNames is filled in preset list order, so the tapped index
 * selects the matching entry in presets.
 */
package com.ixlavex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.utils.IPCamera;

import java.util.ArrayList;

public class PresetDialogFragment extends SherlockDialogFragment {
	private IPCamera cam = null;
	protected CharSequence[] presetNames = null;
	private FragmentActivity _activity = null;
	protected ArrayList<PTZPreset> presets = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int number = args.getInt("cameranumber");

		this.cam = IPCameraApplication.cameraList.getCamera(number);

		_activity = getActivity();
		presets = cam.getPTZPresets();
		// An empty preset list gives an array of length zero and a dialog with only its title.
		presetNames = new CharSequence[presets.size()];
		int presetCtr = 0;

		for (PTZPreset preset : presets) {
			presetNames[presetCtr++] = preset.getName();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Select a preset position").setItems(presetNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton ) {
				// Checked on every tap; the free version shows a message and does not move the
				// camera.
				if (IPCameraApplication.isFreeVersion()) {
					IPCameraApplication.showPaidFeatureMessage(_activity);
				} else {
					cam.gotoPreset(_activity, presets.get(whichButton));
				}
			}

		});
		AlertDialog dialog = builder.create();
		return dialog;
	}
}
