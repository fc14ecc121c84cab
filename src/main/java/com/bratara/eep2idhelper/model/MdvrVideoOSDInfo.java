/*
 * Holds the four byte arrays of an OSD record and converts them between a string form and a
 * 16-byte image. The string constructor slices 4 bytes at each of offsets 0, 4, 8 and 12, and
 * toBytes writes the arrays back at those same offsets.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

public class MdvrVideoOSDInfo {

    /**
     * These arrays are public as well as behind accessors; the no-arg constructor leaves all four
     * null.
     */
    public byte[] ROMOption;
    public byte[] PCOption;
    public byte[] OSDoverLay;
    private byte[] res;

    public  MdvrVideoOSDInfo() {
    }

    public MdvrVideoOSDInfo(String vlmv) {

        byte[] binary = ByteUtilPlus.toByteArray(vlmv);

        setROMOption(ByteUtilPlus.subBytes(binary,0,4));
        setPCOption(ByteUtilPlus.subBytes(binary,4,4));
        setOSDoverLay(ByteUtilPlus.subBytes(binary,8,4));
        setRes(ByteUtilPlus.subBytes(binary,12,4));

    }

    /**
     * The arrays are copied as given, so each should keep the 4-byte length the string constructor
     * slices.
     */
    public byte[] toBytes() {
        byte[] binary = new byte[16];

        ByteUtilPlus.upbyte(binary,0,getROMOption());
        ByteUtilPlus.upbyte(binary,4,getPCOption());
        ByteUtilPlus.upbyte(binary,8,getOSDoverLay());
        ByteUtilPlus.upbyte(binary,12,getRes());

        return binary;
    }

    public byte[] getROMOption() {
        return ROMOption;
    }

    public void setROMOption(byte[] ROMOption) {
        this.ROMOption = ROMOption;
    }

    public byte[] getPCOption() {
        return PCOption;
    }

    public void setPCOption(byte[] PCOption) {
        this.PCOption = PCOption;
    }

    public byte[] getOSDoverLay() {
        return OSDoverLay;
    }

    public void setOSDoverLay(byte[] OSDoverLay) {
        this.OSDoverLay = OSDoverLay;
    }

    public byte[] getRes() {
        return res;
    }

    public void setRes(byte[] res) {
        this.res = res;
    }
}
