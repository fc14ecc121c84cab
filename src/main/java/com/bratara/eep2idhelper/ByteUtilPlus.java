/*
 * Stateless static helpers for building and reading binary frames: joining, slicing and
 * overwriting byte arrays, packing and unpacking integers, floats and bits, and converting text
 * through fixed charsets and hex. Many methods are aliases that delegate to a few core routines
 * (subBytes, getShort2Int, getBigInt, get2len, get4Bytes, zeroEnd, utf16), so changing a core
 * routine changes every alias that calls it. Values are truncated to the field width when written,
 * and array reads go through Arrays.copyOfRange or direct indexing, with the bounds behaviour that
 * follows from each.
 */
package com.bratara.eep2idhelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers shared by the EEP records, the MCU/peripheral/JSALT frames and the device library.
 * Every multi-byte integer is big-endian; bit indexes are 0-based; subBytes/subByte take a length.
 */
public class ByteUtilPlus {

    /**
     * A null side counts as empty. The result is always a new array, so {1,2} + null gives a copy
     * of {1,2}.
     */
    public static byte[] bytesAdd(byte[] a, byte[] b) {
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static byte[] bytesAdd(byte[] a, byte b) {
        return bytesAdd(a, new byte[]{b});
    }

    /**
     * Null arguments are skipped; with no arguments the result is an empty array.
     */
    public static byte[] bytesContact(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) {
            if (a != null) out.write(a, 0, a.length);
        }
        return out.toByteArray();
    }

