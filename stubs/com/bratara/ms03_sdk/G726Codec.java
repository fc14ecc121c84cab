/*
 * Encodes by reading each little-endian 16-bit sample, shifting it down by two bits, subtracting a
 * prediction built from six past differences and two past signals, and quantizing the difference
 * against an adaptive step size into a 4-bit code. Two codes are packed per byte, and a trailing
 * odd byte of input is dropped. Decoding runs the same State steps from the code alone, shifts the
 * result up by two and clamps it to 16 bits, so each input byte yields four output bytes. After
 * every code, finish and update adapt the step size, predictor coefficients and history in the
 * same way for both directions. This is why a decoder only tracks an encoder that saw the same
 * codes from the same starting state, which init restores for both.
 */
package com.bratara.ms03_sdk;

/**
 * Stand-in for the maker's SDK codec (a native library on the device): a plain Java G.726
 * 32 kbit/s ADPCM codec (ITU-T G.726, 4 bits per sample, 8 kHz). encode takes 16-bit
 * little-endian PCM and gives one byte per two samples (first sample in the low nibble); decode
 * does the reverse. Encoder and decoder keep separate state, so one object serves both directions
 * of a talk session. Only the members SpeakerUtil calls.
 */
public class G726Codec {

    private static final int[] POWER2 = {1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400,
            0x800, 0x1000, 0x2000, 0x4000};
    /** quantizer decision levels (log domain) */
    private static final int[] QTAB = {-124, 80, 178, 246, 300, 349, 400};
    /** reconstruction levels (log domain) per code word */
    private static final int[] DQLN = {-2048, 4, 135, 213, 273, 323, 373, 425, 425, 373, 323, 273,
            213, 135, 4, -2048};
    /** scale factor multipliers */
    private static final int[] WI = {-12, 18, 41, 64, 112, 198, 355, 1122, 1122, 355, 198, 112, 64,
            41, 18, -12};
    /** adaptation speed control */
    private static final int[] FI = {0, 0, 0, 0x200, 0x200, 0x200, 0x600, 0xE00, 0xE00, 0x600,
            0x200, 0x200, 0x200, 0, 0, 0};

    private State encState = new State();
    private State decState = new State();

    public int init() {
        encState = new State();
        decState = new State();
        return 0;
    }

    public byte[] encode(byte[] pcm16) {
        int samples = pcm16.length / 2;
        byte[] out = new byte[(samples + 1) / 2];
        for (int i = 0; i < samples; i++) {
            int sl = (short) ((pcm16[2 * i] & 0xFF) | (pcm16[2 * i + 1] << 8));
            int code = encState.encode(sl);
            out[i >> 1] |= (byte) ((i & 1) == 0 ? code : code << 4);
        }
        return out;
    }

