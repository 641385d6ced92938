/*
 * Checks listening on the video screen against a local camera server. The first click of the
 * speaker button shows the demo toast, starts playback and marks the button active. The test then
 * waits for a measured level and checks that the audio track is playing. A second click stops
 * playback, and the test checks that the audio state is INACTIVE and the track has been released.
 */
package com.ixlavex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.view.View;

import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.mylivecams.JobSupport;
import com.ixlavex.mylivecams.R;
import com.ixlavex.mylivecams.ThumbnailActivity;
import com.ixlavex.mylivecams.VideoActivity;
import com.ixlavex.utils.IPCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void speakerPlaysTheCamerasToneAndStops() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		final IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		VideoActivity video = JobSupport.openFirstThumbnail(JobSupport.launch(ThumbnailActivity.class)).get();
		final View speaker = video.findViewById(R.id.speakerButton);
		speaker.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 minute audio demo."));

		// The stand-in's G.711 u-law tone has an RMS of about 212 quiet and 14000 loud; the
		// streamer measures each decoded chunk as it writes it to the track
		final AudioStreamer streamer = cam.getAudioStreamer();
		// The threshold of 150 is below the quiet level of about 212, so any decoded audio passes
		// it.
		assertTrue(JobSupport.runUntil(() -> streamer.getVolume() > 150, 5000));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, streamer.getAudioTrack().getPlayState());
		assertEquals(MediaStateEnum.CONNECTED, cam.getAudioState());
		// The speaker button's background resource shows whether listening is on.
		assertEquals(R.drawable.toolbar_icon_active, shadowOf(speaker.getBackground()).getCreatedFromResId());

		speaker.performClick();
		// Stopping runs in the background, so the test waits up to 3000 ms for the state and the
		// released track together.
		assertTrue(JobSupport.runUntil(
				() -> cam.getAudioState() == MediaStateEnum.INACTIVE && streamer.getAudioTrack() == null, 3000));
	}
}
