/*
 * Shows an audio settings dialog for one camera. It has a read-only live volume meter, plus
 * squelch and alert-level sliders with enable checkboxes loaded from the camera. A Timer made in
 * onCreateDialog polls the camera's audio streamer every 150 ms, and onDestroyView cancels it, so
 * those two methods must stay paired. Save writes the four controls back to the camera and saves
 * the config, while Cancel only dismisses.
 */
package com.ixlavex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixlavex.audio.AudioStreamer;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.IPCamera;

import java.util.Timer;
import java.util.TimerTask;

public class AudioAlertDialogFragment extends SherlockDialogFragment {
	/**
	 * Null after the framework recreates the fragment, until onCreateDialog looks it up again.
	 */
	private IPCamera _cam = null;
	private Timer currentVolumeTimer = null;

	/**
	 * The framework needs this when it recreates the fragment; onCreateDialog then finds _cam
	 * again by the id kept in the arguments.
	 */
	public AudioAlertDialogFragment() {}
	
	/**
	 * The camera must be non-null because its id is read at once and kept in the arguments for a
	 * later lookup.
	 */
	public AudioAlertDialogFragment(IPCamera camera){
		_cam = camera;
		Bundle args = new Bundle();
		args.putString("cameraid", camera.getId());
		setArguments(args);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retaining the instance keeps _cam and the timer field across configuration changes.
		setRetainInstance(true);
		// Only a fragment built through the empty constructor gets here with no camera.
		if (_cam == null) {
			_cam = IPCameraApplication.getMasterList().getCamera(getArguments().getString("cameraid"));
		}
		
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View alertview = inflater.inflate(R.layout.audioalert, null);
		final SeekBar currentVolumeSlider = (SeekBar)alertview.findViewById(R.id.currentVolumeSlider);
		final SeekBar squelchSlider = (SeekBar)alertview.findViewById(R.id.squelchSlider);
		final SeekBar audioAlertSlider = (SeekBar)alertview.findViewById(R.id.audioAlertSlider);
		final CheckBox squelchCB = (CheckBox)alertview.findViewById(R.id.squelchEnabledCB);
		final CheckBox audioAlertCB = (CheckBox)alertview.findViewById(R.id.audioAlertEnabledCB);
		// Volume, squelch and alert level all share the Short.MAX_VALUE scale.
		int maxSlider = Short.MAX_VALUE;
		
		//current volume prevent change by the user by having touch do nothing
		currentVolumeSlider.setMax(maxSlider);
		currentVolumeSlider.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the user from dragging the meter, while setProgress
				// from the timer still moves it.
				return true;
			}
		});
		
		//squelch
		squelchSlider.setMax(maxSlider);
		// The stored level is cast to int, and SeekBar clamps it into 0..Short.MAX_VALUE, so 40000
		// would show as 32767.
		squelchSlider.setProgress((int)_cam.getSquelch());
		squelchCB.setChecked(_cam.isSquelchEnabled());

		//audio alert
		audioAlertSlider.setMax(maxSlider);
		audioAlertSlider.setProgress((int)_cam.getAudioAlertLevel());
		audioAlertCB.setChecked(_cam.isAudioAlertEnabled());
		
		currentVolumeTimer = new Timer();
		// The first run is immediate, then one follows every 150 ms. While the camera has no
		// streamer, the meter keeps its last value.
		currentVolumeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				AudioStreamer streamer = _cam.getAudioStreamer();
				if(streamer != null){
					currentVolumeSlider.setProgress((int)streamer.getVolume());
				}
			}
		}, 0, 150);
		
		return new AlertDialog.Builder(getActivity())
				.setView(alertview)
				.setTitle("Audio Settings - " + _cam.getLabel())
				.setNegativeButton(R.string.cancel,null)
				.setPositiveButton(R.string.save_camera, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						_cam.setSquelchEnabled(squelchCB.isChecked());
						_cam.setSquelch(squelchSlider.getProgress());
						_cam.setAudioAlertEnabled(audioAlertCB.isChecked());
						_cam.setAudioAlertLevel(audioAlertSlider.getProgress());
						IPCameraApplication.saveConfig(null);
					}
				}
				).create();
	 }
	
    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the view teardown from
        // dismissing the dialog.
        if (getDialog() != null && getRetainInstance()){
            getDialog().setDismissMessage(null);
        }
        // Cancelling stops the polling task from touching sliders of a destroyed view.
        if(currentVolumeTimer != null){
        	currentVolumeTimer.cancel();
        	currentVolumeTimer = null;
        }
        super.onDestroyView();
    }
}
