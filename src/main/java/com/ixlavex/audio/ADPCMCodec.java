package com.ixlavex.audio;

/**
 * IMA/DVI ADPCM, four bits a sample, two samples a byte with the first in the high nibble. The
 * encoder and the decoder each keep their own predicted value and step index between calls.
 */
public class ADPCMCodec {

    private static final int[] indexTable = {
        -1, -1, -1, -1, 2, 4, 6, 8
    };

    private static final int[] stepTable = {
        7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
        19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
        50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
        130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
        337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
        876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
        2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
        5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
        15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
    };

    private boolean bigEndian = true;
    private boolean resetStateEveryPacket = false;

    private int decoderValprev = 0;
    private int decoderIndex = 0;
    private int encoderValprev = 0;
    private int encoderIndex = 0;

    /**
     * Byte order of the 16-bit samples written by decode(byte[], byte[], int, int).
     */
    public void setBigEndian(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    /**
     * When set, each decode call starts from a fresh decoder state.
     */
    public void setResetStateEveryPacket(boolean reset) {
        this.resetStateEveryPacket = reset;
    }

    public void resetDecoderValprev() {
        decoderValprev = 0;
    }

    public void resetEncoderState() {
        encoderValprev = 0;
        encoderIndex = 0;
    }

    /**
     * Decodes count bytes from encoded[offset] into 2 * count samples from lin[0], and returns
     * the sample count.
     */
    public int decode(short[] lin, byte[] encoded, int count, int offset) {
        if (resetStateEveryPacket) {
            decoderValprev = 0;
            decoderIndex = 0;
        }

        int samples = count * 2;
        for (int i = 0; i < samples; i++) {
            lin[i] = (short) decodeNibble(nibble(encoded[offset + (i >> 1)], i));
        }

        return samples;
    }

    /**
     * Decodes count samples (count / 2 bytes) from encoded[offset] into 16-bit PCM bytes from
     * pcm[0], and returns the sample count.
     */
    public int decode(byte[] pcm, byte[] encoded, int count, int offset) {
        if (resetStateEveryPacket) {
            decoderValprev = 0;
            decoderIndex = 0;
        }

        for (int i = 0; i < count; i++) {
            int v = decodeNibble(nibble(encoded[offset + (i >> 1)], i));
            byte hi = (byte) (v >> 8);
            byte lo = (byte) v;
            pcm[2 * i] = bigEndian ? hi : lo;
            pcm[2 * i + 1] = bigEndian ? lo : hi;
        }

        return count;
    }

    /**
     * Encodes count samples from lin[0] into buffer from offset, and returns the number of bytes
     * written. An odd count leaves the low nibble of the last byte zero.
     */
    public int encode(short[] lin, int count, byte[] buffer, int offset) {
        int out = offset;
        int pending = 0;

        for (int i = 0; i < count; i++) {
            int code = encodeSample(lin[i]);
            if ((i & 1) == 0) {
                pending = code << 4;
            } else {
                buffer[out++] = (byte) (pending | code);
            }
        }
        if ((count & 1) != 0) {
            buffer[out++] = (byte) pending;
        }

        return out - offset;
    }

    private static int nibble(byte b, int sample) {
        return (sample & 1) == 0 ? (b >> 4) & 15 : b & 15;
    }

    private int decodeNibble(int code) {
        int step = stepTable[decoderIndex];

        // diff = (code magnitude + 1/2) * step / 4, summed from shifted steps as IMA defines it
        int diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;

        decoderValprev = clamp16((code & 8) != 0 ? decoderValprev - diff : decoderValprev + diff);
        decoderIndex = nextIndex(decoderIndex, code);
        return decoderValprev;
    }

    private int encodeSample(short sample) {
        int step = stepTable[encoderIndex];
        int diff = sample - encoderValprev;
        int code = 0;
        if (diff < 0) {
            code = 8;
            diff = -diff;
        }

        // Successive approximation, tracking the difference the decoder will rebuild
        int vpdiff = step >> 3;
        if (diff >= step) {
            code |= 4;
            diff -= step;
            vpdiff += step;
        }
        step >>= 1;
        if (diff >= step) {
            code |= 2;
            diff -= step;
            vpdiff += step;
        }
        step >>= 1;
        if (diff >= step) {
            code |= 1;
            vpdiff += step;
        }

        encoderValprev = clamp16((code & 8) != 0 ? encoderValprev - vpdiff : encoderValprev + vpdiff);
        encoderIndex = nextIndex(encoderIndex, code);
        return code;
    }

    private static int nextIndex(int index, int code) {
        index += indexTable[code & 7];
        return index < 0 ? 0 : (index > 88 ? 88 : index);
    }

    private static int clamp16(int v) {
        return v > Short.MAX_VALUE ? Short.MAX_VALUE : (v < Short.MIN_VALUE ? Short.MIN_VALUE : v);
    }
}
