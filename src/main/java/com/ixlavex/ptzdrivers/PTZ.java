package com.ixlavex.ptzdrivers;

/**
 * Actions handed to PTZDriver.getPTZCommand; inserting a constant shifts the ordinal of every
 * later one.
 */
public enum PTZ {
	//Basic commands
	MOVE_STOP,MOVE_LEFT,MOVE_RIGHT,MOVE_UP,MOVE_DOWN,
	MOVE_UPLEFT,MOVE_UPRIGHT,MOVE_DOWNLEFT,MOVE_DOWNRIGHT,MOVE_HOME,
	//Zoom
	ZOOM_IN,ZOOM_OUT,ZOOM_IN_STOP,ZOOM_OUT_STOP,ZOOM_STOP,
	//2-D Pan and Tilt
	LEFTRIGHT, UPDOWN,
	//The following are intended to be used for preset position #
	GETPRESETS,GOTOPRESET, ASSIGNPRESET,
	//Viewpoint related
	INFRARED_ON,INFRARED_OFF,INFRARED_AUTO,INFRARED_MANUAL,FLIP_ON,FLIP_OFF,MIRROR_ON,MIRROR_OFF,
	//Motion detection
	MOTION_ON,MOTION_OFF,
	//Other
	REBOOT,NONE,RELAY_ON,RELAY_OFF
}
