/*
 * Converts a PPPoE dial-up setting to and from a 104-byte layout: an enable flag, three 32-byte
 * text fields (APN, user, password), an operation-mode byte, a 4-byte redial period and a 2-byte
 * idle time. The byte-array constructor reads fixed offsets, and the string constructor first
 * turns its input into bytes through ByteUtilPlus.toByteArray. toBytes appends the same fields in
 * the same order.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

public class PPPOEInfo {

    /**
     * The default EEPId is 0xC100; EEPId, maxlen and version are not part of the byte form and
     * only appear in toString.
     */
    private int EEPId = 0xC100;
    private int maxlen = 0;
    private  byte version;                   // 版本，高4位表示大版本，低4位表示小版本
    private boolean Enable;                    // 是否启用，0禁用，1启用
    private String APN;                   //APN         读写
    private String User;            // 用户名      读写
    private String Password;        //  密 码            读写
    private byte OperationMode;               // 操作方式，0，由系统自动决定；1，MCU主动拨号；2，手动拨号        读写
    private int RedialPeriod;               //  重新拨号间隔，秒                                    读写
    private int IdleTime;                   //  闲置时间，分钟                                      读写

    public PPPOEInfo() {
    }

    /**
     * Offsets: 0 Enable, 1 APN, 33 User, 65 Password (each 32 bytes), 97 OperationMode, 98
     * RedialPeriod (4 bytes), 102 IdleTime (2 bytes). There is no length check, so an array of 97
     * bytes or fewer throws ArrayIndexOutOfBoundsException at by[97].
     */
    public PPPOEInfo(byte[] by) {
        Enable = ByteUtilPlus.getBoolean(by[0]);
        APN = ByteUtilPlus.getString(ByteUtilPlus.subBytes(by, 1, 32));
        User = ByteUtilPlus.getString(ByteUtilPlus.subBytes(by, 33, 32));
        Password = ByteUtilPlus.getString(ByteUtilPlus.subBytes(by, 65, 32));
        OperationMode = by[97];
        RedialPeriod = ByteUtilPlus.getInt(by, 98);
        IdleTime = ByteUtilPlus.getShort2Int(by, 102);

    }

    /**
     * Delegates to the byte-array constructor, so the same offset rules and length failure apply.
     */
    public PPPOEInfo(String str) {
        this(ByteUtilPlus.toByteArray(str));
    }

    public byte[] toBytes() {
        // Starts empty and grows by appending each field, so the output layout depends only on
        // append order. That order matches the read offsets: 1 + 32 × 3 + 1 + 4 + 2 = 104.
        byte[] by = new byte[0];
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.get1Bytes(Enable));  //Enable
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.getBytes(APN, 32));  //APN
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.getBytes(User, 32));  //用户名
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.getBytes(Password, 32));  //密码
        by = ByteUtilPlus.bytesAdd(by, OperationMode); //操作方式
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.get4Bytes(RedialPeriod));  //重新拨号间隔,秒
        by = ByteUtilPlus.bytesAdd(by, ByteUtilPlus.get2lenBigEnd(IdleTime));  //闲置时间：分钟
        return by;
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

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public String getAPN() {
        return APN;
    }

    public void setAPN(String APN) {
        this.APN = APN;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public byte getOperationMode() {
        return OperationMode;
    }

    public void setOperationMode(byte operationMode) {
        OperationMode = operationMode;
    }

    public int getRedialPeriod() {
        return RedialPeriod;
    }

    public void setRedialPeriod(int redialPeriod) {
        RedialPeriod = redialPeriod;
    }

    public int getIdleTime() {
        return IdleTime;
    }

    public void setIdleTime(int idleTime) {
        IdleTime = idleTime;
    }

    @Override
    public String toString() {
        return "PPPOEInfo{" +
                "EEPId=" + EEPId +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", Enable=" + Enable +
                ", APN='" + APN + '\'' +
                ", User='" + User + '\'' +
                ", Password='" + Password + '\'' +
                ", OperationMode=" + OperationMode +
                ", RedialPeriod=" + RedialPeriod +
                ", IdleTime=" + IdleTime +
                '}';
    }
}
