/*
 * Walks EditCam through the add, edit-in-place and duplicate flows started from Manage Cameras. It
 * checks the stored IPCamera fields, the master list's size and order, the thumbnail labels and
 * the list after loadConfig. Other tests cover the free build's four-camera limit, a profile's own
 * field found by tag, and a duplicate form recreated from saved state. The save helper clicks the
 * menu item and then hands RESULT_OK back to Manage Cameras by hand.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixlavex.cameraprofiles.BlueIris3;
import com.ixlavex.cameraprofiles.MJPEG;
import com.ixlavex.media.ImageOrientationEnum;
import com.ixlavex.utils.IPCamera;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Adding, editing and duplicating a camera from Manage Cameras, through EditCam.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCamTest {

	@After
	public void closeActivities() {
		JobSupport.closeAll();
	}

	@Test
	public void addEditAndDuplicateShowOnTheThumbnails() throws Exception {
		ActivityController<ThumbnailActivity> start = JobSupport.launch(ThumbnailActivity.class);
		ActivityController<ManageCameras> manage = JobSupport.openManageCameras(start);

		// Add: a URL camera shows the url row instead of host and port.
		shadowOf(manage.get()).clickMenuItem(R.id.add_camera);
		// openEditCam takes the intent Manage Cameras just started and fails unless it targets
		// EditCam.
		EditCam add = openEditCam(manage);
		choose(add, R.id.camera_make_spinner, "URL");
		choose(add, R.id.camera_model_spinner, "Motion JPEG");
		// With URL and Motion JPEG chosen, the url row replaces host and port. The url typed below
		// is what getIp returns after saving.
		assertEquals(View.VISIBLE, add.findViewById(R.id.url_row).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.host_row).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.httpport_row).getVisibility());
		type(add, R.id.camera_label, "Porch");
		type(add, R.id.camera_url, "http://127.0.0.1:9/video.mjpg");
		type(add, R.id.camera_username, "admin");
		type(add, R.id.camera_password, "secret");
		type(add, R.id.camera_refreshrate, "500");
		choose(add, R.id.orientation_spinner, "Mirror");
		choose(add, R.id.protocol_spinner, "https");
		save(manage, add);

		// The list was empty before, so the new camera lands at index 0.
		IPCamera porch = IPCameraApplication.getMasterList().getCamera(0);
		assertTrue(porch instanceof MJPEG);
		assertEquals("Motion JPEG", porch.getModel());
		assertEquals("http://127.0.0.1:9/video.mjpg", porch.getIp());
		assertEquals("admin", porch.getUsername());
		assertEquals("secret", porch.getPassword());
		assertEquals(500, porch.getRefreshrate());
		assertEquals(ImageOrientationEnum.MIRROR, porch.getOrientation());
		assertEquals("https", porch.getProtocol());

		// Edit in place: the form shows the saved model, and only the label changes.
		JobSupport.chooseCameraOption(manage.get(), 0, R.string.actionEdit);
		EditCam edit = openEditCam(manage);
		assertEquals("Motion JPEG", ((Spinner) edit.findViewById(R.id.camera_model_spinner)).getSelectedItem());
		type(edit, R.id.camera_label, "Front porch");
		save(manage, edit);
		assertEquals(1, IPCameraApplication.getMasterList().size());
		IPCamera edited = IPCameraApplication.getMasterList().getCamera(0);
		assertEquals("Front porch", edited.getLabel());
		// An unchanged id and a list size of 1 show that the edit replaced the camera rather than
		// adding one.
		assertEquals(porch.getId(), edited.getId());
		assertEquals("Motion JPEG", edited.getModel());

		// Duplicate: a second camera with the same settings and its own id.
		JobSupport.chooseCameraOption(manage.get(), 0, R.string.actionDuplicate);
		EditCam duplicate = openEditCam(manage);
		type(duplicate, R.id.camera_label, "Back porch");
		save(manage, duplicate);
		assertEquals(2, IPCameraApplication.getMasterList().size());
		IPCamera copy = IPCameraApplication.getMasterList().getCamera(1);
		// The copy gets its own id at index 1, while the original keeps its label at index 0.
		assertNotEquals(edited.getId(), copy.getId());
		assertEquals(edited.getIp(), copy.getIp());
		assertEquals("Front porch", IPCameraApplication.getMasterList().getCamera(0).getLabel());

		// backToThumbnails waits up to five seconds for one labelled thumbnail per camera of the
		// active group. The labels come in layout order.
		assertEquals(Arrays.asList("Front porch", "Back porch"), JobSupport.backToThumbnails(manage, start));

		// The configuration file holds both.
		IPCameraApplication.loadConfig(null);
		assertEquals(2, IPCameraApplication.getMasterList().size());
		assertEquals("Back porch", IPCameraApplication.getMasterList().getCamera(1).getLabel());
	}

	@Test
	public void freeBuildAddsNoFifthCamera() throws Exception {
		// Four stored cameras fill the free build's limit. Both the add and the duplicate below
		// must show the maximum-cameras dialog and start no activity.
		for (int i = 1; i <= 4; i++)
			JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 9, "", "");
		ActivityController<ThumbnailActivity> start = JobSupport.launch(ThumbnailActivity.class);
		ActivityController<ManageCameras> manage = JobSupport.openManageCameras(start);

		shadowOf(manage.get()).clickMenuItem(R.id.add_camera);
		assertMaximumCamerasMessage(manage.get());

		JobSupport.chooseCameraOption(manage.get(), 0, R.string.actionDuplicate);
		assertMaximumCamerasMessage(manage.get());
		// Neither refused action changed the list, which stays at four.
		assertEquals(4, IPCameraApplication.getMasterList().size());
	}

	@Test
	public void newProfilesCustomFieldIsSaved() throws Exception {
		// A new camera starts as a Foscam; the Blue Iris profile brings its own "Short Name" field.
		EditCam add = JobSupport.launch(EditCam.class).get();
		choose(add, R.id.camera_make_spinner, "Blue Iris");
		type(add, R.id.camera_label, "Yard");
		type(add, R.id.camera_host, "127.0.0.1");
		((EditText) add.findViewById(R.id.CameraDetails).findViewWithTag("camshortname")).setText("yard1");
		// Here EditCam was not started by Manage Cameras, so saving needs no result handed back.
		shadowOf(add).clickMenuItem(R.id.save);

		IPCamera yard = IPCameraApplication.getMasterList().getCamera(0);
		assertTrue(yard instanceof BlueIris3);
		assertEquals("yard1", yard.getCustomStringValue("camshortname"));
	}

	@Test
	public void duplicateRecreatedOnRotationStillAddsACopy() throws Exception {
		IPCamera original = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 9, "", "");
		Intent intent = new Intent().putExtra("DuplicateCameraIndex", 0);
		ActivityController<EditCam> duplicate = JobSupport.launch(EditCam.class, intent);
		Bundle state = new Bundle();
		// saveInstanceState runs before teardown, so the bundle holds the form's state.
		// setup(state) with the same DuplicateCameraIndex intent then rebuilds it as a rotation
		// would.
		duplicate.saveInstanceState(state).pause().stop().destroy();

		EditCam recreated = Robolectric.buildActivity(EditCam.class, intent).setup(state).get();
		type(recreated, R.id.camera_label, "Copy");
		shadowOf(recreated).clickMenuItem(R.id.save);

		// Two cameras, with index 0's label untouched, show that the recreated form still saves a
		// copy and not an edit.
		assertEquals(2, IPCameraApplication.getMasterList().size());
		assertEquals(original.getLabel(), IPCameraApplication.getMasterList().getCamera(0).getLabel());
		assertEquals("Copy", IPCameraApplication.getMasterList().getCamera(1).getLabel());
	}

	private static EditCam openEditCam(ActivityController<ManageCameras> manage) {
		Intent intent = shadowOf(manage.get()).getNextStartedActivity();
		assertEquals(EditCam.class.getName(), intent.getComponent().getClassName());
		return JobSupport.launch(EditCam.class, intent).get();
	}

	private static void save(ActivityController<ManageCameras> manage, EditCam edit) {
		shadowOf(edit).clickMenuItem(R.id.save);
		// Saving must finish EditCam with RESULT_OK, or the result handed on below would not match
		// what the form did.
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Gives Manage Cameras the RESULT_OK for the activity it started for a result, as Android
		// does when that activity returns.
		shadowOf(manage.get()).receiveResult(shadowOf(manage.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	private static void assertMaximumCamerasMessage(Activity manage) {
		// The newest dialog must carry the maximum-cameras title, and no activity may have been
		// started. reset then clears the recorded dialogs, so the next check cannot see this one
		// again.
		assertEquals(manage.getString(R.string.maximum_cameras_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(manage).getNextStartedActivity());
		ShadowAlertDialog.reset();
	}

	@SuppressWarnings("unchecked")
	private static void choose(Activity activity, int spinnerId, String item) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		// getPosition gives -1 for text the adapter lacks, and the assertion then names the
		// missing item.
		int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item);
		assertTrue(item, position >= 0);
		spinner.setSelection(position);
		// Running the main looper lets any work the selection posts finish before the test reads
		// or fills the form.
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
