/*
 * Hosts a ReorderCamerasFragment for the active camera group, titled with that group's label, and
 * handles the action bar's up and help items. Analytics tracking is started and stopped with the
 * activity's onStart and onStop.
 */
package com.ixlavex.mylivecams;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixlavex.ui.ReorderCamerasFragment;
import com.google.analytics.tracking.android.EasyTracker;

public class ReorderCamerasActivity extends SherlockFragmentActivity
{
	private String mTag = "ReorderCamerasTag";
  
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reorder_cameras);
		
		IPCameraApplication.lockOrientationIfNeeded(this);

		// IPCameraApplication.activeCameraGroup must be set before this activity starts, since its
		// label is read here.
		setTitle(getResources().getString(R.string.menu_rearrange_cameras) + " - " + IPCameraApplication.activeCameraGroup.getLabel());
		
		// After a recreation the fragment manager restores the fragment under mTag itself, so
		// adding it again would put a second copy in the container.
		if (savedInstanceState == null) 
		{
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.reorder_cameras_activity, getNewDslvFragment(), mTag)
			.commit();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.reorder_cameras, menu);
		return(true);
	}

	private Fragment getNewDslvFragment()
	{
		return (new ReorderCamerasFragment());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processedMenuItem = true;
		Intent intent = new Intent();
		
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
	        // CLEAR_TOP returns to an existing ThumbnailActivity in the task instead of stacking a
	        // new one above this screen.
	        intent = new Intent(this, ThumbnailActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}
		else if (itemId == R.id.help)
		{
			intent.setClass(this, HelpActivity.class);
			this.startActivity(intent);
		}
		
		else
		{
			// Returning false lets other handlers process the item.
			processedMenuItem = false;
		}
		return(processedMenuItem);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
