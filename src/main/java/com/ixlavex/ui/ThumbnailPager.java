/*
 * Pages the camera list through a ViewPager, one ThumbnailPageFragment per page, and runs video
 * only for the cameras on the visible page. Each range computation takes page times the per-page
 * thumbnail count as the first camera index and clamps the last index to the end of the shared
 * camera list. The per-page count comes from the "camerasPerPage" preference, where 0 means an
 * automatic count based on the list size. Resuming and selecting a page start the current page's
 * cameras; pausing and leaving a page stop them.
 */
package com.ixlavex.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.IPCamera;

public class ThumbnailPager extends SherlockFragment implements ViewPager.OnPageChangeListener {

	private int mCurrentPage = 0;
	private ViewPager mPager;
	/**
	 * Zero selects the automatic count in getThumbCountForPage and getNumberOfPages.
	 */
	private int mThumbsPerPage = 4;
	private View emptyView = null;

	private final ThumbnailPager thisPager = this;
	/**
	 * Index of the camera that stopCameras stops with the extra false argument. It is set by
	 * setSelectedCamera and reset to -1 in onCreateView and onResume.
	 */
	private int mSelectedCamera = -1;
	private static int MAX_THUMBS_PER_PAGE = 8;
	private int itemPosition = -1;
	private FragmentStatePagerAdapter mPagerAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.thumbnail_pager, container, false);
		mThumbsPerPage = IPCameraApplication.getSharedPreferences().getInt("camerasPerPage", 0);
		mSelectedCamera = -1;	

		emptyView = view.findViewById(android.R.id.empty);
		mPager = (ViewPager)view.findViewById(R.id.thumbnailpager);
		mPager.setOnPageChangeListener(this);

		IPCameraApplication.debugLog("ThumbnailPager", "OnCreateView");

		return view;

	}


	@Override
	public void onPause() {
		super.onPause();

		thisPager.stopCameras(-1, mSelectedCamera);


	}


	@Override
	public void onResume() {
		super.onResume();

		IPCameraApplication.debugLog("ThumbnailPager", "OnResume");


		mSelectedCamera = -1;
		// The screen is kept on unless the dim-on-idle setting is enabled.
		getView().setKeepScreenOn(!IPCameraApplication.getDimScreenOnIdle());



		// The adapter is built once and attached later, in the task's onPostExecute on the UI
		// thread after onResume returns. The current page's cameras are started right away
		// regardless.
		if (mPagerAdapter == null) {
			mPagerAdapter = new ThumbnailPagerAdapter(getFragmentManager());
			IPCameraApplication.debugLog("ThumbnailPager", "new pageradapter");
			(new setAdapterTask()).execute();

		} 

		startCameras(-1);


	}


	public void clearPager() {

		// Drops the adapter so the next onResume builds and attaches a new one.
		if (mPager != null) {

			mPager.setAdapter(null);
			mPagerAdapter = null;

		}
	}

	public void reloadPager() {

		mThumbsPerPage = IPCameraApplication.getSharedPreferences().getInt("camerasPerPage", 0);
		mPagerAdapter = new ThumbnailPagerAdapter(getFragmentManager());
		mCurrentPage = 0;
		mPager.setAdapter(mPagerAdapter);
		startCameras(-1);


	}


	private boolean isPortrait() {

		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();

		// A square display counts as landscape.
		if (display.getWidth() < display.getHeight()) {

			return true;

		} else {

			return false;
		}

	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("currentPage", mCurrentPage);

	}



	@Override
	public void onPageScrollStateChanged(int arg0) {


	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {


	}

	private class setAdapterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

			mPager.setAdapter(mPagerAdapter);


		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}



	}

	/**
	 * Stops every camera on the current page off the UI thread, with no camera exempt.
	 */
	private class KillVideoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onProgressUpdate(Void... progress) {		
		}


		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected Void doInBackground(Void... params) {


			thisPager.stopCameras(-1, -1);

			return null;

		}



	}

	public void stopCameras(int page, int skipCameraNumber) {

		// A page of -1 means the current page. For example, 4 thumbnails per page on page 1 cover
		// cameras 4 to 7; with 6 cameras the end is clamped to 5, and with an empty list the loop
		// does not run.
		if (page == -1) 
			page = mCurrentPage;

		int thumbCount = getThumbCountForPage(page);
		int startingCamera = page * thumbCount;
		int endingCamera = startingCamera + thumbCount - 1;


		int cameralistSize = IPCameraApplication.cameraList.size();

		if (endingCamera >= cameralistSize)
			endingCamera = cameralistSize - 1;

		for (int ctr = startingCamera; ctr <= endingCamera; ctr++) {

			IPCamera camera = IPCameraApplication.cameraList.getCamera(ctr);
			if (camera != null) {
				IPCameraApplication.debugLog("ThumbnailPager", "Stopping camera: " + ctr + ", waitforcamera = " + skipCameraNumber);
				// The camera matching skipCameraNumber is stopped with the extra false argument;
				// all others use the one-argument form.
				if (ctr == skipCameraNumber) {
					camera.stopVideo("thumbnail", false);
				} else
					camera.stopVideo("thumbnail");
			}
		}

	}

	public void startCameras(int page) {

		if (page == -1) 
			page = mCurrentPage;

		int thumbCount = getThumbCountForPage(page);
		int startingCamera = page * thumbCount;
		int endingCamera = startingCamera + thumbCount - 1;


		int cameralistSize = IPCameraApplication.cameraList.size();

		if (endingCamera >= cameralistSize)
			endingCamera = cameralistSize - 1;

		// Without a wifi connection, thumbnails start in slow mode.
		boolean SlowThumbs = true;

		if (IPCameraApplication.getInstance().wifiConnected())
			SlowThumbs = false;


		for (int ctr = startingCamera; ctr <= endingCamera; ctr++) {

			IPCamera camera = IPCameraApplication.cameraList.getCamera(ctr);
			if (camera != null)
				camera.startVideo("thumbnail", SlowThumbs, IPCameraApplication.getInstance().wifiConnected());
		}


	}

	public int getCameraIndexForThumbnail(int thumbnail) {

		// Thumbnail numbers are 1-based, matching the CameraN tags: page 2 with 4 per page and
		// thumbnail 3 gives 8 + 3 - 1 = 10.
		int startingCamera = this.mCurrentPage * this.getThumbCountForPage(this.mCurrentPage);
		return startingCamera + thumbnail - 1;

	}

	private class ThumbnailPagerAdapter extends FragmentStatePagerAdapter {

		public ThumbnailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {


			ThumbnailPageFragment tpageFragment = new ThumbnailPageFragment();

			// Determine the range of cameras that need to show
			int thumbCount = getThumbCountForPage(position);
			int startingCamera = position * thumbCount;
			int endingCamera = startingCamera + thumbCount - 1;

			int cameralistSize = IPCameraApplication.cameraList.size();

			if (endingCamera >= cameralistSize)
				endingCamera = cameralistSize - 1;


			tpageFragment.setCameraNumbers(startingCamera, endingCamera);

			// Automatic mode yields 1 to 6 or 8 thumbnails, each with its own layout. Any other
			// preference value, such as 7, falls back to the single-camera layout.
			switch (thumbCount) {


			case 1:
				tpageFragment.setLayout(R.layout.thumbnail_1);
				break;

			case 2:
				tpageFragment.setLayout(R.layout.thumbnail_2);
				break;
			case 3:
				tpageFragment.setLayout(R.layout.thumbnail_3);
				break;
			case 4:
				tpageFragment.setLayout(R.layout.thumbnail_4);
				break;
			case 5:
				tpageFragment.setLayout(R.layout.thumbnail_5);
				break;

			case 6:
				tpageFragment.setLayout(R.layout.thumbnail_6);
				break;

			case 8:
				tpageFragment.setLayout(R.layout.thumbnail_8);
				break;


			default:

				tpageFragment.setLayout(R.layout.thumbnail_1);


			}


			return tpageFragment;
		}

		@Override
		public int getCount() {

			int count = getNumberOfPages();
			// Besides returning the page count, this shows the empty view whenever the camera list
			// has no cameras.
			emptyView.setVisibility(IPCameraApplication.cameraList.size()==0 ? View.VISIBLE : View.INVISIBLE);

			return count;

		}

		@Override
		public int getItemPosition(Object object) {


			// Returning POSITION_NONE makes the pager recreate every page when the adapter's data
			// set is reported as changed.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			IPCameraApplication.debugLog("Pager", "Destroying item at position " + position);

			// Also removes the fragment through its own manager; commitAllowingStateLoss keeps
			// this from throwing once state has been saved.
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove((Fragment) object);
			trans.commitAllowingStateLoss();

		}



	}

	public int getNumberOfPages() {

		int totalCams = IPCameraApplication.cameraList.size();

		// With a fixed count, 10 cameras at 4 per page give ceil(2.5) = 3 pages, and 0 cameras
		// give 0. In automatic mode, more than 8 cameras use pages of 8, so 10 cameras give 2;
		// otherwise there is one page, even when the list is empty.
		if (mThumbsPerPage > 0)
			return (int)Math.ceil((float)totalCams/mThumbsPerPage);
		else {

			if (totalCams > MAX_THUMBS_PER_PAGE)
				return (int)Math.ceil((float)IPCameraApplication.cameraList.size() / (float)MAX_THUMBS_PER_PAGE);
			else
				return 1;

		}
	}

	public void setSelectedCamera(int camera) {

		mSelectedCamera = camera;

	}

	public int getThumbCountForPage(int page) {

		// The page argument is not used, so every page has the same count. Automatic mode uses 1
		// for fewer than 2 cameras, the camera count itself up to 6, and 8 beyond that, so 7
		// cameras share one page of 8 slots.
		int thumbCount = 1;
		if (mThumbsPerPage > 0)
			thumbCount = mThumbsPerPage;
		else {

			int cameras = IPCameraApplication.cameraList.size();

			if (cameras <2)
				thumbCount = 1;
			else if (cameras <=6)
				thumbCount = cameras;
			else
				thumbCount = MAX_THUMBS_PER_PAGE;

		}

		return thumbCount;

	}

	public int getVisibleThumbcount() {

		if (mCurrentPage < 0)
			return 0;

		// For example, 10 cameras at 8 per page put page 1 at 8 to 15, clamped to 9, so 2
		// thumbnails are visible.
		int thumbCount = getThumbCountForPage(mCurrentPage);
		int startingCamera = mCurrentPage * thumbCount;
		int endingCamera = startingCamera + thumbCount - 1;


		int cameraListsize = IPCameraApplication.cameraList.size();

		if (endingCamera >= cameraListsize)
			endingCamera = cameraListsize - 1;

		return endingCamera - startingCamera + 1;

	}

	public int getCurrentPage() {
		return this.mCurrentPage;
	}

	public void setCurrentPage(int page) {
		// Only moves the pager; mCurrentPage changes when the pager calls onPageSelected.
		this.mPager.setCurrentItem(page);
	}

	public void onPageSelected(int page) {

		IPCameraApplication.debugLog("ViewPager", "Page selected:" + page);
		// Stops the previous page using the old mCurrentPage before replacing it, then starts the
		// new page's range.
		stopCameras(mCurrentPage, -1);
		mCurrentPage = page;
		startCameras(mCurrentPage);


		Context context = getActivity();

		if (context != null) {
			// The toast shows 1-based page numbers, so page index 0 of 3 reads "Page 1/3".
			Toast myToast = Toast.makeText(context, "Page " + (mCurrentPage+1)  +"/" + getNumberOfPages(), Toast.LENGTH_SHORT);
			IPCameraApplication.showCenteredToast(myToast);
		}


	}


}
