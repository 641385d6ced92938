/*
 * Starts and stops labelled audio playback and microphone talk.
 */
package com.ixlavex.audio;

public interface AudioStreamerInterface {
	public void startPlayback(String contextLabel);
	public void stopPlayback(String contextLabel);
	public void startTalk();
	public void stopTalk();
}
