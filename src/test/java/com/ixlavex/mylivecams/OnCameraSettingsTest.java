package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInCamera;

/**
 * On-camera settings from a long press on a thumbnail, from the toolbar and from a long press on
 * the full-screen view: the built-in reboot asks first and then reaches the camera, the profile's
 * own commands are paid in the free build.
 */
@RunWith(RobolectricTestRunner.class)
public class OnCameraSettingsTest {
	private static final String REBOOT = "GET /axis-cgi/admin/restart.cgi";
	private StandInCamera stand;

	@After
	public void stopCamera() {
		stand.stop();
	}

	@Test
	public void freeCommandReachesTheCameraAndPaidOneShowsTheMessage() throws Exception {
		stand = StandInCamera.start(0, 0, null, null, false);
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", stand.getHttpPort(), "", "");
		ActivityController<ThumbnailActivity> home = Robolectric.buildActivity(ThumbnailActivity.class).setup();

		JobSupport.touch(JobSupport.findCameraView(home.get().getWindow().getDecorView()), 1500);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Axis Generic - Axis Generic", shadowOf(settings).getTitle());
		clickItem(settings, "Reboot");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.get().getString(R.string.messageRebootConfirm), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		JobSupport.runFor(300);
		assertFalse("no reboot before yes", stand.requests().contains(REBOOT));

		ActivityController<VideoActivity> video = JobSupport.openFirstThumbnail(home);
		VideoActivity activity = video.get();
		activity.findViewById(R.id.onCameraSettingsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "Reboot");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(JobSupport.runUntil(() -> stand.requests().contains(REBOOT), 5000));

		JobSupport.touch(JobSupport.findCameraView(activity.getWindow().getDecorView()), 1500);
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "Backlight On");
		PTZTest.assertPaidFeatureShown(activity);
		JobSupport.runFor(300);
		assertFalse(stand.requests().contains("GET /axis-cgi/com/ptz.cgi?backlight=on"));

		video.pause().stop().destroy();
		home.destroy();
	}

	private static void clickItem(AlertDialog dialog, String label) {
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (label.equals(items.getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError(label + " not offered");
	}
}
