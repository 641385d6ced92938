/*
 * Shows the toolbar of the full-screen video view for one camera, wires its buttons to camera
 * actions, and mirrors the camera's audio state on them. setCameraNumber binds the fragment to a
 * camera from the application's list and registers it as that camera's event listener, and
 * onDestroyView unregisters it and drops it. Clicks pass through onClick, which first needs a
 * bound camera, and snapshot, back and settings presses go to the host activity. A PTZ panel
 * tagged "buttonFragment" is added, hidden or replaced in the shared container, and the top two
 * rows show only while that panel is not on screen. Camera callbacks update button backgrounds,
 * play sounds, vibrate or post a notification.
 */
package com.ixlavex.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixlavex.media.AudioFormatEnum;
import com.ixlavex.media.CameraEventListener;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.media.VideoFormatEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.utils.IPCamera;

/**
 * Registers itself as the bound camera's event listener, as the click listener of the wired
 * buttons and as the touch listener of the microphone button.
 */
public class VideoToolbarFragment extends SherlockFragment implements CameraEventListener,
        OnClickListener,OnTouchListener {

    
    // The container Activity must implement this interface so the frag can deliver messages
    public interface VideoToolbarInterface {
        /**
         * The host activity gets these calls from onClick for the snapshot, back and camera
         * settings buttons.
         */
        public void onSnapshot();
        public void finishActivity();
        public void onShowCameraSettings();
    }
    /**
     * Set in onAttach and set to null in onDetach, so onClick checks it before the snapshot and
     * settings calls.
     */
    VideoToolbarInterface mCallback;
    
    /**
     * Null until setCameraNumber runs and again after onDestroyView; cameraReady and onTouch test
     * it before acting.
     */
    private IPCamera camera = null;
    private Activity activity = null;
    /**
     * Stays -1 until a camera is set; it is saved across recreation and handed to the PTZ panel
     * and the group dialog.
     */
    private int cameraNumber = -1;
    /**
     * These three buttons are looked up in onCreateView. setCameraNumber changes them only when
     * they are non-null, that is, once the view exists.
     */
    private ImageButton speakerButton = null;
    private ImageButton micButton = null;
    private ImageButton ptzButton = null;
    /**
     * Root view kept so that setCameraNumber can wire buttons when it is called after
     * onCreateView.
     */
    private View thisView = null;
        
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // check conformity to the VideoToolbarInterface
        try {
            // The cast fails for any host that lacks the interface, and the exception is thrown
            // again with a message that names the activity.
            mCallback = (VideoToolbarInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement VideoToolbarInterface");
        }
        // Kept for toasts, runOnUiThread and system services in the callbacks below.
        this.activity = activity;
    }
        
    @Override
    public void onStart() {
        super.onStart();
        // The two top rows show when no PTZ panel exists or when it is hidden, so the panel and
        // the rows never share the screen.
        Fragment buttonFragment = getFragmentManager().findFragmentByTag("buttonFragment");
        showUppermostButtons(getView(), (buttonFragment == null) || (buttonFragment.isHidden()));
        
        if (camera != null) {
            // The microphone button is shown only while the audio stream is connected, the same
            // rule onAudioStateChanged applies later.
            boolean micAvailable = camera.getAudioState() == MediaStateEnum.CONNECTED;                
            if (micButton != null) { 
                micButton.setVisibility(micAvailable ? View.VISIBLE : View.INVISIBLE);
            }        
        }
    }

    /**
     * Maps each media state to one of four backgrounds, so INACTIVE and DISCONNECTED share the
     * idle look, and CONNECTING and DISCONNECTING share the pending look. The isAdded guard is
     * there because getResources needs the fragment to be attached.
     */
    private void setBackgroundForMediaState(ImageButton button, MediaStateEnum mediaState) {
        if ((button != null) && (isAdded())) {
            if ((mediaState == MediaStateEnum.INACTIVE) || (mediaState == MediaStateEnum.DISCONNECTED)) {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_icon));
            }
            else if (mediaState == MediaStateEnum.CONNECTED) {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_icon_active));
            }
            else if ((mediaState == MediaStateEnum.CONNECTING) || (mediaState == MediaStateEnum.DISCONNECTING)) {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_icon_pending));
            }
            else if (mediaState == MediaStateEnum.ERROR) {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_icon_error));
            }
        }
    }
    
    private void updateCameraLabel() {
        // The label view is looked up in the activity's layout, not in this fragment's, and
        // nothing happens if it is absent.
        View cameraLabel = getActivity().findViewById(R.id.cameraLabel);
        if (cameraLabel != null) {
            View topRow = getView().findViewById(R.id.topRow);
            TextView textLabel = (TextView) cameraLabel;
            // The label shows the camera's name only while the top row is visible, or when the
            // layout has no top row; otherwise the text is cleared.
            if ((topRow == null) || (topRow.getVisibility() == View.VISIBLE)) {
                textLabel.setText(camera.getLabel());
                textLabel.setVisibility(View.VISIBLE);
                textLabel.setSelected(true);                
            } else {
                textLabel.setText("");                
            }
        }
    }
        
    /**
     * Sends touches on that button to onTouch, which runs push to talk.
     */
    public void handleButtonTouch(View view, int buttonId) {
        ImageButton button = (ImageButton)view.findViewById(buttonId);
        if (button != null) {
            button.setOnTouchListener(this);
        }
    }
    
    /**
     * Binds the toolbar to a camera from the application's list. It unregisters from the previous
     * camera, configures the audio, talk and PTZ buttons for the new one, and records the number
     * last.
     */
    public void setCameraNumber(int cameraNumber) {
        if (camera != null) {
            camera.removeEventListener(this);
        }
        camera = IPCameraApplication.cameraList.getCamera(cameraNumber);
        // Removing the listener before adding it keeps it registered once when the same camera
        // number is set twice.
        camera.removeEventListener(this);
        camera.addEventListener(this);
            
        // With no audio streamer, the speaker and alarm buttons show an "Audio" unsupported toast
        // instead of reaching onClick.
        final boolean hasAudio = camera.getAudioStreamer() != null; 
        if (speakerButton != null) {        
            if (!hasAudio) {
                setUnsupported(thisView,R.id.speakerButton,"Audio");
                setUnsupported(thisView,R.id.alarmButton,"Audio");
            } else {
                handleButtonClicks(thisView,R.id.speakerButton);
                handleButtonClicks(thisView,R.id.alarmButton);
            }
            setBackgroundForMediaState(speakerButton, camera.getAudioState());        
        }
        if (micButton != null) {
            // Without talk support, the microphone loses its touch listener, so push to talk
            // cannot start.
            if (!camera.supportsTalk()) {
                setUnsupported(thisView,R.id.microphoneButton,"Talk");
            } else {
                handleButtonTouch(thisView,R.id.microphoneButton);
            }
        }
        // PTZ counts as available when the camera has a command for MOVE_DOWN, and the PTZ button
        // is hidden otherwise.
        boolean hasPTZ = camera.getPTZCommand(PTZ.MOVE_DOWN) != null; 
        if (ptzButton != null) {
            ptzButton.setVisibility(hasPTZ ? View.VISIBLE : View.INVISIBLE);
        }        
        updateCameraLabel();
        this.cameraNumber = cameraNumber;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_toolbar, container, false);
        thisView = view;

        // The buttons are fetched before the restore below because setCameraNumber configures them
        // through these fields.
        speakerButton = (ImageButton)view.findViewById(R.id.speakerButton);
        micButton = (ImageButton)view.findViewById(R.id.microphoneButton);
        ptzButton = (ImageButton)view.findViewById(R.id.ptzButton);
    
        // On recreation, the camera is bound again from the saved number. A PTZ panel that the
        // fragment manager restored but that was not visible is hidden again, and the top rows
        // come back.
        if (savedInstanceState != null) {
            setCameraNumber(savedInstanceState.getInt("cameraNumber"));
            boolean ptzActive = savedInstanceState.getBoolean("ptzActive"); 
            FragmentManager fm = getFragmentManager();
            Fragment buttonFragment = fm.findFragmentByTag("buttonFragment");
            if ((buttonFragment != null) && (!ptzActive)) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(buttonFragment).commit();
                showUppermostButtons(view, true);
            }
        }
            
        handleButtonClicks(view,R.id.backButton);
        // Speaker and alarm are wired here only when a camera with audio is already known.
        // Otherwise setCameraNumber wires or disables them once a camera is set.
        if (camera != null && camera.getAudioStreamer() != null) {
            handleButtonClicks(view,R.id.speakerButton);
            handleButtonClicks(view,R.id.alarmButton);
        }
        handleButtonClicks(view,R.id.ptzButton);
        handleButtonClicks(view,R.id.snapshotButton);
        handleButtonClicks(view,R.id.favoritesButton);
        handleButtonClicks(view,R.id.onCameraSettingsButton);
        // Hidden buttons stay invisible and unfocusable, and the video button only shows a
        // coming-soon toast.
        hideButton(view,R.id.mapButton);
        hideButton(view,R.id.linkButton);
        hideButton(view,R.id.settingsButton);
        setComingSoon(view,R.id.videoButton,"Video Recording");
        updateCameraLabel();
    
        // The screen is kept on unless the app is set to dim it when idle.
        view.setKeepScreenOn(!IPCameraApplication.getDimScreenOnIdle());
        return view;
    }
    
    /**
     * Hides the PTZ panel and shows the top rows again; it does nothing when no panel exists.
     */
    public void resetToolbarButtons() {
        FragmentManager fm = getFragmentManager();
        Fragment buttonFragment = fm.findFragmentByTag("buttonFragment");
        if (buttonFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(buttonFragment).commit();
            showUppermostButtons(getView(), true);
        }
    }
    
    @Override
    public void onDestroyView() {
        // Unregister before dropping the reference so the camera stops calling into a fragment
        // without views. With camera null, cameraReady turns clicks away. A camera may not have
        // been set yet.
        if (this.camera != null) {
            this.camera.removeEventListener(this);
        }
        this.camera = null;
        
        super.onDestroyView();
    }
    
    /**
     * Marks the button as idle and removes its touch listener. A click then only plays the click
     * sound and shows a centred toast of the form "title - unsupported".
     */
    public void setUnsupported(View view, int id, final String title) {
        ImageButton button = (ImageButton)view.findViewById(id);
        if (button != null) {
            setBackgroundForMediaState(button, MediaStateEnum.INACTIVE);
            button.setOnTouchListener(null);
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Toast myToast = Toast.makeText(activity, title + " - " + activity.getResources().getString(R.string.unsupportedfeature), Toast.LENGTH_SHORT);
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    IPCameraApplication.showCenteredToast(myToast);
                }
            }); 
        }
    }

    /**
     * Like setUnsupported but with the coming-soon message, and the button's background and touch
     * listener are left as they are.
     */
    public void setComingSoon(View view, int id,final String title) {
        ImageButton button = (ImageButton)view.findViewById(id);
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Toast myToast = Toast.makeText(activity, title + " - " + activity.getResources().getString(R.string.comingsoon), Toast.LENGTH_SHORT);
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    IPCameraApplication.showCenteredToast(myToast);
                }
            });            
            button.setFocusable(true);            
        }
    }
        
    public void disableButton(View view, int id) {
        ImageButton button = (ImageButton)view.findViewById(id);
        if (button != null) {
            button.setEnabled(false);
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, and dropping focusability makes focus
     * navigation skip it.
     */
    public void hideButton(View view, int id) {
        ImageButton button = (ImageButton)view.findViewById(id);
        if (button != null) {
            button.setVisibility(View.INVISIBLE);
            button.setFocusable(false);
        }
    }
    
    /**
     * Routes clicks to onClick and makes the button focusable. The focused button is tinted full
     * white and the others grey at 128, which shows focus when it moves by key rather than by
     * touch.
     */
    public void handleButtonClicks(View view, int id) {
        ImageButton button = (ImageButton)view.findViewById(id);
        if (button != null) {
            button.setOnClickListener(this);
            button.setFocusable(true);
            button.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    ImageButton button = (ImageButton)v;
                    if (hasFocus) {
                        button.setColorFilter(Color.argb(255, 255, 255, 255));
                    } else {
                        button.setColorFilter(Color.argb(255, 128, 128, 128));
                    }
                }
            });
        }
    }
    
    /**
     * Returns whether a camera is bound, and shows a centred "No camera" toast when none is.
     */
    public boolean cameraReady() {
        boolean ready = false;
        if (camera == null) {
            Toast toast = Toast.makeText(activity,"No camera",Toast.LENGTH_SHORT);
            IPCameraApplication.showCenteredToast(toast);
        } else {
            ready = true;
        }
        return ready;
    }
    
    /**
     * Opens the group dialog for the current camera, passing its number under the "cameranumber"
     * argument.
     */
    private void manageGroups() {
        // show the group selection dialog
        GroupSelectionDialogFragment newFragment = new GroupSelectionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cameranumber", cameraNumber);
        newFragment.setArguments(bundle);            
        newFragment.show(getFragmentManager(),"dialog");
    }
    
    /**
     * The PTZ button's background is inverted against the rows: idle while the rows show, and
     * active while they are hidden because the PTZ panel has the space.
     */
    private void showUppermostButtons(View view, boolean showEm) {
        View topRow = view.findViewById(R.id.topRow);
        if (topRow != null) {
            topRow.setVisibility(showEm ? View.VISIBLE : View.INVISIBLE);
        }
        View secondRow = view.findViewById(R.id.secondRow);
        if (secondRow != null) {
            secondRow.setVisibility(showEm ? View.VISIBLE : View.INVISIBLE);
        }
        ImageButton button = (ImageButton)view.findViewById(R.id.ptzButton);
        if (button != null) {
            button.setBackgroundDrawable(getResources().getDrawable(showEm ? R.drawable.toolbar_icon : R.drawable.toolbar_icon_active));
        }
        updateCameraLabel();
    }
    
    /**
     * Cycles the PTZ panel. With none, a new one is added and the rows hide. A hidden one is
     * replaced by a new instance for the current cameraNumber. A shown one is hidden and the rows
     * return. A fragment of another class under the tag is left alone.
     */
    public void toggleButtonFragment() {
        FragmentManager fm = getFragmentManager();
        Fragment buttonFragment = fm.findFragmentByTag("buttonFragment");
                        
        if (buttonFragment == null) {
            PTZFragment ptzButtons = new PTZFragment();
            ptzButtons.setCameraNumber(cameraNumber);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.FragmentContainer, ptzButtons,"buttonFragment").commit();
            showUppermostButtons(getView(), false);
        }
        else if (buttonFragment.getClass().equals(PTZFragment.class)) {
            FragmentTransaction ft = fm.beginTransaction();
            if (buttonFragment.isHidden()) {
                PTZFragment ptzButtons = new PTZFragment();
                ptzButtons.setCameraNumber(cameraNumber);
                ft.replace(R.id.FragmentContainer, ptzButtons,"buttonFragment").commit();
                showUppermostButtons(getView(), false);                
            } else {
                ft.hide(buttonFragment).commit();
                showUppermostButtons(getView(), true);
            }
        }
    }
    
    /**
     * Restarts audio playback under the "fullscreen" key by stopping first and then starting.
     */
    private void restartCameraAudio() {
        camera.stopPlayback("fullscreen");
        camera.startPlayback("fullscreen");    
    }
    
    @Override
    public void onClick(View v) {
        // Nothing runs without a bound camera, so every button acts on a non-null camera below.
        if (cameraReady()) {
            int id = v.getId();
            if (id == R.id.snapshotButton) {
                if (mCallback != null) {
                    mCallback.onSnapshot();
                }
            } else if (id == R.id.favoritesButton)
            {
                manageGroups();
            } else if (id == R.id.backButton) {
                mCallback.finishActivity();
            } else if (id == R.id.ptzButton) {
                toggleButtonFragment();
            } else if (id == R.id.onCameraSettingsButton) {
                if (mCallback != null) {
                    mCallback.onShowCameraSettings();
                }
            } else if (id == R.id.alarmButton) {
                // The alarm button opens a dialog bound to the current camera.
                AudioAlertDialogFragment newFragment = new AudioAlertDialogFragment(camera);
                newFragment.show(getFragmentManager(),"alertdialog");
            } else if (id == R.id.speakerButton) {
                // The speaker toggles: while audio is connected or connecting it stops, and in any
                // other state, including ERROR, it restarts.
                MediaStateEnum audioState = camera.getAudioState();
                if ((audioState == MediaStateEnum.CONNECTED) || (audioState == MediaStateEnum.CONNECTING)) {
                    camera.stopPlayback("fullscreen");
                } else {
                    restartCameraAudio();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ptzActive is true only when the panel exists and is visible; onCreateView reads it to
        // decide whether to hide a restored panel.
        outState.putInt("cameraNumber",cameraNumber);
        Fragment buttonFragment = getFragmentManager().findFragmentByTag("buttonFragment");
        outState.putBoolean("ptzActive",((buttonFragment != null) && (buttonFragment.isVisible())));
    }
    
    
    @Override
    public void onAudioFrameArrived(byte[] frame, AudioFormatEnum format) { }

    @Override
    public void onAudioStateChanged(final MediaStateEnum state) {
        // View changes must run on the UI thread, so the update is posted there through the
        // activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {        
                setBackgroundForMediaState(speakerButton, state);
                // The microphone is offered only while audio is CONNECTED, the same test onStart
                // uses.
                boolean micAvailable = state == MediaStateEnum.CONNECTED; 
                micButton.setVisibility(micAvailable ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onVideoFrameArrived(Bitmap frame, VideoFormatEnum format) { }

    @Override
    public void onVideoStateChanged(MediaStateEnum state) {
        // When video connects while audio is in ERROR, audio is retried. The "autoStartAudio"
        // setting decides this, and when it was never saved the default is whether Wi-Fi is
        // connected.
        if ((camera != null) && (state == MediaStateEnum.CONNECTED) &&
            (camera.getAudioState() == MediaStateEnum.ERROR)) {
                SharedPreferences settings = IPCameraApplication.getSharedPreferences();
                if (settings.getBoolean("autoStartAudio", IPCameraApplication.getInstance().wifiConnected())) {
                    restartCameraAudio();
                }        
        }
    }

    @Override
    public void onPropertiesModified() { }

    @Override
    public void onMotionDetected() {
        // Plays the default alarm sound and vibrates for 300 ms, each only when the camera's
        // settings allow it.
        if (camera.motionTriggersSound()) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), notification);
            // getRingtone returns null when no alarm sound can be opened; the vibration still follows.
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (camera.motionTriggersVibrate()) {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);        
        }        
    }

    @Override
    public void onMotionStopped() {  }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // GoogleTVs have to accept focus on buttons
        if (!hidden && IPCameraApplication.isGoogleTV(activity) && (ptzButton != null)) {
            ptzButton.requestFocus();
        }
        super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onDetach() {
        // Cleared so onClick does not call an activity that is no longer attached.
        mCallback = null;
        super.onDetach();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (camera != null) {
            ImageButton button = (ImageButton)v;
            
            // Push to talk: ACTION_DOWN starts talking and ACTION_UP or ACTION_CANCEL stops it.
            // Other actions return false and are left to the button's default handling.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (button == micButton) {
                    setBackgroundForMediaState(micButton,MediaStateEnum.INACTIVE);
                    camera.stopTalk();
                    handled = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (button == micButton) {
                    // In the free version, pressing the microphone only shows the paid-feature
                    // message, and the event is not consumed.
                    if (IPCameraApplication.isFreeVersion()) {
                        IPCameraApplication.showPaidFeatureMessage(activity);                        
                    } else {
                        setBackgroundForMediaState(micButton,MediaStateEnum.CONNECTED);
                        camera.startTalk();
                        handled = true;
                    }
                }
            } 
        }
        return handled;
    }
    
    @Override
    public void onVolumeAlert() {
        // The alert sound comes from the "audio_alert_ringtone" setting, or from the default alarm
        // URI when that setting was never saved.
        final Uri alarmSound;
        Uri defAlarmSound;
       
        defAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        SharedPreferences settings = IPCameraApplication.getSharedPreferences();
        String ringtone = settings.getString("audio_alert_ringtone", defAlarmSound.toString());
        alarmSound = Uri.parse(ringtone);
        
        String alertFormat = getString(R.string.audio_alert_title);
        final String alertTitle = String.format(alertFormat, camera.getLabel());
        
        // While the app is visible the alert is a top toast plus a sound played once; otherwise it
        // becomes a system notification.
        if (IPCameraApplication.isActivityVisible()) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // notify
                        Toast toast = Toast.makeText(activity, alertTitle, Toast.LENGTH_LONG);
                        IPCameraApplication.showToastWithGravity(toast, Gravity.TOP);
                       
                        // also play a sound
                        final MediaPlayer mMediaPlayer = new MediaPlayer();
                        try {
                            mMediaPlayer.setDataSource(activity, alarmSound);

                            final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            
                            // The sound plays only when the alarm stream volume is above zero. Any
                            // failure while loading or playing is swallowed, so the toast still
                            // appears. The player is released once the sound ends, or at once when
                            // nothing plays.
                            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                                mMediaPlayer.setLooping(false);
                                mMediaPlayer.prepare();
                                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                mMediaPlayer.start();
                            } else {
                                mMediaPlayer.release();
                            }
                            
                        } catch (Exception e) {
                            mMediaPlayer.release();
                        }                         
                    }
                });                
            }
        } else {
            int mNotificationId = 1;
            PendingIntent pendingIntent;
        
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the notification reopens
            // the activity with its current intent.
            pendingIntent = PendingIntent.getActivity(activity, 0, activity.getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.ic_mylivecams)
                .setContentIntent(pendingIntent)
                .setSound(alarmSound)
                .setContentTitle(alertTitle)
                .setAutoCancel(true)
                .setContentText(getString(R.string.audio_alert_message))
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.audio_alert_message)));
            NotificationManager mNotifyMgr =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new alert replace the previous notification instead of
            // stacking.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }

}
