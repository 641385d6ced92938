package com.ixlavex.media;

import android.graphics.Bitmap;

/**
 * Receives video state changes and decoded frames tagged with their format.
 */
public interface VideoEventListener {
    /*
     * notifies the new state / status of the video
     */
    void onVideoStateChanged(MediaStateEnum newState);

    /*
     *	video frame has arrived, and is ready for consumption
     */
    void onVideoFrameArrived(Bitmap frame, VideoFormatEnum fmt);
}; /* end public interface VideoEventListener */
