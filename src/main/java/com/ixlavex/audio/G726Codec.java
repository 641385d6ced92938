package com.ixlavex.audio;

/**
 * ITU-T G.726 ADPCM decoder for 16 kbit/s (2-bit codes) and 32 kbit/s (4-bit codes) at 8 kHz,
 * giving 16-bit linear PCM. Any other bit rate decodes to nothing. The step names in the comments
 * are the block names of the standard. State carries over from one decode call to the next.
 */
public class G726Codec implements Decoder {

    // Indexed by code magnitude: log of the reconstructed difference (DQLN), scale factor
    // multiplier (W, in 1/16) and speed control value (F)
    private static final int[] dqln32 = {-2048, 4, 135, 213, 273, 323, 373, 425};
    private static final int[] w32 = {-12, 18, 41, 64, 112, 198, 355, 1122};
    private static final int[] f32 = {0, 0, 0, 1, 1, 1, 3, 7};
    private static final int[] dqln16 = {116, 365};
    private static final int[] w16 = {-22, 439};
    private static final int[] f16 = {0, 7};

    private final int bits;
    private final boolean packingLeft;
    private int[] dqlnTable;
    private int[] wTable;
    private int[] fTable;

    // Predictor coefficients, and past differences and signals in the standard's float format
    private int[] a = new int[2];
    private int[] b = new int[6];
    private int[] dq = {32, 32, 32, 32, 32, 32};
    private int[] sr = {32, 32};
    private int pk1 = 0;
    private int pk2 = 0;

    // Scale factors (fast, slow), speed control and tone state
    private int yu = 544;
    private int yl = 34816;
    private int dms = 0;
    private int dml = 0;
    private int ap = 0;
    private boolean td = false;

    /**
     * packingLeft puts the first code of each byte in its most significant bits; otherwise the
     * first code sits in the least significant bits.
     */
    public G726Codec(int bitrate, boolean packingLeft) {
        this.packingLeft = packingLeft;
        if (bitrate == 16000) {
            bits = 2;
            dqlnTable = dqln16;
            wTable = w16;
            fTable = f16;
        } else if (bitrate == 32000) {
            bits = 4;
            dqlnTable = dqln32;
            wTable = w32;
            fTable = f32;
        } else {
            bits = 0;
        }
    }

    @Override
    public int getSampleCount(int frames) {
        return bits == 0 ? 0 : frames * 8 / bits;
    }

    @Override
    public int decode(byte[] encoded, byte[] buffer, int offset, int size) {
        // Byte output is not supported
        return -1;
    }

    /**
     * Decodes count bytes from encoded[offset] into lin from index 0, and returns the number of
     * samples.
     */
    @Override
    public int decode(short[] lin, byte[] encoded, int count, int offset) {
        if (bits == 0)
            return 0;

        int mask = (1 << bits) - 1;
        int n = 0;
        for (int i = 0; i < count; i++) {
            int v = encoded[offset + i];
            for (int k = 0; k < 8; k += bits) {
                int shift = packingLeft ? 8 - bits - k : k;
                lin[n++] = (short) (decodeCode((v >> shift) & mask) << 2);
            }
        }

        return n;
    }

