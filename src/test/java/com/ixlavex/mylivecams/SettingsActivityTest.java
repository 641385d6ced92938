/*
 * Starts the main screen with one stored camera, opens Settings from its menu, and checks the
 * preference keys and the launch group list built from the camera groups. Choosing the second
 * group in that list's dialog must write "1" to launch_camera_group, show that group's label as
 * the summary, and mark the camera list dirty. When the main screen restarts, it must clear the
 * flag and put a new thumbnail page fragment in place of the one held before, which the test
 * checks by object identity.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ixlavex.ui.ThumbnailPageFragment;
import com.ixlavex.utils.CameraGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * Settings from the main screen: its preference screens, the launch group list, and a change that
 * makes the main screen load its cameras again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Returns the first ThumbnailPageFragment held by the support fragment manager, or null when
	 * none is attached; the identity of this object is what shows that a reload happened.
	 */
	private static Fragment page(ThumbnailActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof ThumbnailPageFragment)
				return f;
		return null;
	}

	@SuppressWarnings("deprecation")
	@After
	public void closeActivities() {
		JobSupport.closeAll();
	}

	@Test
	public void settingsShowTheirScreensAndAChangeReloadsTheThumbnails() throws Exception {
		// One stored camera gives the main screen a thumbnail page that can be compared before and
		// after the change.
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 1, "", "");
		ActivityController<ThumbnailActivity> start = JobSupport.launch(ThumbnailActivity.class);
		// Idling lets the fragment work posted at launch finish, so page() can find the page.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment pageBefore = page(start.get());
		assertNotNull(pageBefore);

		shadowOf(start.get()).clickMenuItem(R.id.menu_settings);
		start.pause().stop();
		ActivityController<SettingsActivity> settings = JobSupport.launch(SettingsActivity.class,
				shadowOf(start.get()).getNextStartedActivity());
		SettingsActivity activity = settings.get();
		shadowOf(Looper.getMainLooper()).idle();

		for (String key : new String[] { "general_preferences", "launch_preferences", "video_preferences", "audio_preferences",
				"misc_preferences", "app_lock_orientation", "launch_camera_group", "launch_video_mode_cell", "lowBandwidthCell",
				"maintainAspectRatio", "dimScreenOnIdle", "autoStartAudio", "backgroundAudio", "audio_alert_ringtone", "mediaSharing" })
			assertNotNull(key, activity.findPreference(key));
		// The passcode entry is switched off in this build.
		assertNull(activity.findPreference("launch_passcode"));

		ListPreference launchGroup = (ListPreference) activity.findPreference("launch_camera_group");
		ArrayList<CameraGroup> groups = IPCameraApplication.getCameraGroups();
		// There is one entry per group, in group order, and each entry value is the group's index
		// as a string, so choosing group i stores "i".
		assertEquals(groups.size(), launchGroup.getEntries().length);
		for (int i = 0; i < groups.size(); i++) {
			assertEquals(groups.get(i).getLabel(), launchGroup.getEntries()[i].toString());
			assertEquals(Integer.toString(i), launchGroup.getEntryValues()[i].toString());
		}

		// Tap the launch group entry and choose the second group.
		ListView list = activity.getListView();
		// The preference's position is found by identity in the list adapter instead of being
		// assumed; it stays -1 if the preference is not listed.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == launchGroup)
				position = i;
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Dialog item 1 is the second group, which matches entry value "1" and the label checked
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", IPCameraApplication.getSharedPreferences().getString("launch_camera_group", null));
		assertEquals(groups.get(1).getLabel(), launchGroup.getSummary().toString());
		assertTrue(IPCameraApplication.cameraList.isDirty());

		settings.pause().stop();
		// Restarting and resuming with the dirty flag set makes the main screen reload, which
		// leaves the flag false and the page fragment replaced.
		start.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(IPCameraApplication.cameraList.isDirty());
		Fragment pageAfter = page(start.get());
		assertNotNull(pageAfter);
		assertNotSame(pageBefore, pageAfter);
	}
}
