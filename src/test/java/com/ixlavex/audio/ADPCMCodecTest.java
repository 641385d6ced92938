package com.ixlavex.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ADPCMCodecTest {

    @Test
    public void decodesImaSteps() {
        // Code 7 from reset: 7/8 + 7 + 7/2 + 7/4 of step 7 is 11, then the index moves up 8
        // (step 16: 30 more, step 34: 63 more). Held at code 7 the index stops at 88 and the
        // value at 32767.
        ADPCMCodec codec = new ADPCMCodec();
        byte[] sevens = new byte[12];
        java.util.Arrays.fill(sevens, (byte) 0x77);
        short[] lin = new short[24];
        assertEquals(24, codec.decode(lin, sevens, 12, 0));
        assertEquals(11, lin[0]);
        assertEquals(41, lin[1]);
        assertEquals(104, lin[2]);
        assertEquals(32767, lin[23]);

        // Byte output takes a sample count and writes big-endian unless told otherwise
        byte[] pcm = new byte[4];
        ADPCMCodec big = new ADPCMCodec();
        assertEquals(2, big.decode(pcm, new byte[] {0, (byte) 0x7F}, 2, 1));
        assertArrayEquals(new byte[] {0, 11, (byte) 0xFF, (byte) 0xED}, pcm);
        ADPCMCodec little = new ADPCMCodec();
        little.setBigEndian(false);
        little.decode(pcm, new byte[] {(byte) 0x7F}, 2, 0);
        assertArrayEquals(new byte[] {11, 0, (byte) 0xED, (byte) 0xFF}, pcm);
    }

    @Test
    public void roundTripFollowsTheSignal() {
        short[] sine = new short[320];
        for (int i = 0; i < sine.length; i++)
            sine[i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000.0));

        ADPCMCodec codec = new ADPCMCodec();
        byte[] adpcm = new byte[160];
        assertEquals(160, codec.encode(sine, 320, adpcm, 0));
        short[] lin = new short[320];
        codec.decode(lin, adpcm, 160, 0);
        // Past the first cycle, while the step size settles, the error stays small
        for (int i = 20; i < 320; i++)
            assertTrue("sample " + i, Math.abs(lin[i] - sine[i]) < 600);

        // A fresh encoder state gives the same bytes again
        byte[] again = new byte[160];
        codec.resetEncoderState();
        codec.encode(sine, 320, again, 0);
        assertArrayEquals(adpcm, again);
    }

    @Test
    public void resetsDecoderState() {
        ADPCMCodec codec = new ADPCMCodec();
        short[] first = new short[2];
        short[] second = new short[2];
        codec.decode(first, new byte[] {0x77}, 1, 0);

        // Only the value restarts: the index stays at 16 (step 34), so code 0 gives 34 / 8
        codec.resetDecoderValprev();
        codec.decode(second, new byte[] {0x00}, 1, 0);
        assertEquals(4, second[0]);

        codec.setResetStateEveryPacket(true);
        codec.decode(second, new byte[] {0x77}, 1, 0);
        assertArrayEquals(new short[] {11, 41}, second);
    }
}
