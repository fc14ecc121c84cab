/*
 * Holds a 16-byte alarm configuration record and converts it in both directions. The byte[]
 * constructor decodes fixed offsets into int fields. toBytes writes the same fields back in the
 * same order and widths. The hex constructor decodes a string and then delegates to the byte[]
 * constructor. EEPId and maxlen are kept only in the object: neither is read from nor written to
 * the byte layout, so callers set them through the setters.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class ADASAlarmConfigInfo implements Serializable {

    /**
     * 数据包内容总长度
     */
    public static final int SIZE = 16;
    /**
     * Carried alongside the record but outside its byte layout; stays 0 unless setEEPId is called.
     */
    private int EEPId = 0; //EEPId
    /**
     * Also outside the byte layout; neither constructor nor toBytes touches it.
     */
    private int maxlen = 0;
    private byte version; //配置版本
    /**
     * Occupies a single byte at offset 1, while each later alarm and speed field takes two bytes.
     */
    private int alarm_ldw;
    private int alarm_fcw;
    private int alarm_hmw;
    private int alarm_fvsa;
    private int speed_fcw_min;
    private int speed_fcw_max;
    private int speed_hmw_min;
    private int speed_ldw;

    public ADASAlarmConfigInfo() {

    }

    /**
     * Decodes version at offset 0 and alarm_ldw at 1, then seven two-byte values at offsets 2, 4,
     * … 14; 1 + 1 + 7×2 = 16, which matches SIZE.
     */
    public ADASAlarmConfigInfo(byte[] buffer) {
        // Any other length returns early without throwing, leaving every field at its default 0.
        if (buffer.length != SIZE) {
            return;
        }
        int b = 0;
        version = buffer[b++];
        // The raw byte is widened to int, so Java sign-extends it: a stored 0xFF reads back as -1.
        alarm_ldw = buffer[b++];
        alarm_fcw = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        alarm_hmw = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        alarm_fvsa = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        speed_fcw_min = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        speed_fcw_max = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        speed_hmw_min = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        // After this read b is 16, equal to SIZE.
        speed_ldw = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
    }

    /**
     * Delegates to the byte[] constructor, so the decoded bytes must number exactly 16 or the
     * object stays all zero.
     */
    public ADASAlarmConfigInfo(String hex) {
        this(ByteUtilPlus.toByteArray(hex));
    }

    /**
     * Writes fields in the exact order and widths the byte[] constructor reads, into a fresh
     * zero-filled 16-byte array; two-byte values are packed with get2lenBigEnd.
     */
    public byte[] toBytes() {
        byte[] buffer = new byte[SIZE];
        int b = 0;
        ByteUtilPlus.upbyte(buffer, b, version);b+=1;
        // alarm_ldw is reduced to one byte with getByte to fill its single slot at offset 1.
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.getByte(alarm_ldw));b+=1;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(alarm_fcw));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(alarm_hmw));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(alarm_fvsa));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(speed_fcw_min));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(speed_fcw_max));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(speed_hmw_min));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(speed_ldw));b+=2;
        return buffer;
    }

    public int getEEPId() {
        return EEPId;
    }

    public void setEEPId(int EEPId) {
        this.EEPId = EEPId;
    }

    public int getMaxlen() {
        return maxlen;
    }

    public void setMaxlen(int maxlen) {
        this.maxlen = maxlen;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public int getAlarm_ldw() {
        return alarm_ldw;
    }

    public void setAlarm_ldw(int alarm_ldw) {
        this.alarm_ldw = alarm_ldw;
    }

    public int getAlarm_fcw() {
        return alarm_fcw;
    }

    public void setAlarm_fcw(int alarm_fcw) {
        this.alarm_fcw = alarm_fcw;
    }

    public int getAlarm_hmw() {
        return alarm_hmw;
    }

    public void setAlarm_hmw(int alarm_hmw) {
        this.alarm_hmw = alarm_hmw;
    }

    public int getAlarm_fvsa() {
        return alarm_fvsa;
    }

    public void setAlarm_fvsa(int alarm_fvsa) {
        this.alarm_fvsa = alarm_fvsa;
    }

    public int getSpeed_fcw_min() {
        return speed_fcw_min;
    }

    public void setSpeed_fcw_min(int speed_fcw_min) {
        this.speed_fcw_min = speed_fcw_min;
    }

    public int getSpeed_fcw_max() {
        return speed_fcw_max;
    }

    public void setSpeed_fcw_max(int speed_fcw_max) {
        this.speed_fcw_max = speed_fcw_max;
    }

    public int getSpeed_hmw_min() {
        return speed_hmw_min;
    }

    public void setSpeed_hmw_min(int speed_hmw_min) {
        this.speed_hmw_min = speed_hmw_min;
    }

    public int getSpeed_ldw() {
        return speed_ldw;
    }

    public void setSpeed_ldw(int speed_ldw) {
        this.speed_ldw = speed_ldw;
    }

    @Override
    public String toString() {
        return "ADASAlarmConfigInfo{" +
                "EEPId=" + EEPId +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", alarm_ldw=" + alarm_ldw +
                ", alarm_fcw=" + alarm_fcw +
                ", alarm_hmw=" + alarm_hmw +
                ", alarm_fvsa=" + alarm_fvsa +
                ", speed_fcw_min=" + speed_fcw_min +
                ", speed_fcw_max=" + speed_fcw_max +
                ", speed_hmw_min=" + speed_hmw_min +
                ", speed_ldw=" + speed_ldw +
                '}';
    }
}