    /**
     * Each int keeps only its low 8 bits: (0x12, 0x1AB) gives {0x12, 0xAB}.
     */
    public static byte[] intsContact(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    /** Writes src into dst at off (in place) and returns dst. */
    public static byte[] upbyte(byte[] dst, int off, byte[] src) {
        // dst itself is modified, not a copy; System.arraycopy throws if src does not fit at off.
        System.arraycopy(src, 0, dst, off, src.length);
        return dst;
    }

    public static byte[] upbyte(byte[] dst, int off, byte b) {
        dst[off] = b;
        return dst;
    }

    /**
     * Same as upbyte, but the offset comes after src in the argument list.
     */
    public static byte[] replaceBytes(byte[] dst, byte[] src, int off) {
        return upbyte(dst, off, src);
    }

    /**
     * The third argument is a length, not an end index. Arrays.copyOfRange pads past the end with
     * zeros, so ({1,2,3}, 2, 3) gives {3,0,0}; a start beyond the length throws.
     */
    public static byte[] subBytes(byte[] src, int start, int len) {
        return Arrays.copyOfRange(src, start, start + len);
    }

    public static byte[] subBytes(byte[] src, int start) {
        return Arrays.copyOfRange(src, start, src.length);
    }

    public static byte[] subByte(byte[] src, int start, int len) {
        return subBytes(src, start, len);
    }

    public static byte[] subByte(byte[] src, int start) {
        return subBytes(src, start);
    }

    /**
     * Reverses the order into a new array, so {1,2,3} gives {3,2,1}, and applying it twice returns
     * the input.
     */
    public static byte[] toBigEnd(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    /**
     * Returns the index of the first byte of the first matching pair. Arrays shorter than 2 bytes
     * give -1.
     */
    public static int bytesIndexOf(byte[] src, byte b1, byte b2) {
        for (int i = 0; i + 1 < src.length; i++) {
            if (src[i] == b1 && src[i + 1] == b2) return i;
        }
        return -1;
    }

    public static byte getByte(int v) {
        return (byte) v;
    }

    public static byte getByte(boolean v) {
        return (byte) (v ? 1 : 0);
    }

    public static byte Boolean2Byte(boolean v) {
        return getByte(v);
    }

    public static boolean getBoolean(byte b) {
        return b != 0;
    }

    public static boolean getBooleanFromBytes(byte[] b) {
        return b != null && b.length > 0 && b[0] != 0;
    }

    /**
     * Bit 0 is the least significant bit. The byte is sign-extended before shifting, so bits 8 and
     * up of a negative byte read as 1.
     */
    public static boolean getBooleanFromBit(byte b, int bit) {
        return ((b >> bit) & 1) == 1;
    }

    public static boolean getBooleanFromBit(int b, int bit) {
        return ((b >> bit) & 1) == 1;
    }

    /**
     * Sets or clears one bit: (0x01, 3, true) gives 0x09, and (0x09, 0, false) gives 0x08.
     */
    public static byte upbit(byte b, int bit, boolean v) {
        return (byte) (v ? (b | (1 << bit)) : (b & ~(1 << bit)));
    }

    /**
     * Unsigned 0..255: (byte) 0xFF gives 255.
     */
    public static int getInt(byte b) {
        return b & 0xFF;
    }

    /** Big-endian value of all bytes of b (1..4 bytes); an absent record (null) counts as 0. */
    public static int getInt(byte[] b) {
        if (b == null) return 0;
        int v = 0;
        // Only the last four bytes survive the shifts; an empty array gives 0. {0x01, 0x02} gives
        // 0x0102 = 258.
        for (byte x : b) v = (v << 8) | (x & 0xFF);
        return v;
    }

    /**
     * Always reads four bytes from off; when fewer remain, subBytes pads with zeros, so {0x12} at
     * 0 gives 0x12000000.
     */
    public static int getInt(byte[] b, int off) {
        return getBigInt(subBytes(b, off, 4));
    }

    /**
     * Signed result: FF FF FF FF gives -1. Needs at least 4 bytes.
     */
    public static int getBigInt(byte[] b) {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static long get4Long(byte[] b, int off) {
        // The mask removes sign extension, so FF FF FF FF gives 4294967295 instead of -1.
        return getInt(b, off) & 0xFFFFFFFFL;
    }

    public static long getLongBy4Bytes(byte[] b) {
        return get4Long(b, 0);
    }

    public static long getLong(byte[] b) {
        long v = 0;
        // Reads exactly the first 8 bytes; a shorter array throws.
        for (int i = 0; i < 8; i++) v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    public static int getShort2Int(byte[] b, int off) {
        // Unsigned 0..65535: 80 00 gives 32768, which the short-returning variants turn into
        // -32768.
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    public static int getShortBig2Int(byte[] b, int off) {
        return getShort2Int(b, off);
    }

    public static int getShortBigEnd(byte[] b) {
        return getShort2Int(b, 0);
    }

    public static short getShort(byte[] b) {
        return (short) getShort2Int(b, 0);
    }

    public static short getShortBig(byte[] b) {
        return (short) getShort2Int(b, 0);
    }

    public static short getShortBig(byte[] b, int off) {
        return (short) getShort2Int(b, off);
    }

    public static float getFloat(byte[] b, int off) {
        // Reinterprets the four big-endian bytes as IEEE 754 float bits, the reverse of
        // getBytes(float).
        return Float.intBitsToFloat(getInt(b, off));
    }

    public static byte[] get00Bytes(int n) {
        return new byte[n];
    }

    public static byte[] getBytes(int n, int fill) {
        byte[] r = new byte[n];
        // The fill value is truncated to a byte, so 0x1FF fills with 0xFF.
        Arrays.fill(r, (byte) fill);
        return r;
    }

    public static long[] getlongs(int n, long init) {
        long[] r = new long[n];
        Arrays.fill(r, init);
        return r;
    }

    public static byte[] get1Bytes(int v) {
        return new byte[]{(byte) v};
    }

    public static byte[] get1Bytes(byte v) {
        return new byte[]{v};
    }

    public static byte[] get1Bytes(boolean v) {
        return new byte[]{getByte(v)};
    }

    public static byte[] get2len(int v) {
        // Only the low 16 bits are kept: 0x12345 gives {0x23, 0x45}.
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    public static byte[] get2lenBigEnd(int v) {
        return get2len(v);
    }

    public static byte[] getBytesbyInt(int v) {
        return get2len(v);
    }

    public static byte[] getBytes(short v) {
        // A short is sign-extended to int first, but only the low 16 bits are written, so -1 gives
        // {FF, FF}.
        return get2len(v);
    }

    public static byte[] getBytesBig(short v) {
        return get2len(v);
    }

    public static byte[] get4Bytes(long v) {
        // Writes the low 32 bits; higher bits of the long are dropped.
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static byte[] get4Bytes(int v) {
        return get4Bytes((long) v);
    }

    /** 4-byte flag slot: the flag in the first byte, as MdvrVideoDiskInfo reads it back. */
    public static byte[] get4Bytes(boolean v) {
        return new byte[]{getByte(v), 0, 0, 0};
    }

    public static byte[] getBytes(int v) {
        return get4Bytes(v);
    }

    public static byte[] getBigByte(long v) {
        return get4Bytes(v);
    }

    public static byte[] getBytes(long v) {
        byte[] r = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // Fills from the last index backwards, so the least significant byte ends up at index
            // 7.
            r[i] = (byte) v;
            v >>= 8;
        }
        return r;
    }

    public static byte[] getBytes(float v) {
        return get4Bytes(Float.floatToIntBits(v));
    }

    public static byte[] getBytes(boolean v) {
        return get1Bytes(v);
    }

    public static byte[] getBytes(String s) {
        // ISO-8859-1 gives one byte per char; characters it cannot map are replaced by
        // String.getBytes.
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Fixed-width text field: padded with 0x00 or cut to len. */
    public static byte[] getBytes(String s, int len) {
        // A null string gives len zero bytes; "AB" with len 4 gives 41 42 00 00.
        return Arrays.copyOf(s == null ? new byte[0] : getBytes(s), len);
    }

    public static byte[] getBytesUTf8(String s, int len) {
        // Cutting at len can split a multi-byte UTF-8 character.
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), len);
    }

    public static byte[] StringToByteByGBK(String s) {
        // Charset.forName throws if the runtime has no GBK charset.
        return s.getBytes(Charset.forName("GBK"));
    }

    private static int zeroEnd(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return n;
    }

    public static String getString(byte[] b) {
        // Stops at the first zero byte, so the padding from getBytes(s, len) is dropped on
        // read-back.
        return new String(b, 0, zeroEnd(b), StandardCharsets.ISO_8859_1);
    }

    public static String getStringUtf8(byte[] b) {
        return new String(b, 0, zeroEnd(b), StandardCharsets.UTF_8);
    }

    /** v as zero-padded decimal text of len digits. */
    public static String getString(int v, int len) {
        // Longer numbers are not cut: (7, 3) gives "007", while (12345, 3) gives "12345".
        return String.format("%0" + len + "d", v);
    }

    public static byte[] UnicodeString2BigBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_16BE);
    }

    private static String utf16(byte[] b, boolean big) {
        StringBuilder sb = new StringBuilder();
        // Reads two bytes per char; an odd trailing byte is ignored, and a zero char ends the
        // text.
        for (int i = 0; i + 1 < b.length; i += 2) {
            int hi = big ? b[i] : b[i + 1];
            int lo = big ? b[i + 1] : b[i];
            char c = (char) (((hi & 0xFF) << 8) | (lo & 0xFF));
            if (c == 0) break;
            sb.append(c);
        }
        return sb.toString();
    }

    public static String BigbyteArray2UnicodeString(byte[] b) {
        return utf16(b, true);
    }

    public static String byteArray2UnicodeString(byte[] b) {
        return utf16(b, false);
    }

    public static String getHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // Gives two lowercase digits per byte, with no separator.
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    public static String bytesToHexString(byte[] b) {
        return getHexString(b);
    }

    public static byte[] toByteArray(String hex) {
        // An odd final character is ignored; a non-hex pair throws NumberFormatException. "ff"
        // gives the byte -1.
        byte[] r = new byte[hex.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    public static String eepidToHex(int id) {
        // Uppercase, at least four digits: 0x1A gives "001A".
        return String.format("%04X", id);
    }

    /** 15-digit pseudo IMEI: the 48-bit MAC as a zero-padded decimal number. */
    public static String macTo15IMEI(String mac) {
        // Characters other than hex digits are removed before parsing, so "0A-0B" gives 0x0A0B =
        // 2571, written as "000000000002571". The largest 48-bit value, 281474976710655, still
        // fits in 15 digits.
        return String.format("%015d", Long.parseLong(mac.replaceAll("[^0-9A-Fa-f]", ""), 16));
    }
}
