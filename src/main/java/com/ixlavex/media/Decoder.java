/*
 * Wraps native decode calls from the decoder-jni library, loaded once when the class initialises.
 */
package com.ixlavex.media;

import android.graphics.Bitmap;

class Decoder {
    public native boolean init();
    public native boolean decode(byte[] pixels, Bitmap mBitmap);
    static {
        System.loadLibrary("decoder-jni");
    }
}
