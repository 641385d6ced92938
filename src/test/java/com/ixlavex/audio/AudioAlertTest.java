package com.ixlavex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class AudioAlertTest {

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void levelsAreKeptAndALoudSoundRaisesTheAlert() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		final IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		VideoActivity video = JobSupport.openFirstThumbnail(JobSupport.launch(ThumbnailActivity.class)).get();
		video.findViewById(R.id.speakerButton).performClick();
		video.findViewById(R.id.alarmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();

		// The stand-in's tone has an RMS of about 212 for 4 s, then about 14000 for 2 s
		final SeekBar current = (SeekBar) dialog.findViewById(R.id.currentVolumeSlider);
		assertTrue(JobSupport.runUntil(() -> current.getProgress() > 150, 5000));
		((CheckBox) dialog.findViewById(R.id.squelchEnabledCB)).setChecked(true);
		((SeekBar) dialog.findViewById(R.id.squelchSlider)).setProgress(100);
		((CheckBox) dialog.findViewById(R.id.audioAlertEnabledCB)).setChecked(true);
		((SeekBar) dialog.findViewById(R.id.audioAlertSlider)).setProgress(5000);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ConfigurationFile saved = new ConfigurationFile(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getString(R.string.cameraFileName));
		saved.loadConfiguration();
		for (IPCamera kept : new IPCamera[] {cam, saved.getCameras().getCamera(0)}) {
			assertTrue(kept.isSquelchEnabled());
			assertEquals(100, kept.getSquelch(), 0);
			assertTrue(kept.isAudioAlertEnabled());
			assertEquals(5000, kept.getAudioAlertLevel(), 0);
		}

		final String alert = video.getString(R.string.audio_alert_title, cam.getLabel());
		assertTrue(JobSupport.runUntil(() -> alert.equals(ShadowToast.getTextOfLatestToast()), 8000));
	}
}
