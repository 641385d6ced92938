/*
 * Callbacks for received audio frames, tagged with their encoding, and for audio stream state
 * changes.
 */
package com.ixlavex.media;

public interface AudioEventListener {
    public void onAudioFrameArrived(byte[] buffer, AudioFormatEnum format);
    public void onAudioStateChanged(MediaStateEnum newState);
}
