package com.ixlavex.audio;

/**
 * Interface for a sample-wise audio codec
 */
public interface Codec {

    /**
     * Each call handles one sample, passed in and returned as an int in both directions.
     */
    int encode(int a);
    int decode(int a);
    
}
