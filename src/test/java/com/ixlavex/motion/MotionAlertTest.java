package com.ixlavex.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.ixlavex.cameraprofiles.IPCameraFactory;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.JobSupport;
import com.ixlavex.mylivecams.ThumbnailActivity;
import com.ixlavex.utils.IPCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class MotionAlertTest {

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void axisMotionVibratesInFullScreen() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		IPCamera stored = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		// No screen sets the motion alert; an imported configuration does. Here no alarm sound can be
		// opened, so the sound is skipped and the vibration still comes.
		JSONObject json = stored.getJSON();
		json.put("motionTriggersVibrate", true);
		json.put("motionTriggersSound", true);
		IPCameraApplication.replaceCamera(0, IPCameraFactory.profileForIPCamera(json));

		// the stand-in's motion level crosses the threshold for 2 s of every 6
		JobSupport.openFirstThumbnail(JobSupport.launch(ThumbnailActivity.class));
		final Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(JobSupport.runUntil(() -> shadowOf(vibrator).isVibrating(), 8000));
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}
}
