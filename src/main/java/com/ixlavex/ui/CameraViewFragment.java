/*
 * Shows one camera's live picture in a fragment, listens to that camera's media events, and turns
 * touch gestures on the picture into calls on the host activity. setCameraNumber takes a camera
 * from the application's camera list and registers the fragment as its event listener. The title,
 * aspect-ratio and zoom settings are kept in fields and pushed to the CameraView whenever it
 * exists, and onActivityCreated applies them once onCreateView has found the views. The progress
 * bar stays up until the first frame arrives or the view has an image. onDestroyView detaches the
 * view and callback, while onDestroy stops the camera and unregisters the fragment.
 */
package com.ixlavex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixlavex.media.AudioFormatEnum;
import com.ixlavex.media.CameraEventListener;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.media.VideoFormatEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.widgets.CameraView;

public class CameraViewFragment extends SherlockFragment implements CameraEventListener
{
	/**
	 * Assigned only by setCameraNumber; its events reach the listener methods below, which hand
	 * any UI work to runOnUiThread.
	 */
	@lombok.Getter private IPCamera camera;
	@lombok.Getter private CameraView cameraView;
	private ProgressBar busyIndicator = null;
	
	/**
	 * Stays -1 until setCameraNumber accepts a number; it is passed to CameraView.setCamera and to
	 * every listener callback.
	 */
	private int cameraNumber = -1;
	private int thumbnailIndex = -1;
	private GestureDetector gd = null;
	private boolean mIsThumbnail = false;
	private boolean mMaintainAspectRatio = true;
	private boolean mShowTitle = false;
	private boolean allowZoom = false;
	private static String LOG_TAG = "CameraViewFragment";
	/**
	 * Set in onPause and cleared in onResume.
	 */
	private boolean pause;		//set when the fragment has been paused
	
	/**
	 * The host activity must implement this; onAttach casts the activity to it.
	 */
	public interface CameraViewListener
	{
		/**
		 * Handles a fling to the left on the camera view.
		 * 
		 * @param view the camera view raising this event
		 */
		public void onNextCamera(CameraView view);
		
		/**
		 * Handles a fling to the right on the camera view.
		 * 
		 * @param view the camera view raising this event
		 */
		public void onPreviousCamera(CameraView view);
		
		/**
		 * Handles a confirmed single tap on the camera view.
		 * 
		 * @param view the camera view raising this event
		 * @param cameraNumber camera number
		 */
		public void onCameraViewClicked(CameraView view, int cameraNumber);
		
		/**
		 * Handles a double tap on the camera view.
		 * 
		 * @param view the camera view raising this event
		 * @param cameraNumber camera number
		 */
		public void onCameraViewDoubleClicked(CameraView view, int cameraNumber);

		/**
		 * Called on a long press, just before the settings dialog for that camera opens.
		 */
		public void onLongPress(CameraView cameraView, int cameraNumber);
	}
	
	/**
	 * The host activity; it is null between onDestroyView and the next onActivityCreated, so each
	 * gesture handler checks it first.
	 */
	CameraViewListener mCallback;


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Runs after onCreateView, so cameraView is already set here.
		registerForContextMenu(cameraView);

		if (savedInstanceState != null)
		{
			// These keys must match those written in onSaveInstanceState; setCameraNumber also
			// registers this fragment with the restored camera.
			this.setCameraNumber(savedInstanceState.getInt("cameraNumber"), savedInstanceState.getInt("thumbnailIndex"));
			this.setIsThumbnail(savedInstanceState.getBoolean("isThumbnail"));
			this.setShowTitle(savedInstanceState.getBoolean("showTitle"));
			this.setMaintainAspectRatio(savedInstanceState.getBoolean("maintainAspectRatio"));
		}
		cameraView.setSoundEffectsEnabled(false);
		// onDestroyView drops the callback; a view made again without a new attach needs it back.
		mCallback = (CameraViewListener) getActivity();
		
		// The detector turns raw touches into the tap, fling and long-press callbacks of
		// CameraGestureListener.
		gd = new GestureDetector(getActivity(), new CameraGestureListener());
		
