package com.bratara.eep2idhelper;

/**
 * CRC-16/CCITT (poly 0x1021, most significant bit first, no reflection, no final XOR) with a
 * chosen start value; the same loop as CRC16Tool.CRC_XModem.
 */
public class Crc16Ccitt {
    private static final int POLYNOMIAL = 0x1021;
    private final int initialValue;

    public Crc16Ccitt(int initialValue) {
        this.initialValue = initialValue;
    }

    public int ComputeChecksum(byte[] data) {
        int crc = initialValue & 0xFFFF;
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= POLYNOMIAL;
            }
        }
        return crc & 0xFFFF;
    }

    /** The checksum as 2 bytes, low byte first. */
    public byte[] ComputeChecksumBytes(byte[] data) {
        int crc = ComputeChecksum(data);
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }
}
