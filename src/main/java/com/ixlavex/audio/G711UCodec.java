package com.ixlavex.audio;

/**
 * G.711 u-law using lookup tables built once. Encoding indexes the top 14 bits of each sample, and
 * decoding maps each byte straight to 16-bit PCM.
 */
public class G711UCodec implements Encoder, Decoder {

    private static byte[] table14to8 = new byte[16384];
    private static short[] table8to16 = new short[256];
    static {
        // 14-bit linear to u-law. Negative samples use their one's complement as magnitude, so
        // -1 gives the "negative zero" code 0x7F.
        for (int j = 0; j < 16384; j++) {
            int x = j < 8192 ? j : j - 16384;
            int mag = (x < 0 ? ~x : x) + 33;
            if (mag > 8191)
                mag = 8191;

            // Segment 1..8: one more than the bit length of mag >> 6
            int seg = 1;
            for (int v = mag >> 6; v != 0; v >>= 1)
                seg++;

            int code = ((8 - seg) << 4) | (15 - ((mag >> seg) & 15));
            table14to8[j] = (byte) (x >= 0 ? code | 0x80 : code);
        }

        // u-law to 16-bit linear: codes are sent inverted, 0xFF is +0 and 0x80 the largest value.
        for (int c = 0; c < 256; c++) {
            int u = ~c & 0xFF;
            int e = (u >> 4) & 7;
            int v = ((((u & 15) << 3) + 132) << e) - 132;
            table8to16[c] = (short) ((u & 0x80) != 0 ? -v : v);
        }
    }

    @Override
    public int decode(byte[] encoded, byte[] buffer, int offset, int size) {
        // Byte output is not supported
        return -1;
    }

    @Override
    public int decode(short[] lin, byte[] encoded, int count, int offset) {
        for (int i = 0; i < count; i++) {
            lin[i] = table8to16[0xFF & encoded[offset + i]];
        }

        return count;
    }

    @Override
    public int encode(short[] lin, int count, byte[] buffer, int offset) {
        for (int i = 0; i < count; i++) {
            // Masking gives 0..65535, so >> 2 is always in 0..16383.
            buffer[offset + i] = table14to8[(lin[i] & 0xFFFF) >> 2];
        }

        return count;
    }

    @Override
    public int getSampleCount(int frames) {
        return frames;
    }
}