		cameraView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// When the detector reports the event as unhandled, the view's own onTouchEvent
				// gets it next.
				return gd.onTouchEvent(event);
			}
		});
		
		cameraView.setAllowZoom(allowZoom);
		cameraView.setCamera(cameraNumber, thumbnailIndex);
		cameraView.setShowTitle(mShowTitle);
		// The view takes the opposite flag, so maintainAspectRatio true becomes ignoreAspectRatio
		// false.
		cameraView.setIgnoreAspectRatio(!mMaintainAspectRatio);
		
		// onVideoFrameArrived hides it again once a frame arrives.
		busyIndicator.setVisibility(View.VISIBLE);		//start out visible
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(android.app.Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (CameraViewListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CameraViewListener");
		}
	}
	
	@Override
	public void onAudioFrameArrived(byte[] audioFrame, AudioFormatEnum format) {}	//no audio processing is needed
	
	
	@Override
	public void onAudioStateChanged(MediaStateEnum state)
	{
		final Activity activity = getActivity();
		if(state == MediaStateEnum.ERROR)
		{
			if (camera != null)
			{
				// A toast appears only for a non-empty message, and it is built on the UI thread.
				final String msg = camera.getAudioErrorMessage();
				if(msg != null && msg.length() > 0)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
							IPCameraApplication.showCenteredToast(toast);
						}
					});
				}
			}
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
         // Inflate the view for this fragment
        View v = inflater.inflate(R.layout.camera_view, container, false);
        // Both fields are read by onActivityCreated and the event callbacks, so onCreateView must
        // have run first.
        cameraView = (CameraView) v.findViewById(R.id.cameraView1);
        busyIndicator = (ProgressBar) v.findViewById(R.id.progressBar1);
		
        return v;
	}
	
	
	@Override
	public void onDestroy()
	{
		IPCameraApplication.debugLog(LOG_TAG, "ONDESTROY - " + (camera == null ? "" : camera.getLabel()));

		if(camera != null)
		{
			// The same label goes to every stop call and depends only on mIsThumbnail.
			final String context = mIsThumbnail ? "thumbnail" : "fullscreen";
			IPCameraApplication.debugLog(LOG_TAG, "CameraView ondestroy context = " + context);
			
			// Loading, video, playback and motion detection are stopped before the listener is
			// removed.
			camera.loadPropertiesCancel();
			camera.stopVideo(context, false);
			camera.stopPlayback(context);
			camera.stopMotionDetection(context);
			camera.removeEventListener(this);
		}
		super.onDestroy();
	}
	
	@Override
    public void onDestroyView()
	{
		// The camera stays registered here; only onDestroy removes the listener.
		gd = null;
		mCallback = null;
		if(cameraView != null)
		{
			cameraView.setOnTouchListener(null);
			cameraView.removeCameraEventListener();
			cameraView.removeScaleDetector();
			// Passing -1, -1 unhooks the view from its camera before the field is dropped.
			cameraView.setCamera(-1, -1);
			cameraView = null;
		}
        super.onDestroyView();
    }

	
	@Override
	public void onMotionDetected() {}		//no handling needed

	@Override
	public void onMotionStopped() {}		//no handling needed

	@Override
	public void onPause()
	{
		pause = true;
		super.onPause();
	}

	@Override
	public void onPropertiesModified() {}		//no handling needed
	

	@Override
	public void onResume()
	{
		super.onResume();
		if(pause)
		{
			pause = false;
		}
	}


	/** Save the current state of this fragment */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only these five values survive recreation; allowZoom is not among them.
		IPCameraApplication.debugLog("CameraViewFrag", "Saving fragment state (" + cameraNumber + "," + thumbnailIndex + ")");
		
		outState.putInt("cameraNumber", cameraNumber);
		outState.putInt("thumbnailIndex", thumbnailIndex);
		outState.putBoolean("isThumbnail", mIsThumbnail);
		outState.putBoolean("showTitle", mShowTitle);
		outState.putBoolean("maintainAspectRatio", mMaintainAspectRatio);
	}
	
	
	@Override
	public void onVideoFrameArrived(Bitmap videoFrame, VideoFormatEnum format)
	{
		// Checking visibility first means that, once the bar is gone, later frames post nothing.
		if(busyIndicator != null && busyIndicator.getVisibility() != View.GONE)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					busyIndicator.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * CONNECTING makes the other overload show the bar.
	 */
	private void showBusyIndicator()
	{
		showBusyIndicator(MediaStateEnum.CONNECTING);
	}


	/**
	 * CONNECTING shows the bar and any other state hides it; for example, CONNECTING followed by
	 * ERROR leaves it hidden.
	 */
	private void showBusyIndicator(final MediaStateEnum state)
	{
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				busyIndicator.setVisibility(state == MediaStateEnum.CONNECTING ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	
	@Override
	public void onVideoStateChanged(MediaStateEnum state)
	{
		Activity activity = getActivity();
		// cameraView is read once, because onDestroyView can null the field on the UI thread at
		// any time.
		CameraView view = cameraView;
		if(activity != null && view != null)
		{
			// The hasImage check and the bar update happen while this thread holds the view's
			// monitor.
			synchronized(view)
			{
				//update the busy indicator only while we don't have an image yet
				if(!view.hasImage())
				{
					// After the view has an image, state changes no longer affect the bar.
					showBusyIndicator(state);
				}
			}
		}
	}
	
	
	public void setCameraNumber(int number, int thumbnailNumber)
	{
		IPCameraApplication.debugLog("CameraViewFrag", "setting camera number " + number + " thumbnail " + thumbnailNumber);

		if(camera != null)
		{
			camera.removeEventListener(this);
		}

		// Only a number below the list size is accepted; any other number leaves camera,
		// cameraNumber and thumbnailIndex as they were.
		if(number < IPCameraApplication.cameraList.size())
		{
			camera = IPCameraApplication.cameraList.getCamera(number);
			thumbnailIndex = thumbnailNumber;
			cameraNumber = number;
			camera.addEventListener(this);
		}
	}

	
	/**
	 * Only stored here; onDestroy uses it to choose the stop label, and onSaveInstanceState saves
	 * it.
	 */
	public void setIsThumbnail(boolean thumb)
	{
		this.mIsThumbnail = thumb;
	}
	
	
	/**
	 * Without a view yet, onActivityCreated applies the stored value later.
	 */
	public void setMaintainAspectRatio(boolean doit)
	{
		this.mMaintainAspectRatio = doit;
		
		if(cameraView != null)
		{
			cameraView.setIgnoreAspectRatio(!doit);
		}
	}


	public void setShowTitle(boolean showit)
	{
		this.mShowTitle = showit;
		if(cameraView != null)
		{
			cameraView.setShowTitle(showit);
		}
	}
	
	public void setAllowZoom(boolean zoom)
	{
		this.allowZoom = zoom;
		if(cameraView != null)
		{
			cameraView.setAllowZoom(zoom);
		}
	}

	
	/**
	 * The dialog reads the camera from the "cameranumber" argument.
	 */
	public void showOnCameraSettings(int cameraNumber)
	{	// DialogFragment.show() will take care of adding the fragment
		// in a transaction.
		
		OnCameraSettingsDialog newFragment = new OnCameraSettingsDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("cameranumber", cameraNumber);
		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "dialog");

	}

	/**
	 * Returning true from a handler marks the gesture as consumed by the detector.
	 */
	class CameraGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		//clicked and confirmed to not be a double click
		@Override public boolean onSingleTapConfirmed(MotionEvent e) 
		{
			boolean result = false;
			if(mCallback != null)
			{
				mCallback.onCameraViewClicked(cameraView, cameraNumber);
				result = true;
			}
			return result;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent ev)
		{
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent ev)
		{
			IPCameraApplication.debugLog("onShowPress", ev.toString());
		}
		
		@Override
		public boolean onDown(MotionEvent ev) 
		{
			IPCameraApplication.debugLog("onDownd", ev.toString());
			return false; 
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			boolean result = false;
			if(mCallback != null)
			{
				mCallback.onCameraViewDoubleClicked(cameraView, cameraNumber);
				result = true;
			}
			return result;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean fling = false;

			IPCameraApplication.debugLog("d", e1.toString());
			IPCameraApplication.debugLog("e2", e2.toString());
			// Switching is blocked while the view is zoomed or zooming. A negative velocityX, such
			// as -1200, calls onNextCamera, a positive one calls onPreviousCamera, and 0 calls
			// neither.
			if(mCallback != null && !cameraView.isZoomed() && !cameraView.isZooming())	//no camera switching while zoomed
			{
				if(velocityX < 0)
				{
					mCallback.onNextCamera(cameraView);
					fling = true;
				}
				else if(velocityX > 0)
				{
					mCallback.onPreviousCamera(cameraView);
					fling = true;
				}
			}
			return fling;
		}
		
		@Override
		public void onLongPress(MotionEvent ev) 
		{
			IPCameraApplication.debugLog("onLongPress", ev.toString());
			
			// The host is told first and then the settings dialog opens; with no callback, neither
			// happens.
			if(mCallback != null)
			{
				mCallback.onLongPress(cameraView, cameraNumber);
				showOnCameraSettings(cameraNumber);
			}
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			return false;
		}
	
	}



	/**
	 * Volume alerts are ignored here.
	 */
	@Override
	public void onVolumeAlert()
	{
	}

}
