/*
 * Media stream kinds with integer codes: video 0, listen 1, talk 2.
 */
package com.ixlavex.media;

public enum MediaTypeEnum {
    VIDEO(0), LISTEN(1), TALK(2);
    private int mediatype;

    private MediaTypeEnum(int mediatype) {
        this.mediatype = mediatype;
    }

    public int getMediaType() {
        return mediatype;
    }
}
