/*
 * Holds a 4-byte alarm-sound setting record made of a version byte, an on/off switch byte and a
 * two-byte sound number. The record is decoded by the byte[] or hex constructor and re-encoded by
 * toBytes in the same order. EEPId and maxlen sit outside the byte layout and are changed only
 * through their setters.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

/**
 * 报警声音配置
 */
public class ADASaDMSaSYSaConfigInfo implements Serializable {

    /**
     * 数据包内容总长度
     */
    public static final int SIZE = 4;
    private int EEPId = 0; //EEPId
    private int maxlen = 0;
    private byte version; //配置版本
    private byte switch_sound; //报警声音播放开关
    private int alarm_sound; //报警声音编号

    public ADASaDMSaSYSaConfigInfo() {

    }

    /**
     * Layout is version at 0, switch_sound at 1 and alarm_sound at 2–3; any length other than 4
     * leaves every field at 0.
     */
    public ADASaDMSaSYSaConfigInfo(byte[] buffer) {
        if (buffer.length != SIZE) {
            return;
        }
        int b = 0;
        version = buffer[b++];
        switch_sound = buffer[b++];
        alarm_sound = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
    }

    public ADASaDMSaSYSaConfigInfo(String hex) {
        this(ByteUtilPlus.toByteArray(hex));
    }

    /**
     * Writes back the same four bytes the byte[] constructor reads; version and switch_sound need
     * no conversion because they are stored as bytes.
     */
    public byte[] toBytes() {
        byte[] buffer = new byte[SIZE];
        int b = 0;
        ByteUtilPlus.upbyte(buffer, b, version);b+=1;
        ByteUtilPlus.upbyte(buffer, b, switch_sound);b+=1;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(alarm_sound));b+=2;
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

    public byte getSwitch_sound() {
        return switch_sound;
    }

    public void setSwitch_sound(byte switch_sound) {
        this.switch_sound = switch_sound;
    }

    public int getAlarm_sound() {
        return alarm_sound;
    }

    public void setAlarm_sound(int alarm_sound) {
        this.alarm_sound = alarm_sound;
    }
}
