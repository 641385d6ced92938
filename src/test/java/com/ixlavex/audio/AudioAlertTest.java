/*
 * Tests the audio settings dialog of the video screen against a local camera server started
 * through JobSupport. The first test turns on listening and opens the dialog with the speaker and
 * alarm buttons. It sets squelch and alert values, saves them and checks they were stored on the
 * camera object and in the reloaded configuration file. It then waits for the alert toast and
 * checks that every created MediaPlayer is released. The second test checks that the open dialog
 * is made again from saved instance state.
 */
package com.ixlavex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixlavex.mylivecams.JobSupport;
import com.ixlavex.mylivecams.R;
import com.ixlavex.mylivecams.ThumbnailActivity;
import com.ixlavex.mylivecams.VideoActivity;
import com.ixlavex.utils.ConfigurationFile;
import com.ixlavex.utils.IPCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class AudioAlertTest {

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void levelsAreKeptAndALoudSoundRaisesTheAlert() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		final IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		// every alert sound plays for 100 ms, at the alarm volume
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created during the test, so that each one's final state can
		// be checked at the end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// MediaInfo(100, 0) is a duration of 100 ms and no preparation delay for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		VideoActivity video = JobSupport.openFirstThumbnail(JobSupport.launch(ThumbnailActivity.class)).get();
		video.findViewById(R.id.speakerButton).performClick();
		video.findViewById(R.id.alarmButton).performClick();
		// Runs the work the clicks posted to the main looper, so the dialog exists before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();

		// The stand-in's tone has an RMS of about 212 for 4 s, then about 14000 for 2 s
		final SeekBar current = (SeekBar) dialog.findViewById(R.id.currentVolumeSlider);
		// 150 lies below the quiet level of about 212, so this passes as soon as the dialog shows
		// live levels.
		assertTrue(JobSupport.runUntil(() -> current.getProgress() > 150, 5000));
		((CheckBox) dialog.findViewById(R.id.squelchEnabledCB)).setChecked(true);
		((SeekBar) dialog.findViewById(R.id.squelchSlider)).setProgress(100);
		((CheckBox) dialog.findViewById(R.id.audioAlertEnabledCB)).setChecked(true);
		((SeekBar) dialog.findViewById(R.id.audioAlertSlider)).setProgress(5000);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the positive button finish before the file is read back.
		shadowOf(Looper.getMainLooper()).idle();

		// Reading the file again checks that the values reached storage and not only the camera
		// object in memory.
		ConfigurationFile saved = new ConfigurationFile(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getString(R.string.cameraFileName));
		saved.loadConfiguration();
		// Index 0 assumes the one camera stored above is the first in the file.
		for (IPCamera kept : new IPCamera[] {cam, saved.getCameras().getCamera(0)}) {
			assertTrue(kept.isSquelchEnabled());
			// A delta of 0 demands the exact stored value.
			assertEquals(100, kept.getSquelch(), 0);
			assertTrue(kept.isAudioAlertEnabled());
			assertEquals(5000, kept.getAudioAlertLevel(), 0);
		}

		final String alert = video.getString(R.string.audio_alert_title, cam.getLabel());
		// An alert level of 5000 lies between the quiet level of about 212 and the loud level of
		// about 14000. The toast can therefore only come in the loud phase, after about 4 s, which
		// the 8000 ms limit covers.
		assertTrue(JobSupport.runUntil(() -> alert.equals(ShadowToast.getTextOfLatestToast()), 8000));
		// listening stopped, each alert's player is released once its sound has played
		video.findViewById(R.id.speakerButton).performClick();
		JobSupport.runFor(500);
		// Advancing the main looper by 1 s, well past each 100 ms sound, lets the completion
		// callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Without this check, an empty list would let the loop below pass without testing
		// anything.
		assertFalse(players.isEmpty());
		for (MediaPlayer player : players)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void theOpenDialogComesBackAfterTheAppWasEnded() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		ActivityController<VideoActivity> video = JobSupport.openFirstThumbnail(JobSupport.launch(ThumbnailActivity.class));
		video.get().findViewById(R.id.alarmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Android keeps the saved state and makes the screen and its dialog again
		Bundle saved = new Bundle();
		// Pause, save and stop, in the order Android uses, fill the bundle that the new activity
		// is built from.
		video.pause().saveInstanceState(saved).stop();
		ActivityController<VideoActivity> again = Robolectric.buildActivity(VideoActivity.class, video.get().getIntent());
		try {
			// setup with the bundle creates, starts and resumes the new activity from the saved
			// state.
			again.setup(saved);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Audio Settings - " + cam.getLabel(), shadowOf(dialog).getTitle());
		} finally {
			// Closing the recreated activity in finally ends it even when the assertion fails.
			again.close();
		}
	}
}
