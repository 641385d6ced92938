/*
 * Builds the settings screen from the general, video, audio and misc preference resources, removes
 * entries that are not offered on Google TV or Kindle, and fills the launch camera-group list from
 * the application's camera groups. While the screen is resumed it listens for preference changes.
 * Each change sets RESULT_OK, marks the camera list dirty, refreshes that preference's summary
 * and, for the orientation lock, applies the new orientation at once. onResume first refreshes the
 * summaries of all stored settings, so list, text and ringtone preferences show their current
 * values rather than their static descriptions.
 */
package com.ixlavex.mylivecams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixlavex.utils.CameraGroup;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Map;

public class SettingsActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // report to onActivityResult that no settings have changed
        setResult(RESULT_CANCELED);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        IPCameraApplication.lockOrientationIfNeeded(this);

        // Builds the preference hierarchy that onResume later walks to fill in summaries.
        setupSimplePreferencesScreen();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Up starts ThumbnailActivity with CLEAR_TOP, so an existing instance in the task is
		// brought forward and the activities above it, including this one, are finished rather
		// than stacked.
		switch(item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, ThumbnailActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Entry values are list positions, so the stored setting is an index into getCameraGroups().
	 * For example, three groups give values "0", "1" and "2" beside their labels, and reordering
	 * the groups changes which group a stored value names. With no groups, both arrays are empty.
	 */
	private void prepareCameraGroups() {
		ListPreference lp = (ListPreference) findPreference("launch_camera_group");

		ArrayList<CameraGroup> cameraGroups = IPCameraApplication.getCameraGroups();

		String[] entries = new String[cameraGroups.size()];
		String[] entryValues = new String[cameraGroups.size()];

		int ctr = 0;
		for (CameraGroup group : cameraGroups) {
			entries[ctr] = group.getLabel();
			entryValues[ctr] = Integer.toString(ctr);
			ctr++;
		}

		lp.setEntries(entries);
		lp.setEntryValues(entryValues);
		lp.setDefaultValue("0");
	}
	private void setPasscode() {
		Intent assignPasscodeIntent = new Intent();
		assignPasscodeIntent.setClass(this, PasscodeActivity.class);
		assignPasscodeIntent.putExtra("assignPasscode", true);
		startActivity(assignPasscodeIntent);
	}

	/**
	 * The resources must be added before any findPreference call, and the Google TV pruning runs
	 * before prepareCameraGroups. launch_camera_group sits in launch_preferences, which is never
	 * removed, so the lookup in prepareCameraGroups still finds it.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		// In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        // Add the preference resources.
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_video);
        addPreferencesFromResource(R.xml.pref_audio);
        addPreferencesFromResource(R.xml.pref_misc);

        // On Google TV the whole general and misc categories leave the screen, while the launch
        // and video categories stay with one entry each removed.
        if (IPCameraApplication.isGoogleTV(this)) {
        	IPCameraApplication.debugLog("TV Test","Running on Google TV!");

        	// Remove the preferences that are not offered on Google TV
        	PreferenceCategory category = (PreferenceCategory)findPreference("general_preferences");
        	// Look up the preference before its category is removed from the screen, because
        	// findPreference no longer finds anything under a removed category.
        	Preference pref = findPreference("app_lock_orientation");
        	category.removePreference(pref);
        	getPreferenceScreen().removePreference(category);
        	
        	// launch_preferences stays on the screen, so its children are still found after the
        	// general category has gone.
        	category = (PreferenceCategory)findPreference("launch_preferences");
        	
        	pref = findPreference("launch_video_mode_cell");
        	category.removePreference(pref);
        	
        	category = (PreferenceCategory)findPreference("video_preferences");
        	
        	pref = findPreference("lowBandwidthCell");
        	category.removePreference(pref);
        	
        	category = (PreferenceCategory)findPreference("misc_preferences");
        	pref = findPreference("mediaSharing");
        	category.removePreference(pref);
        	
        	// The misc category is removed only after its child, for the same lookup reason as the
        	// general category above.
        	getPreferenceScreen().removePreference(category);
        }
        
        
        prepareCameraGroups();
        
        final boolean allowPINFeature = false;
        
        if (allowPINFeature) {
        	Preference pref = findPreference("launch_passcode");
        
	        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	
				@Override
				public boolean onPreferenceClick(Preference preference) {
					setPasscode();
					return true;
				}
	        	
	        });
        } else {
        	// With allowPINFeature false, the passcode entry is removed from the launch category.
        	PreferenceCategory pc = (PreferenceCategory)findPreference("launch_preferences");
        	Preference pref = findPreference("launch_passcode");
        	pc.removePreference(pref);
        }
        
        if (IPCameraApplication.isKindle()) {
        	// Background audio is not offered on Kindle devices
        	PreferenceCategory pc = (PreferenceCategory)findPreference("audio_preferences");
        	Preference pref = findPreference("backgroundAudio");
        	pc.removePreference(pref);
        }
    }

    /**
     * The summary comes from the preference type: the visible label of the selected entry for a
     * list, the raw text for an edit field, and the ringtone title for a ringtone picker. Other
     * types, such as checkboxes, keep their summary. A null argument occurs when a stored key has
     * no preference on this screen, for example one that was removed for Google TV. A list value
     * that matches no entry gives a null entry and clears the summary.
     */
    private void updateSummary(Preference pref) {
    	if (pref == null)
    		return;

    	// Any error while updating a summary is ignored
    	try {
    		if (pref.getKey() != null)
    			IPCameraApplication.debugLog("Settings", "Updating summary for " + pref.getKey());

    		if(pref instanceof ListPreference){
    			ListPreference listPref = (ListPreference) pref;
    			pref.setSummary(listPref.getEntry());
    		}

    		if(pref instanceof EditTextPreference){
    			EditTextPreference editTextPref = (EditTextPreference) pref;
    			pref.setSummary(editTextPref.getText());
    		}

    		// With no stored ringtone the path is "", and RingtoneManager may return null; the
    		// summary is then cleared.
    		if(pref instanceof RingtonePreference){
    			String ringtonePath = pref.getSharedPreferences().getString(pref.getKey(), "");
    			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtonePath));

    			pref.setSummary(ringtone != null ? ringtone.getTitle(this) : null);
    		}
    	} catch(Exception ex) {
    	}
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		// Forces the single-pane layout on every screen size, so the flat list built in
		// setupSimplePreferencesScreen is shown instead of headers.
		return false;
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	@SuppressLint("InlinedApi")
	private static boolean isXLargeTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Locked uses NOSENSOR, which ignores the rotation sensor. Unlocked hands the choice back to
	 * the system.
	 */
	public void updateOrientationConfiguration(boolean locked) {
	    if (!locked) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	    }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees each visible session of this
		// screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// This code is used to dump the current settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only keys with a stored value are visited; preferences that were never written keep the
		// summary from their resource.
		Map<String, ?> keys = prefs.getAll();

		// Update the summary for each stored setting
		for(Map.Entry<String, ?> entry : keys.entrySet()){
			Preference p = findPreference(entry.getKey());
			updateSummary(p);
			
			IPCameraApplication.debugLog("map values",entry.getKey() + ": " + entry.getValue().toString());
		}
		
		// Registration here pairs with unregistration in onPause, so only changes made while this
		// screen is in front set RESULT_OK.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onPause(){
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		IPCameraApplication.debugLog("Settings","Preference changed: " + key);
		// One change is enough to report RESULT_OK back to the caller, replacing the
		// RESULT_CANCELED set in onCreate.
		setResult(RESULT_OK);

		// Something changed - all the camera grids will need to be redrawn
		IPCameraApplication.cameraList.setDirtyFlag();

		Preference pref = findPreference(key);
		updateSummary(pref);
		
		// The orientation lock is applied to this screen right away, instead of waiting for the
		// next activity.
		if (key.equalsIgnoreCase("app_lock_orientation")) {
	     boolean b = prefs.getBoolean("app_lock_orientation", false);
	     updateOrientationConfiguration(b);
		}
	}
}
