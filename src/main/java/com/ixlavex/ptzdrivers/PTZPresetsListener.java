/*
 * Callback told which camera's presets have arrived.
 */
package com.ixlavex.ptzdrivers;

import com.ixlavex.utils.IPCamera;

public interface PTZPresetsListener {
	public void onPresetsArrived(IPCamera cam);
}
