/*
 * Computes a 16-bit CRC over a byte array, and a running 8-bit additive checksum, each over the
 * whole array.
 */
package com.bellebex.mei_utils;

import com.bratara.eep2idhelper.ByteUtilPlus;

/**
 *  * 封装CRC16算法相关的基本处理算法
 *  * Tool : CRC16 使用的方式 byte[] sourceBytes = {42,60,-18,16,3,42,24,34,9,24,7,5,12,15,25,40,33,18,22,00,62,-93, 62, -93,62, -93,62, -93,53, -105,00,00,03,53,13,10}; CRC16Tool.CRC_XModem(sourceBytes);
 *  */

public class CRC16Tool {

    // 定点CRC同步字符 返回CRC的2位码
    public static int CRC_XModem(final byte[] bytedata) {
        int crc = 0x0000ffff; // initial value
        int polynomial = 0x1021; // poly value
        for (int index = 0; index < bytedata.length; index++) {
            byte b = bytedata[index];
            for (int i = 0; i < 8; i++) {
                // Bits are taken most significant first, and when the data bit differs from crc
                // bit 15 the shifted crc is XORed with 0x1021. Bits above 15 never feed back, so
                // one mask at the end suffices, and an empty array returns 0xFFFF.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }

        crc &= 0x0000ffff;
        return crc;
    }

    //256重叠
    public static int CRC_checksum(final int crcsum, final byte[] bytedata) {
        int res = crcsum;
        for (byte b : bytedata) {
            res += ByteUtilPlus.getInt(b);
            // Masking keeps res in 0..255: seed 0x80 plus a byte worth 0x90 gives 0x110, kept as
            // 0x10. An empty array returns the seed unmasked.
            res = res & 0x000000FF;
        }
        return res;
    }

    public static long CRC_checksum(final long crcsum, final byte[] bytedata) {
        long res = crcsum;
        for (byte b : bytedata) {
            res += ByteUtilPlus.getInt(b);
            res = res & 0x00000000000000FF;
        }
        return res;
    }

}
