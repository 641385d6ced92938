/*
 * Builds a three-camera Favorites group, saves it as the launch group, opens the main screen and
 * follows its reorder menu item into ReorderCamerasActivity, where the first row is dropped at the
 * last place. The two activity controllers are stepped by hand in the order Android uses when one
 * screen starts another and then returns to it. The new order is checked three times: in the list
 * rows, in the main screen's labels, and in the group after the saved configuration is loaded
 * again.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ixlavex.utils.CameraGroup;
import com.ixlavex.utils.IPCamera;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInCamera;

/**
 * Reorder from the main screen: a drop in the drag-sort list moves the camera within the active
 * group, the order is saved, and the thumbnails show it when the main screen comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReorderCamerasTest {

	@After
	public void closeActivities() {
		JobSupport.closeAll();
	}

	@Test
	public void droppedCameraKeepsItsNewPlaceInTheGroupAndOnTheThumbnails() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		// Favorites holds three cameras and is the launch group
		CameraGroup favorites = IPCameraApplication.getCameraGroups().get(1);
		// Labels are set after each camera is stored, so the group reads Porch, Yard, Gate, and
		// each later assertion checks a reordering of those same three names.
		for (String label : new String[] { "Porch", "Yard", "Gate" }) {
			IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
			cam.setLabel(label);
			favorites.addCamera(cam);
		}
		// The group is saved and the launch preference set before the launch, because the main
		// screen picks its group when it starts; "1" is the index of Favorites in
		// getCameraGroups().
		IPCameraApplication.saveConfig(null);
		IPCameraApplication.getSharedPreferences().edit().putString("launch_camera_group", "1").commit();

		ActivityController<ThumbnailActivity> main = JobSupport.launch(ThumbnailActivity.class);
		assertEquals("[Porch, Yard, Gate]", JobSupport.shownLabels(main.get()));
		shadowOf(main.get()).clickMenuItem(R.id.menu_reorder_cameras);
		ActivityController<ReorderCamerasActivity> reorder = Robolectric.buildActivity(ReorderCamerasActivity.class,
				shadowOf(main.get()).getNextStartedActivity());
		// Pausing the main screen before the reorder screen is set up, and stopping it only
		// afterwards, follows Android's lifecycle order for a screen switch.
		main.pause();
		reorder.setup();
		main.stop();
		assertEquals("Rearrange Cameras - Favorites", reorder.get().getTitle().toString());

		// Porch dragged below Gate: DragSortListView hands the drop to the fragment's DropListener
		DragSortListView list = (DragSortListView) reorder.get().findViewById(android.R.id.list);
		// Moving index 0 to index 2 takes Porch from the top to the bottom, and Yard and Gate each
		// move up one place, which gives Yard, Gate, Porch.
		list.moveItem(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
		assertEquals("[Yard, Gate, Porch]", rows.toString());

		reorder.pause();
		// The main screen returns to the front before the reorder screen is destroyed, the same
		// order Android uses on Back.
		main.restart().start().resume();
		reorder.stop().destroy();
		assertEquals("[Yard, Gate, Porch]", JobSupport.shownLabels(main.get()));

		// Loading the configuration again and activating group 1 shows that the new order was
		// written to storage and not only kept in memory.
		IPCameraApplication.loadConfig(null);
		IPCameraApplication.activateGroup(1);
		List<String> saved = new ArrayList<String>();
		for (IPCamera cam : IPCameraApplication.cameraList.getCameras())
			saved.add(cam.getLabel());
		assertEquals("[Yard, Gate, Porch]", saved.toString());
	}
}
