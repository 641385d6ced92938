/*
 * Application subclass that marks the running build as the free Google Play edition.
 */
package com.ixlavex.app;

import com.ixlavex.mylivecams.IPCameraApplication;

public class MyLiveCamsFree extends IPCameraApplication {

	public MyLiveCamsFree() {
		setGooglePlay(true);
		setFreeVersion(true);
	}
}
