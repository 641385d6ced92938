package com.ixlavex.audio;

/**
 * Interface for an audio encoder
 */
public interface Encoder {
    int getSampleCount(int frames);
    /**
     * G711ACodec reads count samples starting at lin index 0 and writes codes starting at the
     * buffer offset.
     */
    int encode(short[] lin, int count, byte[] buffer, int offset);
}
