/*
 * Hosts one page of camera thumbnails, adding a child CameraViewFragment for each camera number in
 * its assigned range. The pager calls setCameraNumbers and setLayout before the fragment is shown;
 * onCreateView inflates that layout and toggles the activity's action bar on click. On first
 * creation, onActivityCreated puts each camera into a container found by tag. On re-creation it
 * either prunes child fragments beyond a shrunken range or restores the range from the saved
 * bundle. onSaveInstanceState stores the range and the layout under the keys read back there.
 */
package com.ixlavex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.mylivecams.ThumbnailActivity;

public class ThumbnailPageFragment extends SherlockFragment {

	/**
	 * -1 means no range has been assigned; onActivityCreated uses this to tell a freshly
	 * configured fragment from one restored by the system.
	 */
	private int startingCameraNumber = -1;
	private int endingCameraNumber = -1;
	View mView = null;
	private int layoutResId = R.layout.thumbnail_1;

	public void setCameraNumbers(int startingCamera, int endingCamera) {

		startingCameraNumber = startingCamera;
		endingCameraNumber = endingCamera;

	}

	public void setLayout(int layoutId) {

		layoutResId = layoutId;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		mView = inflater.inflate(layoutResId, container, false);

		final ThumbnailActivity activity = (ThumbnailActivity) getActivity();

		mView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				IPCameraApplication.debugLog("ThumbnailPageFrag", "OnClick");
				activity.toggleActionBar();

			}
		});

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {


		FragmentManager fm = getChildFragmentManager();

		if (savedInstanceState != null) {

			// A range was assigned again before the restore, so child fragments from the saved,
			// larger range that fall past the new end are removed. For example, start 4, saved end
			// 7 and new end 5 remove the tags Camera3 and Camera4.
			if (endingCameraNumber != -1) {
				IPCameraApplication.debugLog("Thumbnailpagefrag", "Purging excess cameraviews");
				// Shrinking Layout, remove the unused camera views.

				FragmentTransaction ft = fm.beginTransaction();
				for (int ctr = endingCameraNumber + 1; ctr <= savedInstanceState.getInt("endingCameraNumber") ; ctr++) {

					String tag = "Camera" + (ctr - startingCameraNumber + 1);
					Fragment oldfrag = fm.findFragmentByTag(tag);
					if (oldfrag != null) {
						IPCameraApplication.debugLog(tag, "Removing camera # " + ctr);
						ft.remove(oldfrag);

					}

				}

				ft.commit();

			} else {
				startingCameraNumber = savedInstanceState.getInt("startingCameraNumber");
				endingCameraNumber = savedInstanceState.getInt("endingCameraNumber");
				setCameraNumbers(startingCameraNumber, endingCameraNumber);

			}

			// The view is already inflated, so the restored layout applies only to the next
			// onCreateView and the next save.
			setLayout(savedInstanceState.getInt("layoutid"));

		} else {

			// no saved instance
			for (int ctr = startingCameraNumber; ctr <= endingCameraNumber; ctr++) {

				// Slots are 1-based within the page: cameras 4 to 7 use the tags Camera1 to
				// Camera4, and the layout must contain a view carrying each of those tags.
				String tag = "Camera" + (ctr - startingCameraNumber + 1);
				CameraViewFragment cameraFragment = new CameraViewFragment();
				IPCameraApplication.debugLog(tag, "Starting camera # " + ctr);

				View container = mView.findViewWithTag(tag);

				fm.beginTransaction().add(container.getId(), cameraFragment, tag).commit();
				cameraFragment.setCameraNumber(ctr, ctr - startingCameraNumber + 1);
				cameraFragment.setShowTitle(true);
				cameraFragment.setIsThumbnail(true);
				cameraFragment.setMaintainAspectRatio(IPCameraApplication.maintainThumbnailAspectRatio());

			}
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("startingCameraNumber", startingCameraNumber);

		savedInstanceState.putInt("endingCameraNumber", endingCameraNumber);
		savedInstanceState.putInt("layoutid", layoutResId);

	}


	@Override
	public void onResume() {
		IPCameraApplication.debugLog("ThumbnailPageFragment", "OnResume");
		super.onResume();
	}


	@Override
	public void onPause() {
		IPCameraApplication.debugLog("ThumbnailPageFragment", "OnPause");
		super.onPause();
	}


	@Override
	public void onDestroy() {
		IPCameraApplication.debugLog("ThumbnailPageFragment", "OnDestroy");
		mView = null;
		super.onDestroy();
	}



}
