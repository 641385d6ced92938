/*
 * Offers a cancelable list of thumbnail layouts and reports the chosen label to the hosting
 * activity. onAttach binds the activity as the callback and fails with ClassCastException if the
 * activity does not implement the interface. A list click passes the label string ("Auto" or a
 * count) to the callback and then dismisses the dialog.
 */
package com.ixlavex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixlavex.mylivecams.R;

import java.util.ArrayList;

public class ThumbnailLayoutDialog extends SherlockDialogFragment  {

	thumbnailLayoutDlgListClick mCallback;
	
	private	ArrayList<String> layouts = new ArrayList<String>();

	public interface thumbnailLayoutDlgListClick {

		public void onThumbnailLayoutSelected(String layoutName);

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (thumbnailLayoutDlgListClick)activity;
		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString() + " must implement onLstItemSelected");
		}

		this.setCancelable(true);

	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getResources().getString(R.string.thumbnail_layout);
		// Click positions index this list directly, so position 0 is "Auto" and position 7 is "8";
		// there is no entry for a count of 7.
		layouts.add("Auto");
		layouts.add("1");
		layouts.add("2");
		layouts.add("3");
		layouts.add("4");
		layouts.add("5");
		layouts.add("6");
		layouts.add("8");
		
		
			
		final CharSequence[] commands = layouts.toArray(new CharSequence[layouts.size()]); 
	
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setCancelable(true)
		.setItems(commands, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				mCallback.onThumbnailLayoutSelected(layouts.get(which));
				dialog.dismiss();
			}
		}
				).create();

	}


}
