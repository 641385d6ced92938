package com.ixlavex.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class G726CodecTest {

    // 4-bit codes 15 7 7 7 ..., first code in the low nibble, and the reference decoder's output.
    // From reset y = 544, so code 7 gives DQL = 425 + 544 / 4 = 561, DQ = 177 * 2^4 / 2^7 = 22,
    // and 22 * 4 = 88; code 15 is minus zero.
    private static final byte[] CODES_32K = {0x7F, 0x77, 0x77, 0x77, 0x77, (byte) 0x8B, (byte) 0xDC,
        (byte) 0xFF};
    private static final short[] PCM_32K = {0, 88, 120, 172, 244, 376, 584, 1052, 2116, 4728, -4676,
        -12700, -15724, -11372, -3948, -2356};

    @Test
    public void decodes32kbitInEitherPacking() {
        G726Codec right = new G726Codec(32000, false);
        assertEquals(16, right.getSampleCount(8));
        short[] lin = new short[16];
        assertEquals(16, right.decode(lin, CODES_32K, 8, 0));
        assertArrayEquals(PCM_32K, lin);

        // Same codes with the first in the high nibble, decoded in two calls: the state carries on
        byte[] swapped = new byte[9];
        for (int i = 0; i < 8; i++)
            swapped[i + 1] = (byte) ((CODES_32K[i] << 4) | ((CODES_32K[i] >> 4) & 15));
        G726Codec left = new G726Codec(32000, true);
        short[] first = new short[6];
        short[] rest = new short[10];
        assertEquals(6, left.decode(first, swapped, 3, 1));
        assertEquals(10, left.decode(rest, swapped, 5, 4));
        short[] joined = new short[16];
        System.arraycopy(first, 0, joined, 0, 6);
        System.arraycopy(rest, 0, joined, 6, 10);
        assertArrayEquals(PCM_32K, joined);
    }

    @Test
    public void decodes16kbit() {
        // 2-bit codes: 0 is the inner and 1 the outer positive level (DQLN 116 and 365)
        G726Codec codec = new G726Codec(16000, true);
        assertEquals(12, codec.getSampleCount(3));
        short[] lin = new short[12];
        assertEquals(12, codec.decode(lin, new byte[] {0x15, 0x55, 0x5A}, 3, 0));
        assertArrayEquals(new short[] {12, 60, 68, 80, 100, 120, 144, 192, 264, 356, -300, -700}, lin);
    }

    @Test
    public void otherRatesDecodeNothing() {
        for (int rate : new int[] {0, 24000}) {
            G726Codec codec = new G726Codec(rate, true);
            assertEquals(0, codec.getSampleCount(10));
            assertEquals(0, codec.decode(new short[0], new byte[10], 10, 0));
        }
    }
}
