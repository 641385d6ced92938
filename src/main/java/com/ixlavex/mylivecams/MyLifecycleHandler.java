/*
 * Counts activities on resume and stop to log when the app seems to reach the foreground or leave
 * it, and logs each activity start and stop by class name. An instance must be registered with the
 * Application to receive these callbacks; the count is its only state.
 */
package com.ixlavex.mylivecams;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Raised in onActivityResumed and lowered in onActivityStopped; no other callback changes it.
	 */
	private int numRunningActivities;
	private final String TAG;
	 
	public MyLifecycleHandler()
	{
		numRunningActivities = 0;
		TAG = "ActivityLifecycle";
	}
	
    @Override
    public void onActivityResumed(Activity activity)
    {
        numRunningActivities++;
        // Only the resume that brings the count to 1 is logged as reaching the foreground.
        if (numRunningActivities == 1)
        {
            IPCameraApplication.debugLog(TAG, "foreground app");
        }
    }
 
    @Override
    public void onActivityStopped(Activity activity)
    {
    	IPCameraApplication.debugLog(TAG, "Activity stopped: " + activity.getClass().getCanonicalName());
    	
        numRunningActivities--;
        if (numRunningActivities == 0)
        {
            IPCameraApplication.debugLog(TAG,"No running activities left, app has likely entered the background.");
        }
        else
        {
        	IPCameraApplication.debugLog(TAG,numRunningActivities+" activities remaining");
        }
    }
 
    @Override 
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	@Override 
    public void onActivityDestroyed(Activity activity) { }
	@Override 
    public void onActivityPaused(Activity activity) { }
	@Override 
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
	@Override 
    public void onActivityStarted(Activity activity)
    {
		IPCameraApplication.debugLog(TAG, "Activity started: " + activity.getClass().getCanonicalName());
    }
}
