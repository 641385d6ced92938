/*
 * Full-screen viewer for a single camera from IPCameraApplication.cameraList, picked by the
 * "CameraIndex" extra or saved state. It hosts a CameraViewFragment under the "CameraView" tag and
 * looks up a VideoToolbarFragment by the "VideoToolbar" tag. onCreate uses that toolbar without a
 * null check, so it must exist once the layout is set. The _cameraStarted flag guards startCamera
 * and stopCamera so repeated calls do nothing. onResumeFragments starts the streams, onStop stops
 * them unless the screen is rotating, and onSaveInstanceState carries the flag across a rotation.
 * Keys pan, zoom, recall presets or switch cameras; switching stops the old camera, slides in a
 * new fragment and starts the new one.
 */
package com.ixlavex.mylivecams;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixlavex.ui.CameraViewFragment;
import com.ixlavex.ui.OnCameraSettingsDialog;
import com.ixlavex.ui.VideoToolbarFragment;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.widgets.CameraView;
import com.google.analytics.tracking.android.EasyTracker;

public class VideoActivity extends SherlockFragmentActivity implements CameraViewFragment.CameraViewListener, VideoToolbarFragment.VideoToolbarInterface {

	/**
	 * Index into IPCameraApplication.cameraList; every start, stop, key command and new fragment
	 * uses it.
	 */
	int cameraNumber = 0;
	/**
	 * Compared with the Wi-Fi state in onResume to detect a network change while the activity was
	 * paused.
	 */
	private boolean isWIFIBeforePause = false;
	private static String CAMERAVIEW_TAG = "CameraView";
	private static String BUTTONFRAGMENT_TAG = "buttonFragment";
	private static String TOOLBAR_TAG = "VideoToolbar";
	/**
	 * Passed to every start and stop call on the camera, so each stop matches the start made with
	 * the same tag.
	 */
	private static String CONTEXT_TAG = "fullscreen";
	boolean leftHanded = false;

	boolean restartAudioAfterRotation = true;

	/**
	 * True from a successful startCamera until the next stopCamera; it keeps the streams from
	 * being started or stopped twice.
	 */
	private boolean _cameraStarted = false;

	/**
	 * setRetainInstance keeps the fragment object across a configuration change, so a rotation
	 * does not rebuild it.
	 */
	public CameraViewFragment getNewCameraView() {
		CameraViewFragment cameraView = new CameraViewFragment();
		cameraView.setCameraNumber(cameraNumber, -1);
		cameraView.setRetainInstance(true);
		cameraView.setAllowZoom(true);
		return cameraView;
	}

	/**
	 * Called only on a fresh start; after re-creation the fragment manager restores the existing
	 * fragment under the same tag.
	 */
	public void addCameraViewFragment() {
		// Add the camera streamer fragment
    	getSupportFragmentManager().beginTransaction()
    						.add(R.id.cameraViewContainer, getNewCameraView(), CAMERAVIEW_TAG)
    						.commit();
    }

	/**
	 * The old camera must be stopped while cameraNumber still names it, because stopCamera looks
	 * the camera up by that field. The direction test then picks the slide: going from 2 to 3
	 * slides in from the right, and going from 3 to 2 slides in from the left.
	 */
	private void assignNewCameraNumber(int newNumber) {
		stopCamera();
		
		// Stop the current camera and switch to the new one

		boolean higherNumber;
    	if (newNumber > cameraNumber)
    		higherNumber = true;
    	else
    		higherNumber = false;

		cameraNumber = newNumber;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (higherNumber) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    	} else {
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
    	}

		ft.replace(R.id.cameraViewContainer, getNewCameraView(), CAMERAVIEW_TAG).commit();

		VideoToolbarFragment tf = (VideoToolbarFragment)getSupportFragmentManager().findFragmentByTag(TOOLBAR_TAG);
    	tf.setCameraNumber(cameraNumber);
    	tf.resetToolbarButtons();

    	// Any button fragment left open for the previous camera is removed.
    	Fragment buttonFragment = getSupportFragmentManager().findFragmentByTag(BUTTONFRAGMENT_TAG);
		if (buttonFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(buttonFragment).commit();
    	}

