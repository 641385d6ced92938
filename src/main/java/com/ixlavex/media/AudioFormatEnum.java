/*
 * Audio encodings a frame can carry, each with a readable name returned by getName.
 */
package com.ixlavex.media;

public enum AudioFormatEnum {
    PCM("Linear PCM"), G711_ALAW("G.711 A-law"),
    G711_ULAW("G.711 mu-law"), G726("ADPCM");

    private String formatName;

    private AudioFormatEnum(String name) {
        formatName = name;
    }

    public String getName() {
        return formatName;
    }
}
