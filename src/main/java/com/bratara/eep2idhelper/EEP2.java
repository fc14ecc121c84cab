/*
 * Holds one tag record: a numeric id, a label, a declared maximum length, the raw data bytes, an
 * update time, and two flags, one for pending sync and one for whether writes are allowed. toBytes
 * and EEP2BytesGet build byte sequences from the id and maxlen through ByteUtilPlus, and toBytes
 * also adds the data. The remaining methods are plain accessors.
 */
package com.bratara.eep2idhelper;

import java.util.Arrays;
import java.util.Date;

public class EEP2 {
    //EEPId
    private Long EEPId;
    //标签名称
    private String expression = "";
    //最大长度
    private int maxlen = 0;
    //数据
    private byte[] EEPData;
    //更新时间
    private Date UpdateTime;
    //是否需要同步
    private boolean NeedUpdate = false;
    //是否允许写入
    private boolean Writeable = true;

    public EEP2() {
    }


    /**
     * The int id is boxed into a Long. The label stays empty, NeedUpdate stays false and Writeable
     * stays true.
     */
    public EEP2(int EEPId, int maxlen, byte[] EEPData) {
        this.EEPId = new Long(EEPId);
        this.maxlen = maxlen;
        // The caller's array is stored as is, so later changes to it show through getEEPData and
        // toBytes.
        this.EEPData = EEPData;
    }

    public EEP2(int EEPId, int maxlen, byte[] EEPData, String expression) {
        this.EEPId = new Long(EEPId);
        this.maxlen = maxlen;
        this.EEPData = EEPData;
        this.expression = expression;
    }

    public EEP2(Long EEPId, int maxlen, byte[] EEPData) {
        this.EEPId = EEPId;
        this.maxlen = maxlen;
        this.EEPData = EEPData;
    }

    public EEP2(Long EEPId, String expression, int maxlen, byte[] EEPData, Date UpdateTime, boolean NeedUpdate, boolean Writeable) {
        this.EEPId = EEPId;
        this.expression = expression;
        this.maxlen = maxlen;
        this.EEPData = EEPData;
        this.UpdateTime = UpdateTime;
        this.NeedUpdate = NeedUpdate;
        this.Writeable = Writeable;
    }

    /**
     * The output is the id, then maxlen, then the data, with each number passed through get2len. A
     * null EEPData is handed to bytesContact unchanged.
     */
    public byte[] toBytes() {
        byte[] bytes = {};
        bytes = ByteUtilPlus.bytesContact(bytes, ByteUtilPlus.get2len(getintEEPId()));
        bytes = ByteUtilPlus.bytesContact(bytes, ByteUtilPlus.get2len(maxlen));
        bytes = ByteUtilPlus.bytesContact(bytes, EEPData);
        return bytes;
    }

    /*EEPId长度为2(2*8) + maxlen长度为2(2*8) */
    public byte[] EEP2BytesGet() {
        // Builds the same id and maxlen header as toBytes, without the data, using bytesAdd
        // instead of bytesContact.
        byte[] bytes = {};
        bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.get2len(getintEEPId()));
        bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.get2len(maxlen));
        return bytes;
    }

    public Long getEEPId() {
        return EEPId;
    }

    public int getintEEPId() {
        // Narrows the Long to int, so values outside the int range wrap.
        return EEPId.intValue();
    }

    /**
     * Same value as getintEEPId, under a capitalised name.
     */
    public int getIntEEPId() {
        return getintEEPId();
    }

    public void setEEPId(Long EEPId) {
        this.EEPId = EEPId;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getMaxlen() {
        return maxlen;
    }

    public void setMaxlen(int maxlen) {
        this.maxlen = maxlen;
    }

    public byte[] getEEPData() {
        return EEPData;
    }

    public void setEEPData(byte[] EEPData) {
        this.EEPData = EEPData;
    }

    public Date getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(Date UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public boolean isNeedUpdate() {
        return NeedUpdate;
    }

    public void setNeedUpdate(boolean NeedUpdate) {
        this.NeedUpdate = NeedUpdate;
    }

    public boolean getWriteable() {
        return Writeable;
    }

    public void setWriteable(boolean Writeable) {
        this.Writeable = Writeable;
    }

    /**
     * Returns the same flag as isNeedUpdate.
     */
    public boolean getNeedUpdate() {
        return NeedUpdate;
    }

    @Override
    public String toString() {
        return "EEP2{" +
                "EEPId=" + EEPId +
                ", expression='" + expression + '\'' +
                ", maxlen=" + maxlen +
                ", EEPData=" + Arrays.toString(EEPData) +
                ", UpdateTime=" + UpdateTime +
                ", NeedUpdate=" + NeedUpdate +
                ", Writeable=" + Writeable +
                '}';
    }
}
