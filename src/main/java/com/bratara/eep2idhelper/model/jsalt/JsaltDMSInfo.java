/*
 * Holds one block of driver-monitoring settings as a set of JsaltInt fields and converts it to and
 * from a fixed 43-byte layout. The byte-array constructor reads each field from its offset. The
 * String constructor first turns text into bytes with ByteUtilPlus.toByteArray. toBytes writes the
 * same offsets back, so reading a block and then writing it keeps each field in its place. Each
 * field starts from the default in its initializer and is replaced only when the input byte or
 * bytes differ from the JsaltInt no-change marker. Getters hand out the field objects themselves,
 * which is how callers read or change single settings before calling toBytes or toHexString.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

public class JsaltDMSInfo {
    /**
     * Exact length the byte-array constructor accepts and the length of every buffer toBytes
     * builds; the offsets used below run from 0 to 40, so bytes 41 and 42 are never read or
     * written.
     */
    public static final int SIZE = 43;
    /*超速阈值 Speed threshold*/
    private JsaltInt speedThreshold = new JsaltInt(30);
    /*提示音量*/
    private JsaltInt tipVolume = new JsaltInt(6);
    /*主动拍照策略*/
    private JsaltInt activePhotoStrategy = new JsaltInt(0);
    /*按时间拍照（主动拍照策略为定时拍照时有效）*/
    private JsaltInt activePhotoTimeInterval = new JsaltInt(3600, 2);
    /*按距离拍照（主动拍照策略为定距拍照时有效）*/
    private JsaltInt activePhotoDistanceInterval = new JsaltInt(2000, 2);
    /*按张-单次上报的数量(主动拍照+被动拍照） Photo count per one*/
    private JsaltInt activePhotoNumberByOne = new JsaltInt(3);
    /* 按张-单次上报的时间间隔（秒）Time interval for per one photo*/
    private JsaltInt activePhotoTimeIntervalByOne = new JsaltInt(2);
    /*手机端 画面分辨率 Phone Screen resolution*/
    private JsaltInt phoneResolution = new JsaltInt(1);
    /*视频录制-分辨率 Video Screen resolution*/
    private JsaltInt videoResolution = new JsaltInt(1);

    //----------以下设置为主动拍照的具体策略-----------Below are Active Photo strategy Details-------
    /* DSA_驾驶员预警-录制时间(秒） DSA Sound or Record video time*/
    private JsaltInt dsa_Interval = new JsaltInt(180, 2);
    /* DCA_驾驶员预警-录制时间(秒） DCA Sound or Record video time*/
    private JsaltInt dca_Interval = new JsaltInt(180, 2);

    //------------------被动拍照 Passive photo strategy----------
    /* DFW 疲劳驾驶 /D-Fatigue Record video time*/
    private JsaltInt dfw_RecordingTime = new JsaltInt(5);
    /* DFW 疲劳驾驶/D-Fatigue Photo count per one*/
    private JsaltInt dfw_PhotoNumber = new JsaltInt(3);
    /* DFW 疲劳驾驶/D-Fatigue Time interval for per one photo*/
    private JsaltInt dfw_PhotoInterval = new JsaltInt(2);

    /* DCA 接打电话/ DCA Record video time*/
    private JsaltInt dca_RecordingTime = new JsaltInt(5);
    /* DCA 接打电话/ DCA Photo count per one*/
    private JsaltInt dca_PhotoNumber = new JsaltInt(3);
    /* DCA 接打电话/ /DCA Time interval for per one photo*/
    private JsaltInt dca_PhotoInterval = new JsaltInt(2);
    /* DSA Record video time*/
    private JsaltInt dsa_RecordingTime = new JsaltInt(5);
    /* DSA_驾驶员预警/DSA Num per one**/
    private JsaltInt dsa_PhotoNumber = new JsaltInt(3);
    /* DSA Time interval for per one photo*/
    private JsaltInt dsa_PhotoInterval = new JsaltInt(2);
    /* DDW 无驾驶员 / DDW Record video time*/
    private JsaltInt ddw_RecordingTime = new JsaltInt(5);
    /* DDW 无驾驶员/DDW Num per one*/
    private JsaltInt ddw_PhotoNumber = new JsaltInt(3);
    /* DDW 无驾驶员/DDW Time interval for per one photo*/
    private JsaltInt ddw_PhotoInterval = new JsaltInt(2);

    /* DAW 吸烟预警 / DAWRecord video time*/
    private JsaltInt daw_RecordingTime = new JsaltInt(5);
    /* DAW 吸烟预警/DAW Num per one*/
    private JsaltInt daw_PhotoNumber = new JsaltInt(3);
    /* DAW 吸烟预警/DAW Time interval for per one photo*/
    private JsaltInt daw_PhotoInterval = new JsaltInt(2);

    /**
     * Keeps every field at its initializer default, for example speedThreshold 30 and
     * activePhotoTimeInterval 3600 as a two-byte value.
     */
    public JsaltDMSInfo() {
    }

    /**
     * Fills the fields from a 43-byte block; single-byte fields go through JsaltInt.setValue(byte)
     * and two-byte fields through setValue(byte[]), and each call also sets that field's SIZE to
     * the width just read.
     */
    public JsaltDMSInfo(byte[] bytes) {
        // Any other length, longer or shorter, is ignored without error and the object keeps all
        // its defaults; a null array throws on this length check.
        if (bytes.length == SIZE) {
            // A byte equal to the no-change marker leaves the default in place and marks the field
            // as not updated, so the value written back later is the default, not the marker.
            speedThreshold.setValue(bytes[0]);
            tipVolume.setValue(bytes[1]);
            activePhotoStrategy.setValue(bytes[2]);
            // Bytes 3-4 and 5-6 form two-byte values; if both bytes 3 and 4 are the marker,
            // activePhotoTimeInterval keeps 3600, but if only one of them is, the pair is decoded
            // as a whole.
            activePhotoTimeInterval.setValue(ByteUtilPlus.subBytes(bytes, 3, 2));
            activePhotoDistanceInterval.setValue(ByteUtilPlus.subBytes(bytes, 5, 2));
            activePhotoNumberByOne.setValue(bytes[7]);
            activePhotoTimeIntervalByOne.setValue(bytes[8]);
            phoneResolution.setValue(bytes[9]);
            videoResolution.setValue(bytes[10]);
            // Bytes 11 to 20 are skipped; the layout resumes at 21 with two two-byte intervals at
            // 21-22 and 23-24.
            dsa_Interval.setValue(ByteUtilPlus.subBytes(bytes, 21, 2));
            dca_Interval.setValue(ByteUtilPlus.subBytes(bytes, 23, 2));
            // From 25 on, every field is one byte; byte 28 is skipped, so the DCA group starts at
            // 29.
            dfw_RecordingTime.setValue(bytes[25]);
            dfw_PhotoNumber.setValue(bytes[26]);
            dfw_PhotoInterval.setValue(bytes[27]);
            dca_RecordingTime.setValue(bytes[29]);
            dca_PhotoNumber.setValue(bytes[30]);
            dca_PhotoInterval.setValue(bytes[31]);
            dsa_RecordingTime.setValue(bytes[32]);
            dsa_PhotoNumber.setValue(bytes[33]);
            dsa_PhotoInterval.setValue(bytes[34]);
            ddw_RecordingTime.setValue(bytes[35]);
            ddw_PhotoNumber.setValue(bytes[36]);
            ddw_PhotoInterval.setValue(bytes[37]);
            daw_RecordingTime.setValue(bytes[38]);
            daw_PhotoNumber.setValue(bytes[39]);
            daw_PhotoInterval.setValue(bytes[40]);

        }
    }

    /**
     * Text is turned into bytes by ByteUtilPlus.toByteArray and then handled like a raw block, so
     * text that does not yield exactly 43 bytes leaves every default in place.
     */
    public JsaltDMSInfo(String paramValue) {
        this(ByteUtilPlus.toByteArray(paramValue));
    }

    /**
     * Writes each field's toBytes output at the same offset the byte-array constructor reads it
     * from; each field contributes as many bytes as its current SIZE, so offsets and widths here
     * must stay in step with the constructor.
     */
    public byte[] toBytes() {
        // Bytes not written below (11 to 20, 28, 41 and 42) keep whatever get00Bytes put in the
        // buffer.
        byte[] buffer = ByteUtilPlus.get00Bytes(SIZE);
        ByteUtilPlus.upbyte(buffer, 0, speedThreshold.toBytes());
        ByteUtilPlus.upbyte(buffer, 1, tipVolume.toBytes());
        ByteUtilPlus.upbyte(buffer, 2, activePhotoStrategy.toBytes());
        ByteUtilPlus.upbyte(buffer, 3, activePhotoTimeInterval.toBytes());
        ByteUtilPlus.upbyte(buffer, 5, activePhotoDistanceInterval.toBytes());
        ByteUtilPlus.upbyte(buffer, 7, activePhotoNumberByOne.toBytes());
        ByteUtilPlus.upbyte(buffer, 8, activePhotoTimeIntervalByOne.toBytes());
        ByteUtilPlus.upbyte(buffer, 9, phoneResolution.toBytes());
        ByteUtilPlus.upbyte(buffer, 10, videoResolution.toBytes());
        // Changing any offset here needs the same change in the byte-array constructor, or a round
        // trip moves the value to another field.
        ByteUtilPlus.upbyte(buffer, 21, dsa_Interval.toBytes());
        ByteUtilPlus.upbyte(buffer, 23, dca_Interval.toBytes());
        ByteUtilPlus.upbyte(buffer, 25, dfw_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(buffer, 26, dfw_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(buffer, 27, dfw_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(buffer, 29, dca_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(buffer, 30, dca_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(buffer, 31, dca_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(buffer, 32, dsa_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(buffer, 33, dsa_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(buffer, 34, dsa_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(buffer, 35, ddw_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(buffer, 36, ddw_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(buffer, 37, ddw_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(buffer, 38, daw_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(buffer, 39, daw_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(buffer, 40, daw_PhotoInterval.toBytes());


        return buffer;
    }

    /**
     * Hex text of the current 43-byte block, rebuilt from toBytes on each call.
     */
    public String toHexString() {
        return ByteUtilPlus.getHexString(toBytes());
    }

    /**
     * Returns the live field object rather than a copy, so calling setValue on it changes what
     * toBytes writes later.
     */
    public JsaltInt getSpeedThreshold() {
        return speedThreshold;
    }

    public JsaltInt getTipVolume() {
        return tipVolume;
    }

    public JsaltInt getActivePhotoStrategy() {
        return activePhotoStrategy;
    }

    public JsaltInt getActivePhotoTimeInterval() {
        return activePhotoTimeInterval;
    }

    public JsaltInt getActivePhotoDistanceInterval() {
        return activePhotoDistanceInterval;
    }

    public JsaltInt getActivePhotoNumberByOne() {
        return activePhotoNumberByOne;
    }

    public JsaltInt getActivePhotoTimeIntervalByOne() {
        return activePhotoTimeIntervalByOne;
    }

    public JsaltInt getPhoneResolution() {
        return phoneResolution;
    }

    public JsaltInt getVideoResolution() {
        return videoResolution;
    }

    public JsaltInt getDsa_Interval() {
        return dsa_Interval;
    }

    public JsaltInt getDca_Interval() {
        return dca_Interval;
    }

    public JsaltInt getDfw_RecordingTime() {
        return dfw_RecordingTime;
    }

    public JsaltInt getDfw_PhotoNumber() {
        return dfw_PhotoNumber;
    }

    public JsaltInt getDfw_PhotoInterval() {
        return dfw_PhotoInterval;
    }

    public JsaltInt getDca_RecordingTime() {
        return dca_RecordingTime;
    }

    public JsaltInt getDca_PhotoNumber() {
        return dca_PhotoNumber;
    }

    public JsaltInt getDca_PhotoInterval() {
        return dca_PhotoInterval;
    }

    public JsaltInt getDsa_RecordingTime() {
        return dsa_RecordingTime;
    }

    public JsaltInt getDsa_PhotoNumber() {
        return dsa_PhotoNumber;
    }

    public JsaltInt getDsa_PhotoInterval() {
        return dsa_PhotoInterval;
    }

    public JsaltInt getDdw_RecordingTime() {
        return ddw_RecordingTime;
    }

    public JsaltInt getDdw_PhotoNumber() {
        return ddw_PhotoNumber;
    }

    public JsaltInt getDdw_PhotoInterval() {
        return ddw_PhotoInterval;
    }

    public JsaltInt getDaw_RecordingTime() {
        return daw_RecordingTime;
    }

    public JsaltInt getDaw_PhotoNumber() {
        return daw_PhotoNumber;
    }

    public JsaltInt getDaw_PhotoInterval() {
        return daw_PhotoInterval;
    }

    /**
     * Prints only each field's value, through JsaltInt.toString, without its SIZE or update flag.
     */
    @Override
    public String toString() {
        return "JsaltDMSInfo{" +
                "speedThreshold=" + speedThreshold +
                ", tipVolume=" + tipVolume +
                ", activePhotoStrategy=" + activePhotoStrategy +
                ", activePhotoTimeInterval=" + activePhotoTimeInterval +
                ", activePhotoDistanceInterval=" + activePhotoDistanceInterval +
                ", activePhotoNumberByOne=" + activePhotoNumberByOne +
                ", activePhotoTimeIntervalByOne=" + activePhotoTimeIntervalByOne +
                ", phoneResolution=" + phoneResolution +
                ", videoResolution=" + videoResolution +
                ", dsa_Interval=" + dsa_Interval +
                ", dca_Interval=" + dca_Interval +
                ", dfw_RecordingTime=" + dfw_RecordingTime +
                ", dfw_PhotoNumber=" + dfw_PhotoNumber +
                ", dfw_PhotoInterval=" + dfw_PhotoInterval +
                ", dca_RecordingTime=" + dca_RecordingTime +
                ", dca_PhotoNumber=" + dca_PhotoNumber +
                ", dca_PhotoInterval=" + dca_PhotoInterval +
                ", dsa_RecordingTime=" + dsa_RecordingTime +
                ", dsa_PhotoNumber=" + dsa_PhotoNumber +
                ", dsa_PhotoInterval=" + dsa_PhotoInterval +
                ", ddw_RecordingTime=" + ddw_RecordingTime +
                ", ddw_PhotoNumber=" + ddw_PhotoNumber +
                ", ddw_PhotoInterval=" + ddw_PhotoInterval +
                ", daw_RecordingTime=" + daw_RecordingTime +
                ", daw_PhotoNumber=" + daw_PhotoNumber +
                ", daw_PhotoInterval=" + daw_PhotoInterval +
                '}';
    }
}
