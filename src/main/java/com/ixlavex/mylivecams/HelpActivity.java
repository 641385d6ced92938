/*
 * Builds the screen in code: a ViewPager filled from HelpPagerAdapter, with a PagerTabStrip added
 * inside it at the top for the page titles, and an action bar home arrow that closes the screen.
 */
package com.ixlavex.mylivecams;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Pages through the help topics of HelpPagerAdapter, with their titles in a strip above.
 */
public class HelpActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewPager pager = new ViewPager(this);

		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		// The strip goes inside the pager with pager layout params and top gravity, so the pager
		// alone is the whole content view.
		pager.addView(new PagerTabStrip(this), params);

		pager.setAdapter(new HelpPagerAdapter(this));
		setContentView(pager);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home only finishes this screen, returning to whatever started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
