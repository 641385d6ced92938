/*
 * Opens every activity the manifest declares under Robolectric and checks that each one put at
 * least one view into its content frame. One Axis camera is stored against a local StandInCamera
 * so that camera screens have a camera to show. A second test opens the reorder screen from the
 * start screen's menu with no cameras and checks that its list shows the empty text.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavex.ui.ReorderCamerasFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInCamera;

/**
 * Every activity of the manifest opens with its layout and views.
 */
@RunWith(RobolectricTestRunner.class)
public class AllActivitiesTest {

	@After
	public void closeActivities() {
		JobSupport.closeAll();
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		Context app = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The count is fixed at 10, so adding or removing a manifest activity fails here until
		// this number changes.
		assertEquals(10, activities.length);

		for (ActivityInfo info : activities) {
			// The launcher comes first and activates the group the others read.
			Intent intent = new Intent().setClassName(app, info.name);
			// VideoActivity is told to show index 0, the only camera stored above.
			if (info.name.equals(VideoActivity.class.getName()))
				intent.putExtra("CameraIndex", 0);
			// launch records each controller, so the @After closeAll ends all ten activities in
			// reverse order.
			Activity activity = JobSupport.launch(Class.forName(info.name).asSubclass(Activity.class), intent).get();
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			assertTrue(info.name, content.getChildCount() > 0);
		}
	}

	@Test
	public void rearrangeOpensOnAnEmptyGroup() throws Exception {
		// No cameras: the launcher's group is empty.
		ThumbnailActivity start = JobSupport.launch(ThumbnailActivity.class).get();
		shadowOf(start).clickMenuItem(R.id.menu_reorder_cameras);
		// The menu click only records the intent. The activity is then launched from that same
		// intent, so it gets whatever extras the start screen put in.
		Intent rearrange = shadowOf(start).getNextStartedActivity();
		ReorderCamerasActivity activity = JobSupport.launch(ReorderCamerasActivity.class, rearrange).get();

		ReorderCamerasFragment fragment = (ReorderCamerasFragment) activity.getSupportFragmentManager().findFragmentByTag("ReorderCamerasTag");
		ListView list = fragment.getListView();
		assertEquals(0, list.getCount());
		TextView empty = (TextView) list.getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.thumbnails_empty), empty.getText().toString());
	}
}