    public byte[] decode(byte[] g726) {
        byte[] out = new byte[g726.length * 4];
        for (int i = 0; i < g726.length * 2; i++) {
            int code = (i & 1) == 0 ? g726[i >> 1] & 0x0F : (g726[i >> 1] >> 4) & 0x0F;
            int s = decState.decode(code);
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return out;
    }

    private static int quan(int val, int[] table) {
        int i = 0;
        while (i < table.length && val >= table[i]) {
            i++;
        }
        return i;
    }

    /** multiplies a predictor coefficient by a value in the 4-bit exponent, 6-bit mantissa form */
    private static int fmult(int an, int srn) {
        int anmag = an > 0 ? an : ((-an) & 0x1FFF);
        int anexp = quan(anmag, POWER2) - 6;
        int anmant = anmag == 0 ? 32 : (anexp >= 0 ? anmag >> anexp : anmag << -anexp);
        int wanexp = anexp + ((srn >> 6) & 0xF) - 13;
        int wanmant = (anmant * (srn & 0x3F) + 0x30) >> 4;
        int retval = wanexp >= 0 ? ((wanmant << wanexp) & 0x7FFF) : (wanmant >> -wanexp);
        return (an ^ srn) < 0 ? -retval : retval;
    }

    /** value to the 4-bit exponent, 6-bit mantissa form (negative values below 0) */
    private static int toFloat(int value) {
        if (value == 0) {
            return 0x20;
        }
        int mag = Math.min(Math.abs(value), 0x7FFF);
        int exp = quan(mag, POWER2);
        int f = (exp << 6) + ((mag << 6) >> exp);
        return value > 0 ? f : f - 0x400;
    }

    private static class State {
        int yl = 34816;
        int yu = 544;
        int dms, dml, ap;
        int[] a = new int[2];
        int[] b = new int[6];
        int[] pk = new int[2];
        int[] dq = {32, 32, 32, 32, 32, 32};
        int[] sr = {32, 32};
        int td;

        int predictorZero() {
            int sum = 0;
            for (int i = 0; i < 6; i++) {
                sum += fmult(b[i] >> 2, dq[i]);
            }
            return sum;
        }

        int predictorPole() {
            return fmult(a[1] >> 2, sr[1]) + fmult(a[0] >> 2, sr[0]);
        }

        int stepSize() {
            if (ap >= 256) {
                return yu;
            }
            int y = yl >> 6;
            int dif = yu - y;
            int al = ap >> 2;
            if (dif > 0) {
                y += (dif * al) >> 6;
            } else if (dif < 0) {
                y += (dif * al + 0x3F) >> 6;
            }
            return y;
        }

        static int quantize(int d, int y) {
            int dqm = Math.abs(d);
            int exp = quan(dqm >> 1, POWER2);
            int mant = ((dqm << 7) >> exp) & 0x7F;
            int dl = (exp << 7) + mant;
            int dln = dl - (y >> 2);
            int i = quan(dln, QTAB);
            if (d < 0) {
                return 15 - i;
            } else if (i == 0) {
                return 15;
            }
            return i;
        }

        static int reconstruct(boolean negative, int dqln, int y) {
            int dql = dqln + (y >> 2);
            if (dql < 0) {
                return negative ? -0x8000 : 0;
            }
            int dex = (dql >> 7) & 15;
            int dqt = 128 + (dql & 127);
            int dqv = (dqt << 7) >> (14 - dex);
            return negative ? dqv - 0x8000 : dqv;
        }

        int encode(int sl) {
            sl >>= 2;
            int sezi = predictorZero();
            int sez = sezi >> 1;
            int se = (sezi + predictorPole()) >> 1;
            int d = sl - se;
            int y = stepSize();
            int i = quantize(d, y);
            finish(i, y, se, sez);
            return i;
        }

        int decode(int i) {
            int sezi = predictorZero();
            int sez = sezi >> 1;
            int se = (sezi + predictorPole()) >> 1;
            int y = stepSize();
            int srv = finish(i, y, se, sez);
            return Math.max(-32768, Math.min(32767, srv << 2));
        }

        /** reconstructs the signal for code word i and adapts the state; gives the signal */
        private int finish(int i, int y, int se, int sez) {
            int dqv = reconstruct((i & 8) != 0, DQLN[i], y);
            int srv = dqv < 0 ? se - (dqv & 0x3FFF) : se + dqv;
            int dqsez = srv + sez - se;
            update(y, WI[i] << 5, FI[i], dqv, srv, dqsez);
            return srv;
        }

        private void update(int y, int wi, int fi, int dqv, int srv, int dqsez) {
            int pk0 = dqsez < 0 ? 1 : 0;
            int mag = dqv & 0x7FFF;
            // transition detector
            int ylint = yl >> 15;
            int ylfrac = (yl >> 10) & 0x1F;
            int thr1 = (32 + ylfrac) << ylint;
            int thr2 = ylint > 9 ? 31 << 10 : thr1;
            int dqthr = (thr2 + (thr2 >> 1)) >> 1;
            boolean tr = td != 0 && mag > dqthr;
            // scale factor adaptation
            yu = y + ((wi - y) >> 5);
            if (yu < 544) {
                yu = 544;
            } else if (yu > 5120) {
                yu = 5120;
            }
            yl += yu + ((-yl) >> 6);
            // predictor coefficients
            int a2p = 0;
            if (tr) {
                a[0] = 0;
                a[1] = 0;
                for (int k = 0; k < 6; k++) {
                    b[k] = 0;
                }
            } else {
                int pks1 = pk0 ^ pk[0];
                a2p = a[1] - (a[1] >> 7);
                if (dqsez != 0) {
                    int fa1 = pks1 != 0 ? a[0] : -a[0];
                    if (fa1 < -8191) {
                        a2p -= 0x100;
                    } else if (fa1 > 8191) {
                        a2p += 0xFF;
                    } else {
                        a2p += fa1 >> 5;
                    }
                    if ((pk0 ^ pk[1]) != 0) {
                        if (a2p <= -12160) {
                            a2p = -12288;
                        } else if (a2p >= 12416) {
                            a2p = 12288;
                        } else {
                            a2p -= 0x80;
                        }
                    } else if (a2p <= -12416) {
                        a2p = -12288;
                    } else if (a2p >= 12160) {
                        a2p = 12288;
                    } else {
                        a2p += 0x80;
                    }
                }
                a[1] = a2p;
                a[0] -= a[0] >> 8;
                if (dqsez != 0) {
                    a[0] += pks1 == 0 ? 192 : -192;
                }
                int a1ul = 15360 - a2p;
                if (a[0] < -a1ul) {
                    a[0] = -a1ul;
                } else if (a[0] > a1ul) {
                    a[0] = a1ul;
                }
                for (int k = 0; k < 6; k++) {
                    b[k] -= b[k] >> 8;
                    if (mag != 0) {
                        b[k] += (dqv ^ dq[k]) >= 0 ? 128 : -128;
                    }
                }
            }
            for (int k = 5; k > 0; k--) {
                dq[k] = dq[k - 1];
            }
            dq[0] = mag == 0 ? (dqv >= 0 ? 0x20 : -992) : toFloat(dqv >= 0 ? mag : -mag);
            sr[1] = sr[0];
            sr[0] = srv <= -32768 ? -992 : toFloat(srv);
            pk[1] = pk[0];
            pk[0] = pk0;
            // tone detector
            td = !tr && a2p < -11776 ? 1 : 0;
            // adaptation speed control
            dms += (fi - dms) >> 5;
            dml += ((fi << 2) - dml) >> 7;
            if (tr) {
                ap = 256;
            } else if (y < 1536 || td == 1 || Math.abs((dms << 2) - dml) >= (dml >> 3)) {
                ap += (0x200 - ap) >> 4;
            } else {
                ap += (-ap) >> 4;
            }
        }
    }
}