		// stopCamera cleared _cameraStarted, so this start goes ahead for the new index.
		startCamera();
    }

	public int getCameraNumber() {
		return cameraNumber;
	}

	@Override
    public void onBackPressed() {
		// The camera fragment is removed before finishing, and the slide mirrors the one used on
		// entry.
		removeCameraViewFragment();
		finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

	@Override
	public void onCameraViewClicked(CameraView view, int cameraNumber) {
		// A single tap shows or hides the toolbar; a double tap leaves the viewer.
		toggleToolbar();
	}

	@Override
	public void onCameraViewDoubleClicked(CameraView view, int cameraNumber) {
		// Exit
		removeCameraViewFragment();
		finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        IPCameraApplication.debugLog("CameraViewFragment", "ONCREATE");
        
    	// Set at once so the screen stays on during start-up; onResume then applies the
    	// dim-on-idle setting.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	IPCameraApplication.lockOrientationIfNeeded(this);

		// On a fresh start the index comes from the launching intent. On re-creation the fragment
		// already exists, and _cameraStarted is true only if it was saved during a rotation, so
		// onResumeFragments does not start running streams again.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			cameraNumber = extras.getInt("CameraIndex");
			addCameraViewFragment();
		} else {
			cameraNumber = savedInstanceState.getInt("CameraIndex");
			restartAudioAfterRotation = savedInstanceState.getBoolean("restartAudioAfterRotation");
			_cameraStarted = savedInstanceState.getBoolean("CameraStarted");
		}

    	VideoToolbarFragment tf = (VideoToolbarFragment)getSupportFragmentManager().findFragmentByTag(TOOLBAR_TAG);
    	tf.setCameraNumber(cameraNumber);
    }

    @Override
    protected void onDestroy() {
    	IPCameraApplication.debugLog("VideoActivity", "ONDESTROY");
    	super.onDestroy();
    }

    /**
     * cam stays null when the camera list is empty or has no camera at this index. A null cam
     * still consumes the key, except as noted. On Google TV the D-pad keys return false before any
     * move, so the key is not consumed. Digit keys 1 to 8 recall presets 1 to 8, and keys not
     * listed fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	IPCamera cam = null;
    	
		if (IPCameraApplication.cameraList.size() > 0)
			cam = IPCameraApplication.cameraList.getCamera(cameraNumber);

    	VideoToolbarFragment tf = (VideoToolbarFragment)getSupportFragmentManager().findFragmentByTag(TOOLBAR_TAG);

    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch(keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	if (cam != null) {
	        		if (IPCameraApplication.isGoogleTV(this))
		                return false;

	        		cam.moveUp(this);
	        	}

	        	return true;
	        case KeyEvent.KEYCODE_1:
	        	if (cam != null)
	        		cam.gotoPreset(this, 1);

	        	return true;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	if (cam != null) {
	        		if (IPCameraApplication.isGoogleTV(this))
		                return false;

	        		cam.moveDown(this);
	        	}

	            return true;
	        case KeyEvent.KEYCODE_2:
	        	if (cam != null)
	        		cam.gotoPreset(this, 2);

	        	return true;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	if (cam != null) {
	        		if (IPCameraApplication.isGoogleTV(this))
		                return false;

	        		cam.moveLeft(this);
	        	}
	            return true;
	        case KeyEvent.KEYCODE_3:
	        	if (cam != null)
	        		cam.gotoPreset(this, 3);

	        	return true;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	if (cam != null) {
	        		if (IPCameraApplication.isGoogleTV(this))
		                return false;

	        		cam.moveRight(this);
	        	}
	            return true;
	        case KeyEvent.KEYCODE_4:
	        	if (cam != null)
	        		cam.gotoPreset(this, 4);

	        	return true;
	        case KeyEvent.KEYCODE_5:
	        	if (cam != null)
	        		cam.gotoPreset(this, 5);

	        	return true;
	        case KeyEvent.KEYCODE_6:
	        	if (cam != null)
	        		cam.gotoPreset(this, 6);

	        	return true;
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	if (cam != null) {
	        		if (IPCameraApplication.isGoogleTV(this))
		                return false;

	        		cam.moveHome(this);
	        	}

		        return true;
	        case KeyEvent.KEYCODE_BACK:
	        case KeyEvent.KEYCODE_ESCAPE:
	        	onBackPressed();
	        	return true;
	        case KeyEvent.KEYCODE_BOOKMARK:
	        	if (tf != null)
	        		tf.toggleButtonFragment();
	        	return true;
	        // The view argument is unused by onNextCamera and onPreviousCamera, so null is passed.
	        case KeyEvent.KEYCODE_PAGE_UP:
	        case KeyEvent.KEYCODE_CHANNEL_UP:
	        	onNextCamera(null);
	        	return true;
	        // W and T start a continuous zoom that onKeyUp stops when the key is released.
	        case KeyEvent.KEYCODE_W:
	        	if (cam != null)
	        		cam.zoomOut(this);

	        	return true;
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				onPreviousCamera(null);
				return true;
			case KeyEvent.KEYCODE_T:
				if (cam != null)
					cam.zoomIn(this);

				return true;
			case KeyEvent.KEYCODE_7:
				if (cam != null)
					cam.gotoPreset(this, 7);

				return true;
			case KeyEvent.KEYCODE_8:
				if (cam != null)
					cam.gotoPreset(this, 8);

				return true;
			default:
	        	break;
	        }
    	}

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the continuous movement or zoom started in onKeyDown. The center key has no entry here,
     * because moveHome is not followed by a stop.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	IPCamera cam = null;
    	
		if (IPCameraApplication.cameraList.size() > 0)
			cam = IPCameraApplication.cameraList.getCamera(cameraNumber);

    	if (event.getAction() == KeyEvent.ACTION_UP) {
    		switch(keyCode) {
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	if (IPCameraApplication.isGoogleTV(this))
	                return false;

	        	if (cam != null)
	        		cam.moveStop(this);

	        	return true;
	        case KeyEvent.KEYCODE_W:
	        	if (cam != null)
	        		cam.zoomOutStop(this);

	        	return true;
			case KeyEvent.KEYCODE_T:
				if (cam != null)
					cam.zoomInStop(this);

				return true;
			default:
				break;
    		}
    	}

        return super.onKeyUp(keyCode, event);
    }

	@Override
	public void onLongPress(CameraView view, int cameraNumber) {

	}

    @Override
	public void onNextCamera(CameraView view) {
    	// No wrap-around: with four cameras (indices 0 to 3), the call does nothing at index 3.
    	if(cameraNumber < IPCameraApplication.cameraList.size()-1) {
    		assignNewCameraNumber(cameraNumber+1);
    	}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IPCameraApplication.activityPaused();

		// Recorded after the pause so onResume can tell whether the network type changed
		// meanwhile.
		isWIFIBeforePause = IPCameraApplication.getInstance().wifiConnected();
	}

	@Override
	public void onPreviousCamera(CameraView view) {
		// At index 0 nothing happens, matching the upper bound in onNextCamera.
		if(cameraNumber != 0) {
    		assignNewCameraNumber(cameraNumber-1);
    	}
	}

	@Override
	protected void onResume() {

		boolean isWIFI = IPCameraApplication.getInstance().wifiConnected();
		// A change of network type clears the last frame, so a stale image is not shown.
		if (isWIFI != isWIFIBeforePause) {
			IPCamera cam = IPCameraApplication.cameraList.getCamera(cameraNumber);
			if (cam != null) {
				CameraViewFragment cvFragment = (CameraViewFragment)getSupportFragmentManager().findFragmentByTag(CAMERAVIEW_TAG);

				if (cvFragment != null)
					cvFragment.getCameraView().clearImage();
			}
		}

		// Overrides the keep-on flag set in onCreate, following the dim-on-idle setting each time
		// the activity resumes.
		if (IPCameraApplication.getDimScreenOnIdle())
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onResume();
		IPCameraApplication.activityResumed();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		// Start the camera once the fragments are resumed, unless it is already running
		if (!_cameraStarted)
			startCamera();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);

		icicle.putInt("CameraIndex", cameraNumber);
		// Before Honeycomb, onStop cannot detect rotation and always stops the camera, so saving
		// false makes onResumeFragments start it again after re-creation. From Honeycomb onStop
		// keeps the camera running only through a rotation, and this may run before onStop.
		if (IPCameraApplication.hasHoneycomb())
			icicle.putBoolean("CameraStarted", _cameraStarted && isChangingConfigurations()
					&& (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);
		else
			icicle.putBoolean("CameraStarted", false);
	}

	@Override
	public void onShowCameraSettings() {
		OnCameraSettingsDialog newFragment = new OnCameraSettingsDialog();

		// Give the fragment a reference by adding arguments
		Bundle bundle = new Bundle();
		// The dialog reads the index under its own lowercase key, which differs from
		// "CameraIndex".
		bundle.putInt("cameranumber", cameraNumber);

		newFragment.setArguments(bundle);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onSnapshot() {
		// insertImage returns the new image's location string, or null on failure. With
		// mediaSharing off, the file is scanned and a toast appears at the top. With it on, a
		// centered toast is shown and a share chooser opens for the image as image/png.
		CameraViewFragment cFragment = (CameraViewFragment)getSupportFragmentManager().findFragmentByTag(CAMERAVIEW_TAG);

		if (cFragment != null) {
			CameraView cameraView = cFragment.getCameraView();
			Bitmap bmp = cameraView.getBitmap();
			SharedPreferences settings = IPCameraApplication.getSharedPreferences();
			boolean enableMediaSharing = settings.getBoolean("mediaSharing", false);

			String fileString = MediaStore.Images.Media.insertImage(getContentResolver(), 
											bmp, 
											cameraView.getCamera().getLabel(),
											"Snapshot via myLiveCams");
			
			if (fileString == null) {
				Toast toast = Toast.makeText(this, "Error - snapshot failed to save", Toast.LENGTH_SHORT);
				IPCameraApplication.showCenteredToast(toast);
			} else {
				Toast toast = Toast.makeText(this, "Snapshot saved", Toast.LENGTH_SHORT);

				if (!enableMediaSharing) {
					// The scan callback only logs the path and URI.
					MediaScannerConnection.scanFile(this, new String[] { fileString }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									IPCameraApplication.debugLog("ExternalStorage", "Scanned " + path + ":");
									IPCameraApplication.debugLog("ExternalStorage", "-> uri=" + uri);
								}
							});
					
					IPCameraApplication.showToastWithGravity(toast, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				} else {
					IPCameraApplication.showCenteredToast(toast);

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("image/png");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileString));
					startActivity(Intent.createChooser(sharingIntent, "Share image"));
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// isChangingConfigurations() is true only when the activity
		// is going to be destroyed and immediately re-created
		boolean isRotating = false;
		if (IPCameraApplication.hasHoneycomb() && isChangingConfigurations()) {
			int config = getChangingConfigurations();

			if ((config & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION)
				isRotating = true;
		}

		// Keep the camera running while the screen rotates
		if (!isRotating) {
			// Stop audio if the user doesn't explicitly want it on
			boolean stopAudio = false;
			if (IPCameraApplication.getSharedPreferences().getBoolean("backgroundAudio", false) == false) {
				stopAudio = true;
			}

			// Audio is always stopped on Kindle devices
			if (IPCameraApplication.isKindle())
				stopAudio = true;

			stopCamera(true, stopAudio);
		}
		
		// Paired with activityStart in onStart for analytics.
		EasyTracker.getInstance().activityStop(this);
	}
	
	public void removeCameraViewFragment() {
		// Remove the camera streamer fragment
		CameraViewFragment cFragment = (CameraViewFragment)getSupportFragmentManager().findFragmentByTag(CAMERAVIEW_TAG);

	    if (cFragment != null)
			getSupportFragmentManager().beginTransaction().remove(cFragment).commit();
	}

	/**
	 * Does nothing if there is no camera at the index or it is already started. The flag is set
	 * before the streams start. When autoStartAudio was never saved, its default is the current
	 * Wi-Fi state, so on cellular audio does not start.
	 */
	private void startCamera() {
		IPCamera camera = IPCameraApplication.cameraList.getCamera(cameraNumber);

		if (camera != null) {
			if (!_cameraStarted) {
				_cameraStarted = true;

				camera.startVideo(CONTEXT_TAG, false, true);
				camera.loadProperties();
				camera.startMotionDetection(CONTEXT_TAG);

				// Check if start audio setting is enabled
				SharedPreferences settings = IPCameraApplication.getSharedPreferences();
				// Set default to enabled if we're on WIFI
				if (settings.getBoolean("autoStartAudio", IPCameraApplication.getInstance().wifiConnected())) {
					camera.startPlayback(CONTEXT_TAG);
				}
			}
		}
	}

	private void stopCamera() {
		stopCamera(true, true);
	}

	/**
	 * The flag is cleared even when no camera is found, so the next startCamera always tries
	 * again.
	 */
	private void stopCamera(boolean stopMotion, boolean stopAudio) {
		IPCamera camera = IPCameraApplication.cameraList.getCamera(cameraNumber);

		if (camera != null) {
			if (_cameraStarted) {
				// Cancels the property loading that startCamera began.
				camera.loadPropertiesCancel();		
				camera.stopVideo(CONTEXT_TAG, false);
				if (stopMotion)
					camera.stopMotionDetection(CONTEXT_TAG);
				if (stopAudio)
					camera.stopPlayback(CONTEXT_TAG);
			}
		}
	
		_cameraStarted = false;
	}

	/**
	 * Shows or hides the toolbar in one transaction with slide animations.
	 */
	private void toggleToolbar() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);

		VideoToolbarFragment tf = (VideoToolbarFragment)getSupportFragmentManager().findFragmentByTag(TOOLBAR_TAG);
		if (tf.isHidden())
			ft.show(tf);
		else
			ft.hide(tf);
		ft.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@SuppressWarnings("deprecation")
    @Override
	public void finishActivity() {
		// Goes through onBackPressed, so the fragment removal and exit animation match the back
		// key.
		onBackPressed();
	}
}
