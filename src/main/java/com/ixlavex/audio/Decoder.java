/*
 * Declares decoders that turn encoded audio bytes into 16-bit samples or into a byte buffer.
 */
package com.ixlavex.audio;

import java.io.IOException;

/**
 * Interface for an audio decoder
 */
public interface Decoder {
    int getSampleCount(int frames);
    int decode(short[] lin, byte[] encoded, int count, int offset) throws IOException;
    int decode(byte[] encoded, byte[] buffer, int offset, int size) throws IOException;
}
