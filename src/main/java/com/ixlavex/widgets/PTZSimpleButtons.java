/*
 * Shows a three-by-three grid of image buttons, inflated from a layout, that pans and tilts an IP
 * camera while a button is held. The constructor registers this view as the touch listener of each
 * button it finds. setCamera hides the buttons whose PTZ command the camera lacks. Touches do
 * nothing until setCamera has been called, and setActivity supplies the Activity passed to every
 * move call. The lastTouchedButton field makes a held press send a single move command; releasing
 * the press sends moveStop.
 */
package com.ixlavex.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlavex.mylivecams.R;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.utils.IPCamera;

public class PTZSimpleButtons extends LinearLayout implements View.OnTouchListener {

    public PTZSimpleButtons(Context context) {
        this(context, null);
    }

    public PTZSimpleButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ptzsimplebuttons, this, true);

        handleButtonEvents(R.id.upleft);
        handleButtonEvents(R.id.up);
        handleButtonEvents(R.id.upright);
        handleButtonEvents(R.id.left);
        handleButtonEvents(R.id.home);
        handleButtonEvents(R.id.right);
        handleButtonEvents(R.id.downleft);
        handleButtonEvents(R.id.down);
        handleButtonEvents(R.id.downright);
    }

    /**
     * An id that is absent from the inflated layout is skipped, so the layout may leave out any of
     * the nine buttons.
     */
    private void handleButtonEvents(int id) {
        ImageButton butt = (ImageButton) findViewById(id);
        if (butt != null) {
            butt.setOnTouchListener(this);
        }
    }

    /**
     * Stays null until setCamera is called, and while it is null onTouch returns false for every
     * event.
     */
    IPCamera camera;
    Activity activity;
    /**
     * Remembers the button whose move has already been sent, so further down or move events for it
     * send nothing; up or cancel clears it.
     */
    ImageButton lastTouchedButton = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        if (camera != null) {
            int viewId = v.getId();
            // The cast holds because handleButtonEvents attaches this listener only to
            // ImageButtons.
            ImageButton button = (ImageButton) v;
            // ACTION_UP or ACTION_CANCEL ends a press; every other action, including repeated
            // ACTION_MOVE events, is handled as the button being held.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                lastTouchedButton = null;
                // An alpha of 0 removes the grey pressed tint that the press branch applies with
                // alpha 150.
                button.setColorFilter(Color.argb(0, 155, 155, 155));

                if (viewId != R.id.home) { // home button only does one command (center)
                    camera.moveStop(activity); //stop moving
                    handled = true;
                }
            } else {
                button.setColorFilter(Color.argb(150, 155, 155, 155));
                // For example, holding "up" sends moveUp on ACTION_DOWN. The ACTION_MOVE events
                // that follow land here and only return true, and ACTION_UP then sends moveStop.
                if (button == lastTouchedButton) {
                    handled = true;
                } else {
                    lastTouchedButton = button;
                    if (viewId == R.id.upleft) {
                        camera.moveUpLeft(activity);
                    } else if (viewId == R.id.up) {
                        camera.moveUp(activity);
                    } else if (viewId == R.id.upright) {
                        camera.moveUpRight(activity);
                    } else if (viewId == R.id.left) {
                        camera.moveLeft(activity);
                    } else if (viewId == R.id.home) {
                        camera.moveHome(activity);
                    } else if (viewId == R.id.right) {
                        camera.moveRight(activity);
                    } else if (viewId == R.id.downleft) {
                        camera.moveDownLeft(activity);
                    } else if (viewId == R.id.down) {
                        camera.moveDown(activity);
                    } else if (viewId == R.id.downright) {
                        camera.moveDownRight(activity);
                    } else {
                        // A button id with no matching command returns false, so the touch is left
                        // unconsumed.
                        return handled;
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    private void enablePTZButtonForCmd(int id, PTZ cmd) {
        // INVISIBLE rather than GONE keeps the hidden button's space, so the other buttons stay in
        // their grid positions.
        ImageView butt = (ImageView) findViewById(id);
        if (butt != null) {
            butt.setVisibility(camera.getPTZCommand(cmd) == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Reads the camera's command table at once, so call this after inflation and before the user
     * touches the grid.
     */
    public void setCamera(IPCamera cam) {
        camera = cam;

        //Based on the PTZ commands on the camera, show/hide the onscreen joystick buttons
        enablePTZButtonForCmd(R.id.home, PTZ.MOVE_HOME);
        enablePTZButtonForCmd(R.id.up, PTZ.MOVE_UP);
        enablePTZButtonForCmd(R.id.down, PTZ.MOVE_DOWN);
        enablePTZButtonForCmd(R.id.left, PTZ.MOVE_LEFT);
        enablePTZButtonForCmd(R.id.right, PTZ.MOVE_RIGHT);
        enablePTZButtonForCmd(R.id.upleft, PTZ.MOVE_UPLEFT);
        enablePTZButtonForCmd(R.id.upright, PTZ.MOVE_UPRIGHT);
        enablePTZButtonForCmd(R.id.downleft, PTZ.MOVE_DOWNLEFT);
        enablePTZButtonForCmd(R.id.downright, PTZ.MOVE_DOWNRIGHT);
    }

    public void setActivity(Activity act) {
        activity = act;
    }
}
