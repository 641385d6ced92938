/*
 * Checks G.711 u-law decode and encode against known code and sample pairs, then round-trips all
 * 256 codes. The round trip uses input offsets 1 and 2 to check that the offset argument is
 * applied.
 */
package com.ixlavex.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class G711UCodecTest {

    @Test
    public void matchesTableValues() {
        G711UCodec codec = new G711UCodec();

        // 0xFF and 0x7F are +0 and -0; 0x80 and 0x00 the extremes (8031 in 14 bits, times 4)
        short[] lin = new short[5];
        // 0xCE decodes to 988, so encoding 1000 below gives the same code: the step there is wider
        // than 12.
        codec.decode(lin, new byte[] {(byte) 0xFF, 0x7F, (byte) 0x80, 0x00, (byte) 0xCE}, 5, 0);
        assertArrayEquals(new short[] {0, 0, 32124, -32124, 988}, lin);

        byte[] codes = new byte[5];
        // -1 is rounded to the code for minus zero, 0x7F.
        codec.encode(new short[] {0, -1, 32767, -32768, 1000}, 5, codes, 0);
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x7F, (byte) 0x80, 0x00, (byte) 0xCE}, codes);
    }

    @Test
    public void everyCodeSurvivesDecodeAndEncode() {
        G711UCodec codec = new G711UCodec();
        // The extra leading byte puts code c at index c + 1, matching the input offset of 1 below.
        byte[] codes = new byte[257];
        for (int c = 0; c < 256; c++)
            codes[c + 1] = (byte) c;

        short[] lin = new short[256];
        assertEquals(256, codec.decode(lin, codes, 256, 1));
        byte[] again = new byte[258];
        assertEquals(256, codec.encode(lin, 256, again, 2));

        for (int c = 0; c < 256; c++) {
            // -0 comes back as +0
            int expected = c == 0x7F ? 0xFF : c;
            assertEquals("code " + c, expected, again[c + 2] & 0xFF);
        }
    }
}
