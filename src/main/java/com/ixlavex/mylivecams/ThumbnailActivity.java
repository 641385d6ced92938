/*
 * Keeps one fragment in android.R.id.content: a ThumbnailPager tagged PAGER_TAG or a
 * CameraListFragment tagged LIST_TAG, found again by tag. On first creation it activates the group
 * saved in the launch preference. On every resume it reloads the active group whenever
 * IPCameraApplication.cameraList is marked dirty, and it clears that flag after each activation.
 * Taps on thumbnails and list rows both start VideoActivity with the camera number. The options
 * menu rebuilds its group entries each time it is prepared and sends the other items to their
 * screens.
 */
package com.ixlavex.mylivecams;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.ixlavex.ui.CameraListFragment;
import com.ixlavex.ui.CameraViewFragment;
import com.ixlavex.ui.ThumbnailLayoutDialog;
import com.ixlavex.ui.ThumbnailPager;
import com.ixlavex.utils.CameraGroup;
import com.ixlavex.widgets.CameraView;

import java.util.ArrayList;

/**
 * The launcher. It shows the active group's cameras as thumbnail pages, or as a list, and its menu
 * reaches the other screens and switches the active group.
 */
public class ThumbnailActivity extends SherlockFragmentActivity implements CameraViewFragment.CameraViewListener,
		ThumbnailLayoutDialog.thumbnailLayoutDlgListClick, CameraListFragment.CameraListInterface {

	/**
	 * getPager and isListShowing tell which view is present only through these tags, so both must
	 * match the tags given in showCameras.
	 */
	private static final String PAGER_TAG = "ThumbnailPager";
	private static final String LIST_TAG = "CameraList";
	/**
	 * Menu group of the group-switch entries; each entry's id is its group's position.
	 */
	private static final int GROUP_SWITCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IPCameraApplication.lockOrientationIfNeeded(this);

		// Fragments come back from saved state on recreation, so the content is added only once.
		if (savedInstanceState == null) {
			// The setting holds the group's position as a string; a stale position opens the first.
			int group = Integer.parseInt(IPCameraApplication.getSharedPreferences().getString("launch_camera_group", "0"));
			// For example, with 3 groups and a saved "5", group 0 opens instead.
			if (group >= IPCameraApplication.getCameraGroups().size())
				group = 0;
			IPCameraApplication.activateGroup(group);
			// Cleared right after activating, so the onResume that follows creation finds the flag
			// clear and does not load the group a second time.
			IPCameraApplication.cameraList.clearDirtyFlag();

			showCameras(false);
			IPCameraApplication.promptPasscodeIfSet(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IPCameraApplication.activityResumed();

		// Another screen changed cameras, groups or settings: load the active group again.
		if (IPCameraApplication.cameraList.isDirty()) {
			// indexOf gives -1 when the active group is no longer in the list, and group 0 is
			// loaded instead.
			int group = IPCameraApplication.getCameraGroups().indexOf(IPCameraApplication.activeCameraGroup);
			reloadCameras(group < 0 ? 0 : group);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IPCameraApplication.activityPaused();
	}

	private ThumbnailPager getPager() {
		return (ThumbnailPager) getSupportFragmentManager().findFragmentByTag(PAGER_TAG);
	}

	private boolean isListShowing() {
		return getSupportFragmentManager().findFragmentByTag(LIST_TAG) != null;
	}

	private void showCameras(boolean asList) {
		// The pager's pages are this activity's fragments: dropping its adapter removes them too.
		if (getPager() != null)
			getPager().clearPager();
		// replace swaps out whatever fragment holds the container, so only one of the two views
		// exists at a time.
		Fragment content = asList ? new CameraListFragment() : new ThumbnailPager();
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, content, asList ? LIST_TAG : PAGER_TAG)
				.commit();
	}

	/**
	 * Stops the shown thumbnails, activates the group and shows its cameras from the first page.
	 */
	private void reloadCameras(int group) {
		ThumbnailPager pager = getPager();
		// Only a pager with a live view is stopped and reloaded in place; the list, or a pager
		// without a view, is rebuilt through showCameras in its current mode.
		if (pager != null && pager.getView() != null)
			pager.stopCameras(-1, -1);

		IPCameraApplication.activateGroup(group);
		IPCameraApplication.cameraList.clearDirtyFlag();

		if (pager != null && pager.getView() != null)
			pager.reloadPager();
		else
			showCameras(isListShowing());
	}

	public void toggleActionBar() {
		ActionBar bar = getSupportActionBar();
		if (bar.isShowing())
			bar.hide();
		else
			bar.show();
	}

	private void openCamera(int cameraNumber) {
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("CameraIndex", cameraNumber);
		startActivity(intent);
	}

	@Override
	public void onCameraViewClicked(CameraView view, int cameraNumber) {
		openCamera(cameraNumber);
	}

	@Override
	public void onCameraViewDoubleClicked(CameraView view, int cameraNumber) {
	}

	@Override
	public void onNextCamera(CameraView view) {
	}

	@Override
	public void onPreviousCamera(CameraView view) {
	}

	@Override
	public void onLongPress(CameraView cameraView, int cameraNumber) {
	}

	@Override
	public void listItemClicked(int index) {
		openCamera(index);
	}

	@Override
	public void onThumbnailLayoutSelected(String layoutName) {
		// "Auto" is stored as 0, and any other name must be a number: "4" stores 4, while a
		// non-numeric name throws NumberFormatException.
		int perPage = layoutName.equals("Auto") ? 0 : Integer.parseInt(layoutName);
		IPCameraApplication.getSharedPreferences().edit().putInt("camerasPerPage", perPage).commit();

		ThumbnailPager pager = getPager();
		if (pager != null) {
			// The old pages' cameras are stopped before the pages are rebuilt for the new count;
			// while the list is showing, there is no pager and nothing is done.
			pager.stopCameras(-1, -1);
			pager.reloadPager();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_thumbnails, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu groups = menu.findItem(R.id.menu_switch_group).getSubMenu();
		// This runs each time the menu is shown, so without clearing the group entries would be
		// added again.
		groups.clear();

		ArrayList<CameraGroup> cameraGroups = IPCameraApplication.getCameraGroups();
		for (int ctr = 0; ctr < cameraGroups.size(); ctr++) {
			// Each entry's id is its group's position, so reloadCameras(id) receives the group
			// index directly.
			groups.add(GROUP_SWITCH, ctr, ctr, cameraGroups.get(ctr).getLabel());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent = new Intent();

		// The group check comes first because these ids are plain positions, not resource ids.
		if (item.getGroupId() == GROUP_SWITCH) {
			reloadCameras(id);
			return true;
		}

		if (id == R.id.menu_thumbnail_layout) {
			new ThumbnailLayoutDialog().show(getSupportFragmentManager(), "layout");
			return true;
		} else if (id == R.id.menu_camera_list) {
			// Switches to whichever of the list and the pager is not showing.
			showCameras(!isListShowing());
			return true;
		} else if (id == R.id.menu_manage_cameras) {
			intent.setClass(this, ManageCameras.class);
		} else if (id == R.id.menu_manage_groups) {
			intent.setClass(this, ManageGroups.class);
		} else if (id == R.id.menu_reorder_cameras) {
			intent.setClass(this, ReorderCamerasActivity.class);
		} else if (id == R.id.menu_settings) {
			intent.setClass(this, SettingsActivity.class);
		} else if (id == R.id.help) {
			intent.setClass(this, HelpActivity.class);
		} else {
			return super.onOptionsItemSelected(item);
		}

		// Only the items that set a target class reach this point.
		startActivity(intent);
		return true;
	}
}
