package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.ixlavex.utils.CameraGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInCamera;

/**
 * Groups from the main screen: Manage Groups adds, renames, duplicates and deletes groups; a camera
 * joins a group from Manage Cameras and from the full-screen toolbar, and the group shows it once
 * switched to.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageGroupsTest {

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void groupsAreAddedRenamedDuplicatedAndDeletedInTheSavedConfiguration() throws Exception {
		ManageGroups screen = openManageGroups(JobSupport.launch(ThumbnailActivity.class).get());
		ListView list = (ListView) screen.findViewById(R.id.groupList);

		shadowOf(screen).clickMenuItem(R.id.add_group);
		answer("Garden");
		groupOption(list, 2, 0); // Group 1: rename
		// The rename dialog opens holding the group's current label.
		assertEquals("Group 1", input().getText().toString());
		answer("Front");
		groupOption(list, 2, 1); // Front: duplicate
		answer("Back");
		// After the rename, Front stays at position 2 and Group 2 is at position 3.
		groupOption(list, 3, 2); // Group 2: delete
		// The delete confirmation has no text field, so only OK is pressed.
		answer(null);

		// Worked count: the 7 starting groups, plus Garden, plus the copy Back, minus Group 2,
		// gives 8 rows.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Front", ((TextView) row(list, 2).findViewById(R.id.list_complex_title)).getText().toString());
		// Reloading the saved configuration shows that all four changes were written, not only
		// shown.
		IPCameraApplication.loadConfig(null);
		List<String> labels = new ArrayList<String>();
		for (CameraGroup group : IPCameraApplication.getCameraGroups())
			labels.add(group.getLabel());
		assertEquals("[All Cameras, Favorites, Front, Group 3, Group 4, Group 5, Garden, Back]", labels.toString());
	}

	@Test
	public void anOptionLabelEqualInTextActs() throws Exception {
		ManageGroups screen = openManageGroups(JobSupport.launch(ThumbnailActivity.class).get());
		// The options dialog may hand back its own copy of the label.
		screen.onLstItemSelected(new String(screen.getString(R.string.actionRename)), 2);
		answer("Front");
		// List position 2 and group index 2 are the same group here, so the direct call renamed
		// Group 1.
		assertEquals("Front", IPCameraApplication.getCameraGroups().get(2).getLabel());
	}

	@Test
	public void cameraJoinsAGroupFromManageCamerasAndFromTheVideoToolbar() throws Exception {
		storeCameras();
		ThumbnailActivity main = JobSupport.launch(ThumbnailActivity.class).get();

		// Manage Cameras: Yard's options, Manage Groups, tick Group 1 (All Cameras is not listed)
		shadowOf(main).clickMenuItem(R.id.menu_manage_cameras);
		ManageCameras cameras = JobSupport.launch(ManageCameras.class, shadowOf(main).getNextStartedActivity()).get();
		// Row 1 is Yard, because storeCameras stored Porch first. Item 3 of the options dialog is
		// taken as the groups entry, as the comment above says.
		row((ListView) cameras.findViewById(R.id.cameraList), 1).findViewById(R.id.editButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		tickGroup(1);

		// Full screen: tap Porch's thumbnail, then the toolbar's groups button, tick Group 1
		tap(JobSupport.shownCameraViews(main).get(0));
		VideoActivity video = JobSupport.launch(VideoActivity.class, shadowOf(main).getNextStartedActivity()).get();
		video.findViewById(R.id.favoritesButton).performClick();
		tickGroup(1);

		switchGroup(main, "Group 1");
		// The order is the one in which the cameras joined Group 1, Yard first, not the master
		// list order.
		assertEquals("[Yard, Porch]", JobSupport.shownLabels(main));
		IPCameraApplication.loadConfig(null);
		// After the reload, Group 1 keeps both cameras, so each way of joining saved its change.
		assertEquals(2, IPCameraApplication.getCameraGroups().get(2).getCameraCount());
	}

	@Test
	public void aGroupScrolledIntoViewCanStillBeEdited() throws Exception {
		ManageGroups screen = openManageGroups(JobSupport.launch(ThumbnailActivity.class).get());
		ListView list = (ListView) screen.findViewById(R.id.groupList);
		// Scrolling reuses the rows of All Cameras and Favorites, whose edit button is hidden
		while (list.getLastVisiblePosition() < 6) {
			list.scrollListBy(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View button = row(list, 6).findViewById(R.id.editButton1);
		// The reused row must show its edit button again for an editable group.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Group 5", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void deletingTheActiveGroupShowsAllCamerasBackOnTheMainScreen() throws Exception {
		storeCameras();
		// Porch, camera 0, joins Group 1 before any screen starts.
		IPCameraApplication.getCameraGroups().get(2).addCamera(IPCameraApplication.getMasterList().getCamera(0));
		// commit writes the preference before the launch below, so the main screen opens on group
		// index 2, Group 1, and shows only Porch.
		IPCameraApplication.getSharedPreferences().edit().putString("launch_camera_group", "2").commit();
		ActivityController<ThumbnailActivity> main = JobSupport.launch(ThumbnailActivity.class);
		assertEquals("[Porch]", JobSupport.shownLabels(main.get()));

		ManageGroups screen = openManageGroups(main.get());
		// The main screen is paused while Manage Groups is in front and resumed afterwards, as
		// Android does. The resume is where it must notice that its group is gone and fall back to
		// All Cameras in stored order.
		main.pause();
		groupOption((ListView) screen.findViewById(R.id.groupList), 2, 2); // Group 1: delete
		answer(null);
		main.resume();
		assertEquals("[Porch, Yard]", JobSupport.shownLabels(main.get()));
	}

	private void storeCameras() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		// The label is set on the object storeCamera put in the master list, so the screens show
		// Porch and Yard.
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "").setLabel("Porch");
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "").setLabel("Yard");
	}

	private static ManageGroups openManageGroups(ThumbnailActivity main) {
		// clickMenuItem only records the intent the main screen starts; ManageGroups is launched
		// from that intent, and the main screen is not paused here.
		shadowOf(main).clickMenuItem(R.id.menu_manage_groups);
		return JobSupport.launch(ManageGroups.class, shadowOf(main).getNextStartedActivity()).get();
	}

	private static EditText input() {
		// Text dialogs in these screens use an EditText as their whole custom view.
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/** Types the text (if any) into the latest dialog and presses OK. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			input().setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only the rows on screen. For example, with first visible position 3,
		// position 6 is child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the row's group options and picks one: 0 rename, 1 duplicate, 2 delete. */
	private static void groupOption(ListView list, int position, int option) {
		row(list, position).findViewById(R.id.editButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks one entry of the group selection dialog and saves. */
	private static void tickGroup(int item) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem toggles that entry of the multi-choice list; OK then saves the selection.
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the group from the main screen's switch-group submenu. */
	private static void switchGroup(ThumbnailActivity main, String label) {
		// The options menu is built and prepared through the activity's own panel callbacks, so
		// the switch-group submenu holds the groups as the main screen lists them; every item
		// whose title equals the label is selected.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		android.view.Menu groups = menu.findItem(R.id.menu_switch_group).getSubMenu();
		for (int i = 0; i < groups.size(); i++) {
			MenuItem item = groups.getItem(i);
			if (item.getTitle().toString().equals(label))
				main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Moves the looper's clock 500 ms past the up, so anything the tap schedules for later
		// runs before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
