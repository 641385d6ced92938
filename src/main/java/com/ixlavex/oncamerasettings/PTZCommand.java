/*
 * Pairs a display label with a PTZ action value, fixed at construction and read through getters.
 */
package com.ixlavex.oncamerasettings;

import com.ixlavex.ptzdrivers.PTZ;

public class PTZCommand {

	private PTZ command;
	private String label;
	
	public PTZCommand(String cmdLabel, PTZ cmd){
		command = cmd;
		label = cmdLabel;
	}
	
	public PTZ getCommand(){
		return command;
	}
	
	public String getLabel(){
		return label;
	}
	
}
