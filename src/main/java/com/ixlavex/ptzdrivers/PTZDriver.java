/*
 * Camera motion contract with one method per pan, tilt, zoom and home action, each given the
 * calling Activity. getPTZCommand maps a PTZ value onto the URLCommand that carries it.
 */
package com.ixlavex.ptzdrivers;

import android.app.Activity;

import com.ixlavex.utils.URLCommand;

public interface PTZDriver{

	void moveUp(Activity activity);
	
	void moveDown(Activity activity);
	
	void moveLeft(Activity activity);
	
	void moveRight(Activity activity);
	
	void moveUpLeft(Activity activity);
	
	void moveUpRight(Activity activity);
	
	void moveDownLeft(Activity activity);
	
	void moveDownRight(Activity activity);
	
	void moveStop(Activity activity);
	
	void zoomIn(Activity activity);
	
	void moveUpDown(Activity activity);
	
	void moveLeftRight(Activity activity);
	
	void zoomOut(Activity activity);
	
	void zoomInStop(Activity activity);
	
	void zoomOutStop(Activity activity);
	
	void moveHome(Activity activity);
	
	URLCommand getPTZCommand(PTZ command);
}
