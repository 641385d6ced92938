package com.ixlavex.ptzdrivers;

import android.app.Activity;

import com.ixlavex.utils.URLCommand;

/**
 * Each call takes the calling Activity; getPTZCommand turns any PTZ value, including ones with no
 * method here, into a URLCommand.
 */
public interface PTZDriver{

	void moveUp(Activity view);
	
	void moveDown(Activity view);
	
	void moveLeft(Activity view);
	
	void moveRight(Activity view);
	
	void moveUpLeft(Activity view);
	
	void moveUpRight(Activity view);
	
	void moveDownLeft(Activity view);
	
	void moveDownRight(Activity view);
	
	void moveStop(Activity view);
	
	void zoomIn(Activity view);
	
	void moveUpDown(Activity view);
	
	void moveLeftRight(Activity view);
	
	void zoomOut(Activity view);
	
	void zoomInStop(Activity view);
	
	void zoomOutStop(Activity view);
	
	void moveHome(Activity view);
	
	URLCommand getPTZCommand(PTZ command);
}
