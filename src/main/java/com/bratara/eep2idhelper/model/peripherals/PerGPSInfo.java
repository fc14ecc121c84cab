package com.bratara.eep2idhelper.model.peripherals;

import com.bratara.eep2idhelper.ByteUtilPlus;

/**
 * GPS record of peripheral order 0x0A03: FIX(1) SPEED(2) ALT(2) HEAD(2) LAT(4) LNG(4), big-endian,
 * latitude/longitude in 1e-6 degree. FIX 0xFF = no fix, SPEED 0xFFFF = no speed, LAT/LNG 1 = none.
 */
public class PerGPSInfo {
    private byte FIX;
    private int SPEED;
    private int ALT;
    private int HEAD;
    private int LAT;
    private int LNG;

    public PerGPSInfo(byte[] payload) {
        FIX = payload[0];
        SPEED = ByteUtilPlus.getShort2Int(payload, 1);
        ALT = ByteUtilPlus.getShort2Int(payload, 3);
        HEAD = ByteUtilPlus.getShort2Int(payload, 5);
        LAT = ByteUtilPlus.getInt(payload, 7);
        LNG = ByteUtilPlus.getInt(payload, 11);
    }

    public byte getFIX() {
        return FIX;
    }

    public int getSPEED() {
        return SPEED;
    }

    public int getALT() {
        return ALT;
    }

    public int getHEAD() {
        return HEAD;
    }

    public int getLAT() {
        return LAT;
    }

    public int getLNG() {
        return LNG;
    }

    public String toLatLngString() {
        return LAT / 1000000.0 + "," + LNG / 1000000.0;
    }

    @Override
    public String toString() {
        return "PerGPSInfo{FIX=" + ByteUtilPlus.getInt(FIX) + ", SPEED=" + SPEED + ", ALT=" + ALT + ", HEAD=" + HEAD
                + ", LAT=" + LAT + ", LNG=" + LNG + "}";
    }
}
