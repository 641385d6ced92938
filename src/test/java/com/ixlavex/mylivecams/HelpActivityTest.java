/*
 * Opens Help from the Manage Cameras menu and pages through its ViewPager's six tabs. For each tab
 * it checks the middle title of the PagerTabStrip and how the page's text starts. The page on
 * screen is the child whose left edge equals the pager's scroll offset. The last tab is checked
 * against the about text instead of a string resource.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Help from the Manage Cameras menu pages through its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@After
	public void closeActivities() {
		JobSupport.closeAll();
	}

	@Test
	public void helpFromManageCamerasPagesThroughItsTabs() throws Exception {
		ThumbnailActivity start = JobSupport.launch(ThumbnailActivity.class).get();
		shadowOf(start).clickMenuItem(R.id.menu_manage_cameras);
		ManageCameras manage = JobSupport.launch(ManageCameras.class, shadowOf(start).getNextStartedActivity()).get();
		shadowOf(manage).clickMenuItem(R.id.help);
		Intent help = shadowOf(manage).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		HelpActivity activity = JobSupport.launch(HelpActivity.class, help).get();

		// The pager is taken as the content frame's first child. The strip is then found among the
		// pager's children by its type.
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		PagerTabStrip strip = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof PagerTabStrip)
				strip = (PagerTabStrip) pager.getChildAt(i);

		String[] titles = { "HELP", "SUPPORTED VENDORS", "CONTROLS", "FAQ", "CHANGELOG", "ABOUT" };
		int[] texts = { R.string.dialog_welcome_text, R.string.help_supported_vendors, R.string.help_controls_tv, R.string.help_faq,
				R.string.dialog_changelog_text, 0 };
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// Passing false skips the scroll animation. Running the main looper then lets the
			// pager lay out the new page and update the strip before they are read.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			// The strip shows the previous, current and next titles; the current one is the middle.
			assertEquals(titles[i], ((TextView) strip.getChildAt(1)).getText().toString());
			// The page on screen is the one at the pager's scroll position.
			View page = null;
			for (int c = 0; c < pager.getChildCount(); c++)
				if (!(pager.getChildAt(c) instanceof PagerTabStrip) && pager.getChildAt(c).getLeft() == pager.getScrollX())
					page = pager.getChildAt(c);
			if (texts[i] != 0)
				assertTrue(((TextView) page.findViewById(R.id.message_help)).getText().toString().startsWith(activity.getString(texts[i])));
			else
				assertTrue(((TextView) page.findViewById(R.id.message_about)).getText().toString().startsWith("myLiveCams 1.0"));
		}
	}
}
