/*
 * Opens the first thumbnail full screen, where the microphone button starts out invisible, and
 * turns on audio with the speaker button. It then waits up to 5 seconds for the camera's audio
 * state to reach CONNECTED and the microphone button to become visible. A 200 ms touch on the
 * microphone must show the paid-feature message checked by PTZTest, and after a further 300 ms the
 * StandInCamera's request log must hold no audio transmit request.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.utils.IPCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInCamera;

/**
 * Talk: once the camera's audio plays, the microphone button shows; pressing it in the free build
 * shows the paid-feature message and sends nothing to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void microphoneShowsThePaidFeatureMessage() throws Exception {
		StandInCamera stand = JobSupport.startStandIn(null, null, false);
		final IPCamera axis = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", stand.getHttpPort(), "", "");
		ActivityController<ThumbnailActivity> home = JobSupport.launch(ThumbnailActivity.class);
		ActivityController<VideoActivity> video = JobSupport.openFirstThumbnail(home);
		final View mic = video.get().findViewById(R.id.microphoneButton);
		assertEquals(View.INVISIBLE, mic.getVisibility());

		video.get().findViewById(R.id.speakerButton).performClick();
		assertTrue(JobSupport.runUntil(() -> axis.getAudioState() == MediaStateEnum.CONNECTED && mic.getVisibility() == View.VISIBLE, 5000));
		JobSupport.touch(mic, 200);
		PTZTest.assertPaidFeatureShown(video.get());
		// The pause gives any transmit request time to reach the server before its request log is
		// checked.
		JobSupport.runFor(300);
		assertFalse(stand.requests().contains("POST /axis-cgi/audio/transmit.cgi"));

		video.pause().stop().destroy();
		home.destroy();
	}
}