    /**
     * Decodes one code and returns the reconstructed signal (14-bit range).
     */
    private int decodeCode(int code) {
        // Signal estimate (FMULT, ACCUM)
        int sezi = 0;
        for (int n = 0; n < 6; n++)
            sezi += fmult(b[n], dq[n]);
        int sez = sezi >> 1;
        int se = (sezi + fmult(a[0], sr[0]) + fmult(a[1], sr[1])) >> 1;

        // Scale factor (LIMA, MIX)
        int al = ap >= 256 ? 64 : ap >> 2;
        int dif = yu - (yl >> 6);
        int prod = (Math.abs(dif) * al) >> 6;
        int y = (yl >> 6) + (dif < 0 ? -prod : prod);

        // Reconstructed difference, sign and magnitude (RECONST, ADDA, ANTILOG)
        int signBit = 1 << (bits - 1);
        boolean dqs = (code & signBit) != 0;
        int mag = dqs ? ~code & (signBit - 1) : code;
        int dql = dqlnTable[mag] + (y >> 2);
        int dqMag = dql < 0 ? 0 : ((128 + (dql & 127)) << 7) >> (14 - ((dql >> 7) & 15));
        int dqv = dqs ? -dqMag : dqMag;

        // Reconstructed signal and the sign of the partial estimate (ADDB, ADDC)
        int srv = se + dqv;
        int dqsez = dqv + sez;
        int pk0 = dqsez < 0 ? 1 : 0;
        boolean sigpk = dqsez == 0;

        // Transition detection against the slow scale factor (TRANS)
        int ylint = yl >> 15;
        int thr = ylint > 9 ? 31 << 10 : (32 + ((yl >> 10) & 31)) << ylint;
        boolean tr = td && dqMag > (thr + (thr >> 1)) >> 1;

        // Scale factor adaptation (FUNCTW, FILTD, LIMB, FILTE)
        yu = clamp(y + (((wTable[mag] << 5) - y) >> 5), 544, 5120);
        yl = yl + yu + ((-yl) >> 6);

        // Predictor adaptation (UPA2, LIMC, UPA1, LIMD, UPB, TONE, TRIGB)
        boolean tdp = false;
        if (tr) {
            a[0] = a[1] = 0;
            for (int n = 0; n < 6; n++)
                b[n] = 0;
        } else {
            int pks1 = pk0 ^ pk1;
            int fa1 = 4 * clamp(a[0], -8191, 8191);
            int uga2 = sigpk ? 0 : (((pk0 ^ pk2) != 0 ? -16384 : 16384) + (pks1 != 0 ? fa1 : -fa1)) >> 7;
            int a2p = clamp(a[1] + uga2 - (a[1] >> 7), -12288, 12288);
            int uga1 = sigpk ? 0 : (pks1 != 0 ? -192 : 192);
            int a1ul = 15360 - a2p;
            a[0] = clamp(a[0] + uga1 - (a[0] >> 8), -a1ul, a1ul);
            a[1] = a2p;

            for (int n = 0; n < 6; n++) {
                int ugb = dqMag == 0 ? 0 : (dqs != ((dq[n] & 1024) != 0) ? -128 : 128);
                b[n] += ugb - (b[n] >> 8);
            }
            tdp = a2p < -11776;
        }

        // History (DELAY, FLOATA, FLOATB)
        for (int n = 5; n > 0; n--)
            dq[n] = dq[n - 1];
        dq[0] = toFloat(dqs, dqMag);
        sr[1] = sr[0];
        sr[0] = toFloat(srv < 0, Math.abs(srv));
        pk2 = pk1;
        pk1 = pk0;

        // Speed control (FUNCTF, FILTA, FILTB, SUBTC, FILTC, TRIGA)
        int fi = fTable[mag];
        dms += ((fi << 9) - dms) >> 5;
        dml += ((fi << 11) - dml) >> 7;
        if (tr) {
            ap = 256;
        } else {
            boolean stationary = y >= 1536 && Math.abs((dms << 2) - dml) < (dml >> 3) && !tdp;
            ap += ((stationary ? 0 : 512) - ap) >> 4;
        }
        td = tdp;

        return srv;
    }

    /**
     * Multiplies a predictor coefficient by a value in float format (sign bit 10, 4-bit exponent,
     * 6-bit mantissa).
     */
    private static int fmult(int an, int fl) {
        int anMag = an >= 0 ? an >> 2 : -(an >> 2) & 8191;
        int anExp = bitLength(anMag);
        int anMant = anMag == 0 ? 32 : (anMag << 6) >> anExp;
        int wExp = anExp + ((fl >> 6) & 15);
        int wMant = (anMant * (fl & 63) + 48) >> 4;
        int wMag = wExp >= 19 ? (wMant << (wExp - 19)) & 32767 : wMant >> (19 - wExp);
        return (an < 0) != ((fl & 1024) != 0) ? -wMag : wMag;
    }

    private static int toFloat(boolean negative, int mag) {
        int exp = bitLength(mag);
        int mant = mag == 0 ? 32 : (mag << 6) >> exp;
        return (negative ? 1024 : 0) + (exp << 6) + mant;
    }

    private static int bitLength(int v) {
        return 32 - Integer.numberOfLeadingZeros(v);
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
