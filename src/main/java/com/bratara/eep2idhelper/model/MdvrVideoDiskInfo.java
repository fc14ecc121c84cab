/*
 * Represents one disk-status record stored as a 48-byte image of twelve 4-byte slots. The slots
 * hold a drive type, a current flag, a section count, two start/end time pairs with a two-part
 * flag between them, total and remaining space, an error flag and an index. The constructor takes
 * EEPId and diskno from the caller, decodes the rest from the string, and toBytes writes the same
 * slots back. version and maxlen are not part of the image and keep their defaults unless set.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

public class MdvrVideoDiskInfo {
    /**
     * EEPId and is_current are public as well as exposed through accessors, so they can change
     * without passing through the setters.
     */
    public int EEPId = 0;
    private String diskno = "";
    private int maxlen = 0;

    private byte version;

    private int driver_type;
    public boolean is_current;

    private int section_count;

    private int start_time1;
    private int end_time1;

    private boolean two_part;
    private int start_time2;
    private int end_time2;

    private int total_space;
    private int remain_space;
    private int error_flag;
    private int index;

    public MdvrVideoDiskInfo() {

    }

    /**
     * Slot offsets step by 4 from 0 to 44, the same offsets toBytes writes.
     */
    public MdvrVideoDiskInfo(int EEPId, String diskno,String vlmv) {
        this.EEPId = EEPId;
        this.diskno = diskno;

        byte[] mBinary = ByteUtilPlus.toByteArray(vlmv);
        setDriver_type(ByteUtilPlus.getInt(mBinary,0));
        // Boolean slots are read from their first byte only (4 here, 20 for two_part), while
        // toBytes fills the whole 4-byte slot through get4Bytes.
        setIs_current(ByteUtilPlus.getBoolean(mBinary[4]));
        setSection_count(ByteUtilPlus.getInt(mBinary,8));
        setStart_time1(ByteUtilPlus.getInt(mBinary,12));
        setEnd_time1(ByteUtilPlus.getInt(mBinary,16));
        setTwo_part(ByteUtilPlus.getBoolean(mBinary[20]));
        setStart_time2(ByteUtilPlus.getInt(mBinary,24));
        setEnd_time2(ByteUtilPlus.getInt(mBinary,28));
        setTotal_space(ByteUtilPlus.getInt(mBinary,32));
        setRemain_space(ByteUtilPlus.getInt(mBinary,36));
        setError_flag(ByteUtilPlus.getInt(mBinary,40));
        setIndex(ByteUtilPlus.getInt(mBinary,44));

    }

    public byte[] toBytes() {
        // 48 = 12 slots x 4 bytes; the int fields go through getBytes and the two flags through
        // get4Bytes.
        byte[] mBinary = new byte[48];

        ByteUtilPlus.upbyte(mBinary,0,ByteUtilPlus.getBytes(getDriver_type()));
        ByteUtilPlus.upbyte(mBinary,4,ByteUtilPlus.get4Bytes(isIs_current()));
        ByteUtilPlus.upbyte(mBinary,8,ByteUtilPlus.getBytes(getSection_count()));
        ByteUtilPlus.upbyte(mBinary,12,ByteUtilPlus.getBytes(getStart_time1()));
        ByteUtilPlus.upbyte(mBinary,16,ByteUtilPlus.getBytes(getEnd_time1()));
        ByteUtilPlus.upbyte(mBinary,20,ByteUtilPlus.get4Bytes(isTwo_part()));
        ByteUtilPlus.upbyte(mBinary,24,ByteUtilPlus.getBytes(getStart_time2()));
        ByteUtilPlus.upbyte(mBinary,28,ByteUtilPlus.getBytes(getEnd_time2()));
        ByteUtilPlus.upbyte(mBinary,32,ByteUtilPlus.getBytes(getTotal_space()));
        ByteUtilPlus.upbyte(mBinary,36,ByteUtilPlus.getBytes(getRemain_space()));
        ByteUtilPlus.upbyte(mBinary,40,ByteUtilPlus.getBytes(getError_flag()));
        ByteUtilPlus.upbyte(mBinary,44,ByteUtilPlus.getBytes(getIndex()));
        return mBinary;
    }

    public int getEEPId() {
        return EEPId;
    }

    public void setEEPId(int EEPId) {
        this.EEPId = EEPId;
    }

    public String getDiskno() {
        return diskno;
    }

    public void setDiskno(String diskno) {
        this.diskno = diskno;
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

    public int getDriver_type() {
        return driver_type;
    }

    public void setDriver_type(int driver_type) {
        this.driver_type = driver_type;
    }

    public boolean isIs_current() {
        return is_current;
    }

    public void setIs_current(boolean is_current) {
        this.is_current = is_current;
    }

    public int getSection_count() {
        return section_count;
    }

    public void setSection_count(int section_count) {
        this.section_count = section_count;
    }

    public int getStart_time1() {
        return start_time1;
    }

    public void setStart_time1(int start_time1) {
        this.start_time1 = start_time1;
    }

    public int getEnd_time1() {
        return end_time1;
    }

    public void setEnd_time1(int end_time1) {
        this.end_time1 = end_time1;
    }

    public boolean isTwo_part() {
        return two_part;
    }

    public void setTwo_part(boolean two_part) {
        this.two_part = two_part;
    }

    public int getStart_time2() {
        return start_time2;
    }

    public void setStart_time2(int start_time2) {
        this.start_time2 = start_time2;
    }

    public int getEnd_time2() {
        return end_time2;
    }

    public void setEnd_time2(int end_time2) {
        this.end_time2 = end_time2;
    }

    public int getTotal_space() {
        return total_space;
    }

    public void setTotal_space(int total_space) {
        this.total_space = total_space;
    }

    public int getRemain_space() {
        return remain_space;
    }

    public void setRemain_space(int remain_space) {
        this.remain_space = remain_space;
    }

    public int getError_flag() {
        return error_flag;
    }

    public void setError_flag(int error_flag) {
        this.error_flag = error_flag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Leaves out section_count, both time pairs and two_part, so two records that differ only
        // in those fields print the same.
        return "MdvrVideoDiskInfo{" +
                "EEPId=" + EEPId +
                ", diskno='" + diskno + '\'' +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", driver_type=" + driver_type +
                ", is_current=" + is_current +
                ", total_space=" + total_space +
                ", remain_space=" + remain_space +
                ", error_flag=" + error_flag +
                ", index=" + index +
                '}';
    }
}
