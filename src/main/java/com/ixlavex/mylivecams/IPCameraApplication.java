/*
 * Holds the process-wide camera state. On creation, the Application instance loads the camera
 * configuration file, falling back to default groups if loading fails, and activates the first
 * group. It then exposes the configuration, the active group and that group's camera list through
 * static fields and helpers. Helpers that change cameras edit the shared configuration and then
 * persist it with a null save path. Other static helpers read preferences, check device traits,
 * show dialogs and toasts, and report connectivity. Most helpers go through the static config or
 * sInstance, so they work only after onCreate has run.
 */
package com.ixlavex.mylivecams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.ixlavex.utils.CameraGroup;
import com.ixlavex.utils.CameraList;
import com.ixlavex.utils.ConfigurationFile;
import com.ixlavex.utils.IPCamera;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class IPCameraApplication extends Application {
	public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0Jvpr2vjS5NflytvWADG0nGqd+tnftOLZw8cKkdjyXQ8cEDPhrXsO1iL1KFy709C84bhgFNAsdKuTMwiaGRjS3XhqVXCd7us8/nEJ5FjX5WKp6KSEzhWHEC+iOQk4b7kk/c1XmzwDlQ+N2UbuzfSx5uPAjuY8LE2T2HU+QYvvKXHUcm5Dap30UdV3226n4P/ymZVSYT9s34Dael3uvVarpwfwAfkr0IDyXYcBed90xeTpidasdMnHjWE+8Ssr0AqhVUApzAMW9i84bxbDIMfKauVJZ6UipNDQ04WQgqZ0FkyJqNQB8cMlyrpdONsW/ONy/TAHMGWvViWMBDet1MZwwIDAQAB";
	
	/**
	 * Assigned in onCreate; getSharedPreferences dereferences it, so calling that earlier throws a
	 * NullPointerException.
	 */
	private static IPCameraApplication sInstance;

	/**
	 * Set by activateGroup together with cameraList, which holds this group's cameras resolved
	 * against the master list; both are replaced on each activation.
	 */
	public static CameraGroup activeCameraGroup = null;
	public static CameraList cameraList;
	public static Toast appToast = null;
	public static SharedPreferences preferences;
	/**
	 * Single configuration created in initializeInstance; every camera and group helper reads
	 * through it.
	 */
	private static ConfigurationFile config = null;
	/**
	 * Static, so one flag is shared by all activities; it holds whatever the last call to
	 * activityResumed or activityPaused set.
	 */
	public static boolean _activityVisible;

	public static IPCameraApplication getInstance() {
		return sInstance;
	}
	public static boolean isActivityVisible() {
		return _activityVisible;
	}
	public static void activityResumed() {
		_activityVisible = true;
	}
	public static void activityPaused() {
		_activityVisible = false;
	}
	

	protected static boolean _isGooglePlay = false;
	protected static boolean _isFreeVersion = false;
	
	public static void setGooglePlay(boolean gp) {_isGooglePlay = gp; }
	public static boolean isGooglePlay() { return _isGooglePlay; }
	
	public static void setFreeVersion(boolean free) { _isFreeVersion = free; }
	public static boolean isFreeVersion() { return _isFreeVersion; }

	public static boolean isARM() {
		// Matches any ABI beginning with armeabi after lowercasing, e.g. "armeabi-v7a" gives true
		// and "x86" gives false.
		return Build.CPU_ABI.toLowerCase().startsWith("armeabi");
	}

	public static void showPaidFeatureMessage(Context context) {
		// The dialog is created first and then configured; it is cancelable, so back or an outside
		// tap dismisses it.
		AlertDialog paidFeature = new AlertDialog.Builder(context).create();

		paidFeature.setTitle(context.getString(R.string.paid_feature_title));
		paidFeature.setMessage(context
				.getString(R.string.paid_feature_message));

		paidFeature.setCancelable(true);

		paidFeature.show();
	}

	public static void showMaximumCamerasMessage(Context context) {
		AlertDialog maxCams = new AlertDialog.Builder(context).create();

		maxCams.setTitle(context.getString(R.string.maximum_cameras_title));
		maxCams.setMessage(context.getString(R.string.maximum_cameras_message));

		maxCams.setCancelable(true);
		maxCams.show();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before initializeInstance, which reaches the application context
		// through getInstance.
		sInstance = this;
		registerActivityLifecycleCallbacks(new MyLifecycleHandler());
		sInstance.initializeInstance();
	}

	@SuppressLint("NewApi")
	protected void initializeInstance() {
		Context appContext = IPCameraApplication.getInstance()
				.getApplicationContext();
		String filename = appContext.getString(R.string.cameraFileName);
		config = new ConfigurationFile(appContext, filename);
		// Any exception while loading is swallowed; default groups are prepared instead so a group
		// at index 0 exists for the activation below.
		try {
			config.loadConfiguration();
		} catch (Exception e) {
			debugLog("Config", "Failed to load: " + e.getLocalizedMessage());
			config.prepareDefaultGroups();
		}

		// Group 0 is always activated at startup, and it is also the group addNewCamera adds to.
		activateGroup(0);

		// Turns off HTTP keep-alive for the whole process, so each URL connection opens a new
		// socket.
		System.setProperty("http.keepAlive", "false");

		// Get a reference to the shared preferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Static defaults, so every connection created after this follows redirects unless it
		// overrides the setting.
		HttpURLConnection.setFollowRedirects(true);
		HttpsURLConnection.setFollowRedirects(true);
	}

	public static String getConnectionFailedText() {
		return "Connection Failed";
	}

	// Convenience method
	public static CameraList getCurrentCamerasForReordering() {
		// Resolves the active group against the master list again with the flag false, instead of
		// returning the cached cameraList field.
		return activeCameraGroup.getCamerasFromMasterList(config.getCameras(),
				false);
	}

	public static CameraList getMasterList() {
		return config.getCameras();
	}

	public static ArrayList<CameraGroup> getCameraGroups() {
		return config.getCameraGroups();
	}

	public static boolean isGoogleTV(Context context) {
		return context.getPackageManager().hasSystemFeature(
				"com.google.android.tv");
	}

	public static boolean isTablet(Context context) {
		// The masked screenLayout value is the size class; LARGE and the higher XLARGE both pass
		// the comparison, while SMALL and NORMAL fail it.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isHoneycombTablet(Context context) {
		return hasHoneycomb() && isTablet(context);
	}

	public static boolean hasHoneycomb() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isKindle() {
		return (Build.MANUFACTURER).equalsIgnoreCase("amazon");
	}

	public static void promptPasscodeIfSet(Context context) {
		// The empty default means no passcode is set; only a non-empty value launches
		// PasscodeActivity.
		String passcode = getSharedPreferences().getString("launch_passcode", "");
		
		if(passcode == null || passcode.length() == 0)
			return;
		
		Intent intent = new Intent();
		intent.setClass(context, PasscodeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Dumps every live thread's name followed by its frames to standard error.
	 */
	public static void printAllStackTraces() {
		Map<Thread, StackTraceElement[]> liveThreads = Thread
				.getAllStackTraces();
		for (Iterator<Thread> i = liveThreads.keySet().iterator(); i.hasNext();) {
			Thread key = i.next();
			System.err.println("Thread " + key.getName());
			StackTraceElement[] trace = liveThreads.get(key);
			for (int j = 0; j < trace.length; j++) {
				System.err.println("\tat " + trace[j]);
			}
		}
	}

	public static void printCurrentThreadStackTraces() {
		Map<Thread, StackTraceElement[]> liveThreads = Thread
				.getAllStackTraces();
		for (Iterator<Thread> i = liveThreads.keySet().iterator(); i.hasNext();) {
			Thread key = i.next();
			// Every thread is captured, but the identity test prints only the calling thread's
			// stack.
			if (key == Thread.currentThread()) {
				System.err.println("Thread " + key.getName());
				StackTraceElement[] trace = liveThreads.get(key);
				for (int j = 0; j < trace.length; j++) {
					System.err.println("\tat " + trace[j]);
				}
			}
		}
	}

	// Convenience methods
	public static boolean loadConfig(String path) throws IOException {
		return config.loadConfiguration(path);
	}

	public static boolean saveConfig(String path) {
		return config.saveConfiguration(path);
	}

	// Convenience Method
	public static boolean addNewCamera(IPCamera cam) {
		// The camera goes into both the master list and group 0 before saving. A false return
		// means the save failed, but the in-memory lists have already changed.
		config.getCameras().add(cam);
		config.getCameraGroups().get(0).addCamera(cam);

		return saveConfig(null);
	}

	// Convenience Method
	public static boolean replaceCamera(int index, IPCamera cam) {
		// Only the master list entry is replaced; group membership is not touched here.
		config.getCameras().replace(index, cam);

		return saveConfig(null);
	}

	// Convenience Method
	public static void activateGroup(int groupNumber) {
		// getCameraGroups returns an ArrayList, so an index outside the group count throws
		// IndexOutOfBoundsException.
		activeCameraGroup = config.getCameraGroups().get(groupNumber);
		cameraList = activeCameraGroup.getCamerasFromMasterList(config
				.getCameras());
	}

	public static SharedPreferences getSharedPreferences() {
		// Fetches the default preferences through sInstance on each call rather than using the
		// cached preferences field.
		return PreferenceManager
				.getDefaultSharedPreferences(sInstance.getApplicationContext());
	}

	public static boolean maintainThumbnailAspectRatio() {
		return getSharedPreferences().getBoolean(
				"maintainAspectRatio", true);
	}

	public static boolean getDimScreenOnIdle() {
		return getSharedPreferences().getBoolean(
				"dimScreenOnIdle", false);
	}

	public void updateOrientationConfiguration(Activity activity) {
		// With the lock off, the sensor picks the orientation. With it on, the current orientation
		// is pinned; an orientation that is neither landscape nor portrait leaves the request
		// unchanged.
		boolean enabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("app_lock_orientation", false);

		// Disabled
		if (enabled == false)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Enabled
		else {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void debugLog(String tag, String message) {
	}

	public static void goHome(Context ctx) {
		// Does nothing when already on ThumbnailActivity. CLEAR_TOP finishes any activities
		// stacked above an existing ThumbnailActivity instead of adding a second copy.
		if (!(ctx instanceof ThumbnailActivity)) {
			Intent intent = new Intent(ctx, ThumbnailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			ctx.startActivity(intent);
		}
	}

	public static void showCenteredToast(Toast newToast) {
		// TODO: Handle something wrong with Toast. It really shouldn't be a
		// static, or should be handled differently...
		if (appToast != null && appToast.getView() != null) {
			// Cancelling the previous toast makes the new one replace it immediately rather than
			// queueing behind it.
			appToast.cancel();
		}

		appToast = newToast;
		// Centers on both axes with zero x and y offsets.
		appToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				0, 0);
		appToast.show();
	}

	public static void showToastWithGravity(Toast newToast, int gravity) {
		// TODO: Handle something wrong with Toast. It really shouldn't be a static, or should be handled differently...
		if (appToast != null && appToast.getView() != null)
			appToast.cancel();

		appToast = newToast;
		// The caller's gravity is applied with zero offsets, e.g. Gravity.BOTTOM shows the toast
		// at the bottom edge.
		appToast.setGravity(gravity, 0, 0);
		appToast.show();
	}

	public static void lockOrientationIfNeeded(Activity activity) {
		// Unlike updateOrientationConfiguration, this uses NOSENSOR when locked and UNSPECIFIED
		// when unlocked, leaving the choice to the system.
		boolean lock = IPCameraApplication.getSharedPreferences().getBoolean("app_lock_orientation", false);

		if (lock)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Checks for connectivity
	 * 
	 * @return true or false
	 */
	public final boolean isInternetOn() {

		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns null when there is no default network, which the check below treats as offline.
		NetworkInfo activeNetwork = connec.getActiveNetworkInfo();

		// Check for connection
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}

	}

	public boolean wifiConnected() {

		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager
				.getActiveNetworkInfo();

		// All three conditions must hold, so an active mobile-data connection returns false.
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) // connected
		{
			return true;
		}
		return false;
	}
}
