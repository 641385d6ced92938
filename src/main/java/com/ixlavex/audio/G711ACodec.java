/*
 * Converts between 16-bit linear PCM and G.711 A-law bytes, one byte per sample, using two lookup
 * tables filled once in a static initialiser. Encoding looks up the 4096-entry table with a
 * sample's top 12 bits, and decoding looks up the 256-entry table with the unsigned byte.
 */
package com.ixlavex.audio;

public class G711ACodec implements Encoder, Decoder {

    private static byte[] table12to8 = new byte[4096];
    private static short[] table8to16 = new short[256];
    static {
        byte c1, c2;

        // 12-bit linear to A-law: first segment
        for (int m = 0; m < 16; m++) {
            int v = m ^ 0x55;
            table12to8[m] = (byte) v;
            table12to8[4095 - m] = (byte) (v + 128);
        }

        // 12-bit linear to A-law: remaining segments, each twice as wide
        for (int p = 1, q = 16; p <= 64; p <<= 1, q += 16) {
            for (int i = 0, j = p << 4; i < 16; i++, j += p) {
                int v = (i + q) ^ 0x55;
                c1 = (byte) v;
                c2 = (byte) (v + 128);
                for (int m = j, e = j + p; m < e; m++) {
                    table12to8[m] = c1;
                    table12to8[4095 - m] = c2;
                }
            }
        }

        // A-law to 16-bit linear: first segment
        for (int m = 0; m < 16; m++) {
            int v = m << 4;
            table8to16[m ^ 0x55] = (short) v;
            // Negative values are stored as 65536 - v, which the short cast turns into -v.
            table8to16[(m + 128) ^ 0x55] = (short) (65536 - v);
        }

        // A-law to 16-bit linear: remaining segments
        for (int q = 1; q <= 7; q++) {
            for (int i = 0, m = q << 4; i < 16; i++, m++) {
                int v = (i + 16) << (q + 3);
                table8to16[m ^ 0x55] = (short) v;
                table8to16[(m + 128) ^ 0x55] = (short) (65536 - v);
            }
        }
    }

    @Override
    public int decode(byte[] encoded, byte[] buffer, int offset, int size) {
        // Byte output is not supported
        return -1;
    }

    @Override
    public int decode(short[] lin, byte[] encoded, int count, int offset) {
        int u;
        short sample;

        for (int i=0; i < count; i++) {
            // Masking with 0xFF turns negative bytes into valid indices. For example, byte 0x55
            // decodes to 0.
            sample = table8to16[0xFF & encoded[offset+i]];
            u = sample & 0x0000FFFF;

            lin[i] = (short) u;
        }

        return count;

    }

    @Override
    public int encode(short[] lin, int count, byte[] buffer, int offset) {           
        int tx = 0, td = 0;

        while(tx < count) {
            // Masking gives a value from 0 to 65535, and the shift keeps the top 12 bits. So a
            // sample of 0 encodes to 0x55, and a sample of -1 maps to index 4095 and encodes to
            // 0xD5.
            int i = lin[tx] & 0x0000FFFF;
            buffer[offset + td] = table12to8[i >> 4];
            tx++;
            td++;
        }

        return count;
    }

    @Override
    public int getSampleCount(int frames) {
        return frames;
    }
}
