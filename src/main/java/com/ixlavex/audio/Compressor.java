package com.ixlavex.audio;

/**
 * Base class for sample compressors.
 */
abstract class Compressor {
    /**
     * Maps one 16-bit PCM sample to a compressed code, returned as an int.
     */
    protected abstract int compress(short pcm);
}
