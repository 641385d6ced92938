package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The passcode: asked for at the start when one is stored, and stored anew in the assign mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

	private static final int[] DIGITS = { R.id.pinbutton0, R.id.pinbutton1, R.id.pinbutton2, R.id.pinbutton3, R.id.pinbutton4,
			R.id.pinbutton5, R.id.pinbutton6, R.id.pinbutton7, R.id.pinbutton8, R.id.pinbutton9 };

	private static void type(Activity activity, String code) {
		for (char c : code.toCharArray())
			((Button) activity.findViewById(DIGITS[c - '0'])).performClick();
	}

	@After
	public void closeActivities() {
		JobSupport.closeAll();
	}

	@Test
	public void theStartAsksForTheStoredPasscode() throws Exception {
		IPCameraApplication.getSharedPreferences().edit().putString("launch_passcode", "1234").commit();
		ThumbnailActivity start = JobSupport.launch(ThumbnailActivity.class).get();
		Intent ask = shadowOf(start).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), ask.getComponent().getClassName());

		// A wrong code: the failure message, and off to the home screen.
		PasscodeActivity wrong = JobSupport.launch(PasscodeActivity.class, ask).get();
		type(wrong, "1235");
		assertEquals(wrong.getString(R.string.failed_pin), ShadowToast.getTextOfLatestToast());
		Intent home = shadowOf(wrong).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(wrong.isFinishing());

		// The right code, after a slip mended with "<": the screen closes and the app goes on.
		ShadowToast.reset();
		PasscodeActivity right = JobSupport.launch(PasscodeActivity.class, ask).get();
		type(right, "129");
		right.findViewById(R.id.pinbuttondelete).performClick();
		type(right, "34");
		assertTrue(right.isFinishing());
		assertNull(shadowOf(right).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void theAssignModeStoresANewPasscodeEnteredTwice() throws Exception {
		// As Settings starts it.
		Intent assign = new Intent().putExtra("assignPasscode", true);
		PasscodeActivity activity = JobSupport.launch(PasscodeActivity.class, assign).get();
		type(activity, "5678");
		assertFalse(activity.isFinishing());
		assertEquals("", IPCameraApplication.getSharedPreferences().getString("launch_passcode", ""));
		type(activity, "5678");
		assertTrue(activity.isFinishing());
		assertEquals("5678", IPCameraApplication.getSharedPreferences().getString("launch_passcode", ""));

		// A second entry that differs stores nothing.
		activity = JobSupport.launch(PasscodeActivity.class, assign).get();
		type(activity, "1111");
		type(activity, "2222");
		assertEquals(activity.getString(R.string.failed_pin), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals("5678", IPCameraApplication.getSharedPreferences().getString("launch_passcode", ""));
	}
}
