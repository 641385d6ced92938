package com.ixlavex.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.mylivecams.VideoActivity;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZPresetsListener;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.widgets.PTZSimpleButtons;

/**
 * PTZ control panel for one camera. It also receives the preset list asynchronously through
 * PTZPresetsListener.
 */
public class PTZFragment extends SherlockFragment implements View.OnClickListener,
        View.OnTouchListener, PTZPresetsListener {
    private IPCamera camera = null;
    private VideoActivity activity = null;
    private PTZSimpleButtons ptzbuttons = null;
    private ImageButton lastTouchedButton = null;
    /**
     * -1 means no camera has been chosen yet. onCreateView applies the number only when it has
     * been set.
     */
    private int cameraNumber = -1;

    /**
     * Helper function to enable a PTZ command for the specified control
     * when the camera PTZ commands become available.
     *
     * @param id  button ID
     * @param cmd PTZ command the button performs
     */
    private void enablePTZButtonForCmd(int id, PTZ cmd) {
        // getView() is null before onCreateView, so calling setCameraNumber early only stores the
        // camera. Visibility is applied when onCreateView calls it again.
        View v = getView();
        if (v != null) {
            ImageButton butt = (ImageButton) v.findViewById(id);
            if (butt != null) {
                butt.setVisibility(camera.getPTZCommand(cmd) == null ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Call this method to set the current camera for this instance.
     *
     * @param number camera number
     */
    public void setCameraNumber(int number) {
        this.camera = IPCameraApplication.cameraList.getCamera(number);
        this.cameraNumber = number;

        // Notify PTZ simple buttons of current camera
        if (ptzbuttons != null) ptzbuttons.setCamera(camera);

        // Enable only valid buttons for current camera
        enablePTZButtonForCmd(R.id.zoomin, PTZ.ZOOM_IN);
        enablePTZButtonForCmd(R.id.zoomout, PTZ.ZOOM_OUT);
        enablePTZButtonForCmd(R.id.panscan, PTZ.LEFTRIGHT);
        enablePTZButtonForCmd(R.id.tiltscan, PTZ.UPDOWN);
        enablePTZButtonForCmd(R.id.stop, PTZ.MOVE_STOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ptzcontrols, container, false);
        activity = (VideoActivity) getActivity();
        ptzbuttons = (PTZSimpleButtons) view.findViewById(R.id.ptzbuttons);
        ptzbuttons.setActivity(activity);

        boolean hasZoomStop = false;

        // Saved state takes precedence over a number set before the view was created.
        if (savedInstanceState != null) {
            this.setCameraNumber(savedInstanceState.getInt("cameraNumber"));
        } else if (this.cameraNumber != -1) {
            this.setCameraNumber(this.cameraNumber);
        }

        // camera must already be set here. With no saved state and cameraNumber still -1 it is
        // null, and these calls dereference it.
        handleButtonClicks(view, R.id.panscan, PTZ.LEFTRIGHT);
        handleButtonClicks(view, R.id.tiltscan, PTZ.UPDOWN);
        handleButtonClicks(view, R.id.stop, PTZ.MOVE_STOP);
        handleButtonClicks(view, R.id.presets, PTZ.GOTOPRESET);

        // If camera has a PTZ command to stop the zoom, we activate the
        // touch listener on the zoom buttons so we can emulate the press
        // and hold for those cameras and still be able to perform click
        // for the others. Otherwise just perform the commands on button
        // clicks.
        if (camera.getPTZCommand(PTZ.ZOOM_STOP) != null) hasZoomStop = true;

        // Press-and-hold is used when any zoom stop command exists. Otherwise each tap sends a
        // single zoom step.
        if (camera.getPTZCommand(PTZ.ZOOM_IN_STOP) != null || hasZoomStop)
            handleButtonTouch(view, R.id.zoomin);
        else handleButtonClicks(view, R.id.zoomin, PTZ.ZOOM_IN);

        if (camera.getPTZCommand(PTZ.ZOOM_OUT_STOP) != null || hasZoomStop)
            handleButtonTouch(view, R.id.zoomout);
        else handleButtonClicks(view, R.id.zoomout, PTZ.ZOOM_OUT);

        return view;
    }

    /**
     * Helper to hook up button onClick handlers. Also sets visibility of
     * button to visible if current camera supports the  PTZ action for the
     * button and invisible otherwise.
     *
     * @param view current fragment view.
     * @param id   button ID we are hooking up
     * @param cmd  PTZ command for the button we are hooking up
     */
    public void handleButtonClicks(View view, int id, PTZ cmd) {
        ImageButton button = (ImageButton) view.findViewById(id);
        if (button != null) {
            button.setVisibility(camera.getPTZCommand(cmd) == null ? View.INVISIBLE : View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    /**
     * Handler to hook up the button touch to perform press and hold for
     * zoom in and zoom out buttons.
     */
    public void handleButtonTouch(View view, int id) {
        ImageButton button = (ImageButton) view.findViewById(id);
        // Touch-handled buttons get no click listener, so their zoom is driven only by onTouch.
        if (button != null) button.setOnTouchListener(this);
    }

    /**
     * Fetch the presets; the list is shown once they arrive.
     */
    private void showPresetsDialog() {
        // Returns right away; onPresetsArrived is called once the camera has the list.
        camera.fetchPresets(getActivity(), PTZFragment.this);
    }

    public void onClick(View v) {
        // Clicks are ignored while no camera is set.
        if (camera != null) {
            int clickedId = v.getId();

            // Perform PTZ command for button that was clicked.
            if (clickedId == R.id.panscan) {
                camera.moveLeftRight(activity);
            } else if (clickedId == R.id.tiltscan) {
                camera.moveUpDown(activity);
            } else if (clickedId == R.id.stop) {
                camera.moveStop(activity);
            } else if (clickedId == R.id.zoomin) {
                camera.zoomIn(activity);
            } else if (clickedId == R.id.zoomout) {
                camera.zoomOut(activity);
            } else if (clickedId == R.id.presets) {
                showPresetsDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment reloads the same camera in onCreateView.
        outState.putInt("cameraNumber", cameraNumber);
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (camera != null) {
            int touchedId = v.getId();
            ImageButton button = (ImageButton) v;

            // ACTION_UP or ACTION_CANCEL ends a hold. It clears the pressed tint (alpha 0) and
            // sends the matching zoom stop.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                lastTouchedButton = null;
                button.setColorFilter(Color.argb(0, 155, 155, 155));

                if (touchedId == R.id.zoomin) {
                    camera.zoomInStop(activity);
                    result = true;
                } else if (touchedId == R.id.zoomout) {
                    camera.zoomOutStop(activity);
                    result = true;
                }
            } else {
                // Every other action counts as held and shows a semi-transparent grey tint.
                button.setColorFilter(Color.argb(150, 155, 155, 155));

                // Ignore further events while the same button is still held
                if (button == lastTouchedButton) {
                    result = true;
                } else {
                    lastTouchedButton = button;

                    if (touchedId == R.id.zoomin) {
                        camera.zoomIn(activity);
                        result = true;
                    } else if (touchedId == R.id.zoomout) {
                        camera.zoomOut(activity);
                        result = true;
                    }
                }
            }
        }
        // Returns false when no camera is set, so the event is not consumed.
        return result;
    }

    private ProgressDialog progressDialog;

    @Override
    public void onPresetsArrived(IPCamera cam) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (cam.getPTZPresets().isEmpty()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast noPresets = Toast.makeText(getActivity(), "No presets found", Toast.LENGTH_SHORT);
                IPCameraApplication.showCenteredToast(noPresets);
            }
        } else if (isResumed()) {
            // The list is shown only while the screen is in front; once the user has left it the
            // fragment can no longer add a dialog.
            PresetDialogFragment newFragment = new PresetDialogFragment();
            Bundle bundle = new Bundle();
            // Only the camera number is passed. The dialog reads the presets from that camera
            // again.
            bundle.putInt("cameranumber", cameraNumber);
            newFragment.setArguments(bundle);
            newFragment.show(getFragmentManager(), "dialog");
        }
    }
}
