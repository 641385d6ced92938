/*
 * Capability flags a camera can have, from pan-tilt and zoom to infrared.
 */
package com.ixlavex.data;

public enum Features {
    PANTILT, ZOOM, LISTEN, TALK, MOTIONDETECT, DIGITALIO, INFRARED
}
