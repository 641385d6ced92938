package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;

import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.utils.IPCamera;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInCamera;

/**
 * On-camera settings from a long press on a thumbnail and from the video toolbar: the free build
 * shows the paid-feature message for each command and sends nothing to the camera. The camera's
 * properties name its outputs in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class OnCameraSettingsTest {

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void commandsArePaidInTheFreeBuild() throws Exception {
		StandInCamera stand = JobSupport.startStandIn(null, null, false);
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", stand.getHttpPort(), "", "");
		ActivityController<ThumbnailActivity> home = JobSupport.launch(ThumbnailActivity.class);

		JobSupport.touch(JobSupport.findCameraView(home.get().getWindow().getDecorView()), 1500);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Axis Generic - Axis Generic", shadowOf(settings).getTitle());
		clickItem(settings, "Reboot");
		assertEquals(home.get().getString(R.string.paid_feature_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		ActivityController<VideoActivity> video = JobSupport.openFirstThumbnail(home);
		VideoActivity activity = video.get();
		activity.findViewById(R.id.onCameraSettingsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "Backlight On");
		PTZTest.assertPaidFeatureShown(activity);
		JobSupport.runFor(300);
		for (String request : stand.requests())
			assertFalse(request, request.contains("restart.cgi") || request.contains("backlight"));

		video.pause().stop().destroy();
		home.destroy();
	}

	@Test
	public void foscamMotionSettingReadsTheCameraOnce() throws Exception {
		// The stand-in answers getMotionDetectConfig with no settings to send back.
		StandInCamera stand = JobSupport.startStandIn(null, null, false);
		IPCamera foscam = JobSupport.storeCamera("Foscam", "9821W V2", "127.0.0.1", stand.getHttpPort(), "", "");
		ActivityController<ThumbnailActivity> home = JobSupport.launch(ThumbnailActivity.class);
		foscam.sendPTZCommand(foscam.getPTZCommand(PTZ.MOTION_ON), home.get());
		JobSupport.runFor(2000);
		int reads = 0;
		for (String request : stand.requests()) {
			assertFalse(request, request.contains("setMotionDetectConfig"));
			reads += request.contains("getMotionDetectConfig") ? 1 : 0;
		}
		assertEquals(1, reads);
		home.destroy();
	}

	@Test
	public void cameraPropertiesWithLineEndsNameTheOutput() throws Exception {
		final byte[] params = "root.Output.O0.Name=Gate\r\nroot.Output.O0.Button=actinact\r\n".getBytes("ISO-8859-1");
		final AtomicBoolean asked = new AtomicBoolean();
		HttpServer axis = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		axis.createContext("/axis-cgi/operator/param.cgi", exchange -> {
			exchange.sendResponseHeaders(200, params.length);
			exchange.getResponseBody().write(params);
			exchange.close();
			asked.set(true);
		});
		axis.start();
		try {
			JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", axis.getAddress().getPort(), "", "");
			VideoActivity activity = JobSupport.openFirstThumbnail(JobSupport.launch(ThumbnailActivity.class)).get();
			assertTrue(JobSupport.runUntil(() -> asked.get(), 5000));
			JobSupport.runFor(300);
			activity.findViewById(R.id.onCameraSettingsButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			clickItem(ShadowAlertDialog.getLatestAlertDialog(), "Output - Activate 'Gate'");
			PTZTest.assertPaidFeatureShown(activity);
		} finally {
			axis.stop(0);
		}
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
