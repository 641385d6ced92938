/*
 * Pairs a display label with the URLCommand it stands for; both are set once in the constructor
 * and only read after that.
 */
package com.ixlavex.oncamerasettings;

import com.ixlavex.utils.URLCommand;

public class OnCameraCommand {

	private URLCommand command;
	private String label;
	
	public OnCameraCommand(String cmdLabel, URLCommand cmd){
		command = cmd;
		label = cmdLabel;
	}
	
	public URLCommand getCommand(){
		return command;
	}
	
	public String getLabel(){
		return label;
	}
}
