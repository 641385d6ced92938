/*
 * Robolectric tests that drive Manage Cameras through JobSupport. Each test stores its cameras
 * first, launches the start screen and opens Manage Cameras from its menu. Dialogs are then
 * answered with ShadowAlertDialog's latest dialog, and the main looper is idled after each click
 * so the posted work runs before the list or the master list is read. Results are checked three
 * ways: in memory, in the saved configuration reloaded with loadConfig, and in the thumbnails that
 * backToThumbnails collects once Manage Cameras is destroyed and the start screen resumes.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavex.utils.CameraGroup;
import com.ixlavex.utils.IPCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Manage Cameras: the list, enabling, deleting, the camera options dialog, and the export and
 * import of the configuration file.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageCamerasTest {

	@After
	public void closeActivities() {
		JobSupport.closeAll();
	}

	@Test
	public void disableDeleteOneAndDeleteAll() throws Exception {
		// Store order gives the row order checked below: Axis Generic at row 0, URL JPEG at row 1
		// and URL Motion JPEG at row 2, each labelled make plus model by storeCamera.
		IPCamera axis = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 9, "", "");
		IPCamera jpeg = JobSupport.storeCamera("URL", "JPEG", "http://127.0.0.1:9/snapshot.jpg", 80, "", "");
		JobSupport.storeCamera("URL", "Motion JPEG", "http://127.0.0.1:9/video.mjpg", 80, "", "");
		ActivityController<ThumbnailActivity> start = JobSupport.launch(ThumbnailActivity.class);
		ActivityController<ManageCameras> manage = JobSupport.openManageCameras(start);
		ListView list = (ListView) manage.get().findViewById(R.id.cameraList);
		// The ListView builds its rows only when the main looper runs, so getChildCount would be
		// stale without this idle.
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getChildCount());
		assertEquals("URL JPEG", ((TextView) list.getChildAt(1).findViewById(R.id.list_complex_title)).getText().toString());

		// Disable the JPEG camera.
		CheckBox enabled = (CheckBox) list.getChildAt(1).findViewById(R.id.enabledCheckBox);
		assertTrue(enabled.isChecked());
		enabled.performClick();
		// jpeg is the object storeCamera put in the master list, so this shows the checkbox
		// changes the stored camera itself.
		assertFalse(jpeg.isEnabled());

		// The options dialog's groups entry opens the group choice for that camera.
		JobSupport.chooseCameraOption(manage.get(), 0, R.string.manage_groups);
		// The title carries the label of the row chosen, which shows that row 0 is still Axis.
		assertEquals("Select one or more groups for Axis Generic", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Delete the Axis camera, confirmed.
		JobSupport.chooseCameraOption(manage.get(), 0, R.string.actionDelete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(manage.get().getString(R.string.messageRemove), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Axis is gone from the list, and the loop below checks that it was also taken out of
		// every group, not only from the master list.
		assertEquals(2, list.getChildCount());
		for (CameraGroup group : IPCameraApplication.getCameraGroups())
			assertFalse(group.containsCamera(axis));

		// Both changes are in the saved configuration, and the start screen shows the one left on.
		IPCameraApplication.loadConfig(null);
		assertEquals(2, IPCameraApplication.getMasterList().size());
		assertFalse(IPCameraApplication.getMasterList().getCamera(0).isEnabled());
		assertEquals(Arrays.asList("URL Motion JPEG"), JobSupport.backToThumbnails(manage, start));

		// Delete all from the menu, confirmed.
		manage = JobSupport.openManageCameras(start);
		shadowOf(manage.get()).clickMenuItem(R.id.delete_all_cameras);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, IPCameraApplication.getMasterList().size());
		// With zero cameras, the empty view must be the thing shown.
		assertEquals(View.VISIBLE, manage.get().findViewById(R.id.emptyView).getVisibility());
		assertEquals(Collections.emptyList(), JobSupport.backToThumbnails(manage, start));
	}

	@Test
	public void anOptionLabelEqualInTextActs() throws Exception {
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 9, "", "");
		ManageCameras manage = JobSupport.openManageCameras(JobSupport.launch(ThumbnailActivity.class)).get();
		// The options dialog may hand back its own copy of the label.
		manage.onLstItemSelected(new String(manage.getString(R.string.actionEdit)), 0);
		assertEquals(EditCam.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exportThenImportBringsTheCamerasBack() throws Exception {
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 9, "", "");
		JobSupport.storeCamera("URL", "JPEG", "http://127.0.0.1:9/snapshot.jpg", 80, "", "");
		ActivityController<ThumbnailActivity> start = JobSupport.launch(ThumbnailActivity.class);
		ActivityController<ManageCameras> manage = JobSupport.openManageCameras(start);

		// Export to the offered place on external storage.
		shadowOf(manage.get()).clickMenuItem(R.id.menu_exportSD);
		AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
		// The export dialog's view is an EditText already filled with the offered path; it is kept
		// to check the file and the import's default.
		String path = ((EditText) shadowOf(export).getView()).getText().toString();
		export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Exported", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(path).length() > 0);

		// Deleting everything between export and import means only the import can bring the
		// cameras back.
		shadowOf(manage.get()).clickMenuItem(R.id.delete_all_cameras);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, IPCameraApplication.getMasterList().size());

		// Import from the same place.
		shadowOf(manage.get()).clickMenuItem(R.id.menu_importSD);
		AlertDialog importing = ShadowAlertDialog.getLatestAlertDialog();
		// The import dialog must offer the same path the export used.
		assertEquals(path, ((EditText) shadowOf(importing).getView()).getText().toString());
		importing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(manage.get().getString(R.string.imported), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ListView) manage.get().findViewById(R.id.cameraList)).getChildCount());
		// The imported cameras come back in their exported order and are shown again on the start
		// screen.
		assertEquals(Arrays.asList("Axis Generic", "URL JPEG"), JobSupport.backToThumbnails(manage, start));
	}

	@Test
	public void importOfAnotherFileShowsTheErrorAndKeepsTheCameras() throws Exception {
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 9, "", "");
		// A plain text file in the app's cache directory stands for any file that is not an
		// exported configuration.
		File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(other)) {
			out.write("these are not cameras".getBytes("UTF-8"));
		}
		ActivityController<ThumbnailActivity> start = JobSupport.launch(ThumbnailActivity.class);
		ActivityController<ManageCameras> manage = JobSupport.openManageCameras(start);

		shadowOf(manage.get()).clickMenuItem(R.id.menu_importSD);
		AlertDialog importing = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(importing).getView()).setText(other.getPath());
		importing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The error dialog is now the latest dialog; the master list still holds its one camera,
		// so a failed import changes nothing.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(manage.get().getString(R.string.importErrorTitle), shadowOf(error).getTitle());
		assertEquals("Not a valid configuration file", shadowOf(error).getMessage());
		assertEquals(1, IPCameraApplication.getMasterList().size());
	}

	@Test
	public void savedCamerasSurviveARestart() throws Exception {
		IPCamera saved = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 9, "admin", "secret");

		// The app starts again: the application loads the configuration it saved.
		((IPCameraApplication) RuntimeEnvironment.getApplication()).initializeInstance();
		// initializeInstance rebuilds the master list from what was saved. assertNotSame proves
		// the camera was read back rather than reused, and equal JSON shows every field, user and
		// password included, made the round trip.
		IPCamera loaded = IPCameraApplication.getMasterList().getCamera(0);
		assertNotSame(saved, loaded);
		assertEquals(saved.getJSON().toString(), loaded.getJSON().toString());

		ThumbnailActivity start = JobSupport.launch(ThumbnailActivity.class).get();
		// thumbnailLabels runs the looper for up to 5 s until a thumbnail shows for each camera of
		// the active group.
		assertEquals(Arrays.asList("Axis Generic"), JobSupport.thumbnailLabels(start));
	}
}
