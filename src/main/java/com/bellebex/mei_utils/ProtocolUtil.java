package com.bellebex.mei_utils;

import com.bratara.adas_dms_controller.Util.HexUtil;

import java.io.ByteArrayOutputStream;

/**
 * Builds the realtime media packets RealTimeController sends (JT/T 1078 style, big-endian):
 * frame header 30 31 63 64, V/P/X/CC 0x81, M|PT, packet number (2), SIM as 8 BCD bytes (the
 * 16-digit padded IMEI), logical channel (1), data type|split mark (1), timestamp (8, not for
 * pass-through data), last I-frame and last frame interval (2+2, video only), body length (2),
 * body. An audio packet of 160 G.726 bytes behind its 4-byte header is thus 28 + 164 = 192 bytes.
 */
public class ProtocolUtil {

    public static final byte[] FRAME_HEADER = new byte[]{0x30, 0x31, 0x63, 0x64};

    public static final int DATA_TYPE_I = 0;
    public static final int DATA_TYPE_P = 1;
    public static final int DATA_TYPE_B = 2;
    public static final int DATA_TYPE_AUDIO = 3;
    public static final int DATA_TYPE_PASS = 4;

    public static final int SPLIT_ATOM = 0;
    public static final int SPLIT_FIRST = 1;
    public static final int SPLIT_LAST = 2;
    public static final int SPLIT_MIDDLE = 3;

    /**
     * The first exp-Golomb code word at the start of a string of bits ("0" and "1"): n leading
     * zeros, a one, then n more bits. "00111000" gives "00111". A string too short for the whole
     * word gives what there is.
     */
    public static String getclumbuValue(String bits) {
        int zeros = 0;
        while (zeros < bits.length() && bits.charAt(zeros) == '0') {
            zeros++;
        }
        return bits.substring(0, Math.min(bits.length(), 2 * zeros + 1));
    }

    /**
     * Maps the slice_type code word (ue(v)) of a slice header to the packet's data type: I and SI
     * slices are I frames, B slices B frames, P and SP slices P frames.
     */
    public static int getSliceType(String code) {
        if (code.isEmpty() || code.indexOf('1') < 0) {
            return DATA_TYPE_P;
        }
        int sliceType = (int) (Long.parseLong(code, 2) - 1) % 5;
        if (sliceType == 2 || sliceType == 4) {
            return DATA_TYPE_I;
        } else if (sliceType == 1) {
            return DATA_TYPE_B;
        }
        return DATA_TYPE_P;
    }

    /**
     * type is (PT << 1) | last-slice bit, or the bare PT for pass-through data (flag -100). flag
     * is 1 for a key frame, 0 for other video (sliceType gives its data type), -101 for audio and
     * -100 for pass-through. index is the slice number inside the frame.
     */
    public static byte[] addPakget(int type, short index, String imei16, int channel, int flag, long timeMs,
                                   short secSinceI, short secSinceFrame, byte[] payload, int sliceType) {
        int pt;
        boolean last;
        int dataType;
        if (flag == -100) {
            pt = type;
            last = index == 0;
            dataType = DATA_TYPE_PASS;
        } else {
            pt = type >> 1;
            last = (type & 1) == 1;
            if (flag == 1) {
                dataType = DATA_TYPE_I;
            } else if (flag == -101) {
                dataType = DATA_TYPE_AUDIO;
            } else {
                dataType = sliceType;
            }
        }
        int split;
        if (index == 0) {
            split = last ? SPLIT_ATOM : SPLIT_FIRST;
        } else {
            split = last ? SPLIT_LAST : SPLIT_MIDDLE;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 32);
        out.write(FRAME_HEADER, 0, 4);
        out.write(0x81);
        out.write((last ? 0x80 : 0) | (pt & 0x7F));
        writeShort(out, index);
        // 16 digits fill the 8 BCD bytes; a shorter id is right-aligned behind zeros.
        byte[] sim = new byte[8];
        byte[] digits = HexUtil.hexStringToBytes(imei16.length() % 2 == 0 ? imei16 : "0" + imei16);
        int n = digits == null ? 0 : Math.min(8, digits.length);
        if (n > 0) {
            System.arraycopy(digits, digits.length - n, sim, 8 - n, n);
        }
        out.write(sim, 0, 8);
        out.write(channel);
        out.write(dataType << 4 | split);
        if (dataType != DATA_TYPE_PASS) {
            for (int i = 7; i >= 0; i--) {
                out.write((int) (timeMs >> (8 * i)));
            }
            if (dataType <= DATA_TYPE_B) {
                writeShort(out, secSinceI);
                writeShort(out, secSinceFrame);
            }
        }
        writeShort(out, payload.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
