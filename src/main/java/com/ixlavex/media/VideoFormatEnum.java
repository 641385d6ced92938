/*
 * Video formats, each carrying the display name returned by getName.
 */
package com.ixlavex.media;

public enum VideoFormatEnum {
    H264("H.264"),
    MJPEG("MJPEG"),
    JPEG("JPEG");

    private String formatName;

    VideoFormatEnum(String name) {
        this.formatName = name;
    }

    public String getName() { return formatName; }
}
