/*
 * Describes one video channel entry, with a category byte, a channel number and a name. It encodes
 * the entry as channel, category, name length, then the name bytes. The type constants list the
 * category values the code defines.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class SortVideoInfo implements Serializable {
    public static final byte TYPE_NULL = 0x00;
    public static final byte TYPE_ADAS = 0x01;
    public static final byte TYPE_DMS = 0x02;
    public static final byte TYPE_CONVENTIONAL = 0x03;

    public SortVideoInfo() {
    }

    /**
     * len follows the byte length of suBuf's encoded form, and a null suBuf throws here.
     */
    public SortVideoInfo(byte type, int CH_Num, String suBuf) {
        this.type = type;
        this.CH_Num = CH_Num;
        this.suBuf = suBuf;
        this.len = ByteUtilPlus.getBytes(suBuf).length;
    }

    /**
     * These fields are package-private, so classes in this package can change len without it being
     * recomputed from suBuf.
     */
    byte type = 0x00;     //byte 种类
    int CH_Num = 0;   // byte通道
    int len = 0;      //byte长度
    String suBuf = "";   //string 名字

    public byte[] toBytes() {
        // The output puts the channel number before the type byte, which is the reverse of the
        // field declaration order; a reader must follow this output order.
        byte[] by = new byte[]{};
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.get1Bytes(CH_Num));
        by = ByteUtilPlus.bytesAdd(by, type);
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.get1Bytes(len));
        by = ByteUtilPlus.bytesContact(by, ByteUtilPlus.getBytes(suBuf));
        return by;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getCH_Num() {
        return CH_Num;
    }

    public void setCH_Num(int CH_Num) {
        this.CH_Num = CH_Num;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getSuBuf() {
        return suBuf;
    }

    public void setSuBuf(String suBuf) {
        this.suBuf = suBuf;
        // Recomputes len from the name's encoded bytes so the length byte written by toBytes
        // matches the bytes that follow; setLen skips this and can make them disagree.
        this.len = ByteUtilPlus.getBytes(suBuf).length;
    }
}
