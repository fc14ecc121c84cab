/*
 * Holds a 50-byte block of driver-assistance settings as JsaltInt fields and converts it in both
 * directions. The byte[] constructor, or the hex-string one that decodes and delegates to it,
 * reads each field from a fixed offset. toBytes writes every field back at the same offset, so a
 * parsed block re-encodes to the same layout. The field initializers supply defaults, which remain
 * whenever the input isn't exactly SIZE bytes. Getters return the JsaltInt objects themselves, so
 * callers edit values in place before calling toBytes or toHexString.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

public class JsaltADASInfo {
    /**
     * SIZE is the only length the byte[] constructor accepts and the length of the buffer toBytes
     * fills. Offsets 0 to 10 and 20 to 45 carry fields, while offsets 11 to 19 and 46 to 49 are
     * neither read nor written by this class.
     */
    public static final int SIZE = 50 ;
    /**
     * Each initializer is the value kept when no block is parsed or the block has the wrong
     * length. Fields built with one argument are read from a single byte at their offset.
     */
    private JsaltInt speedThreshold= new JsaltInt(30) ;
    private JsaltInt tipVolume= new JsaltInt(6) ;
    private JsaltInt activePhotoStrategy= new JsaltInt(0) ;
    /**
     * The two-argument form is used only for the two fields that span two bytes: offsets 3 to 4
     * here and 5 to 6 for the distance interval. Their defaults, 1800 and 1000, are both above
     * 255, the largest value an unsigned byte holds.
     */
    private JsaltInt activePhotoTimeInterval= new JsaltInt(1800,2) ;
    private JsaltInt activePhotoDistanceInterval= new JsaltInt(1000,2) ;
    private JsaltInt activePhotoNumberByOne= new JsaltInt(3) ;
    private JsaltInt activePhotoTimeIntervalByOne= new JsaltInt(2) ;
    private JsaltInt phoneResolution= new JsaltInt(1) ;
    private JsaltInt videoResolution= new JsaltInt(1) ;
    /**
     * From here on, fields are grouped by prefix and stored one byte each at offsets 20 to 45, in
     * declaration order.
     */
    private JsaltInt obstacles_Threshold= new JsaltInt(30) ;
    private JsaltInt obstacles_RecordingTime= new JsaltInt(5) ;
    private JsaltInt obstacles_PhotoNumber= new JsaltInt(3) ;
    private JsaltInt obstacles_PhotoInterval= new JsaltInt(2) ;
    private JsaltInt fcl_Interval= new JsaltInt(60) ;
    private JsaltInt fcl_Number= new JsaltInt(5) ;
    private JsaltInt fcl_RecordingTime= new JsaltInt(5) ;
    private JsaltInt fcl_PhotoNumber= new JsaltInt(3) ;
    private JsaltInt fcl_PhotoInterval= new JsaltInt(2) ;
    private JsaltInt ldw_RecordingTime= new JsaltInt(5) ;
    private JsaltInt ldw_PhotoNumber= new JsaltInt(3) ;
    private JsaltInt ldw_PhotoInterval= new JsaltInt(2) ;
    private JsaltInt fcw_Interval= new JsaltInt(10) ;
    private JsaltInt fcw_RecordingTime= new JsaltInt(5) ;
    private JsaltInt fcw_PhotoNumber= new JsaltInt(3) ;
    private JsaltInt fcw_PhotoInterval= new JsaltInt(2) ;
    private JsaltInt tpc_Threshold= new JsaltInt(30) ;
    private JsaltInt tpc_RecordingTime= new JsaltInt(5) ;
    private JsaltInt tpc_PhotoNumber= new JsaltInt(3) ;
    private JsaltInt tpc_PhotoInterval= new JsaltInt(2) ;
    private JsaltInt hmw_Threshold= new JsaltInt(30) ;
    private JsaltInt hmw_RecordingTime= new JsaltInt(5) ;
    private JsaltInt hmw_PhotoNumber= new JsaltInt(3) ;
    private JsaltInt hmw_PhotoInterval= new JsaltInt(2) ;
    private JsaltInt rif_PhotoNumber= new JsaltInt(3) ;
    private JsaltInt rif_PhotoInterval= new JsaltInt(2) ;

    /**
     * Leaves every field at its initializer default.
     */
    public JsaltADASInfo() {
    }

    /**
     * Any length other than SIZE is ignored without error, and every field keeps its default;
     * nothing is parsed partially. One-byte fields take data[offset], and the two wide fields take
     * a two-byte slice through subBytes(data, offset, 2).
     */
    public JsaltADASInfo(byte[] data){
        if (data.length == SIZE){
            this.speedThreshold.setValue(data[0]);
            this.tipVolume.setValue(data[1]);
            this.activePhotoStrategy.setValue(data[2]);
            // Bytes 3 and 4 reach JsaltInt as one array, and JsaltInt decides the byte order that
            // joins them. Its toBytes must use the same order for the round trip through toBytes
            // to hold.
            this.activePhotoTimeInterval.setValue(ByteUtilPlus.subBytes(data,3,2));
            this.activePhotoDistanceInterval.setValue(ByteUtilPlus.subBytes(data,5,2));
            this.activePhotoNumberByOne.setValue(data[7]);
            this.activePhotoTimeIntervalByOne.setValue(data[8]);
            this.phoneResolution.setValue(data[9]);
            this.videoResolution.setValue(data[10]);

            // Offsets 11 to 19 are skipped, and parsing resumes at 20 with the prefixed groups.
            this.obstacles_Threshold.setValue(data[20]);
            this.obstacles_RecordingTime.setValue(data[21]);
            this.obstacles_PhotoNumber.setValue(data[22]);
            this.obstacles_PhotoInterval.setValue(data[23]);
            // The fcl group has five fields (offsets 24 to 28), one more than the obstacles group
            // before it, so ldw starts at offset 29.
            this.fcl_Interval.setValue(data[24]);
            this.fcl_Number.setValue(data[25]);
            this.fcl_RecordingTime.setValue(data[26]);
            this.fcl_PhotoNumber.setValue(data[27]);
            this.fcl_PhotoInterval.setValue(data[28]);
            this.ldw_RecordingTime.setValue(data[29]);
            this.ldw_PhotoNumber.setValue(data[30]);
            this.ldw_PhotoInterval.setValue(data[31]);
            this.fcw_Interval.setValue(data[32]);
            this.fcw_RecordingTime.setValue(data[33]);
            this.fcw_PhotoNumber.setValue(data[34]);
            this.fcw_PhotoInterval.setValue(data[35]);
            this.tpc_Threshold.setValue(data[36]);
            this.tpc_RecordingTime.setValue(data[37]);
            this.tpc_PhotoNumber.setValue(data[38]);
            this.tpc_PhotoInterval.setValue(data[39]);
            this.hmw_Threshold.setValue(data[40]);
            this.hmw_RecordingTime.setValue(data[41]);
            this.hmw_PhotoNumber.setValue(data[42]);
            this.hmw_PhotoInterval.setValue(data[43]);
            // The rif group ends at offset 45, so offsets 46 to 49 are not read.
            this.rif_PhotoNumber.setValue(data[44]);
            this.rif_PhotoInterval.setValue(data[45]);
        }
    }

    /**
     * Decodes hexStr with ByteUtilPlus.toByteArray and passes the result to the byte[]
     * constructor. A string that decodes to anything other than 50 bytes therefore gives an object
     * with all defaults.
     */
    public JsaltADASInfo(String hexStr){
        this(ByteUtilPlus.toByteArray(hexStr));
    }

    /**
     * Starts from the get00Bytes(SIZE) buffer and copies each field's toBytes() into it at the
     * offset the constructor reads from. As a result, new JsaltADASInfo(x.toBytes()) reproduces
     * x's values when each JsaltInt encodes to the width of its slot. Any change to the layout has
     * to be made both here and in the byte[] constructor.
     */
    public byte[] toBytes() {
        byte[] data = ByteUtilPlus.get00Bytes(SIZE);
        ByteUtilPlus.upbyte(data,0,this.speedThreshold.toBytes());
        ByteUtilPlus.upbyte(data,1,this.tipVolume.toBytes());
        ByteUtilPlus.upbyte(data,2,this.activePhotoStrategy.toBytes());
        // The two-byte fields are written at 3 and 5, so the next one-byte field sits at 7, not 4.
        ByteUtilPlus.upbyte(data,3,this.activePhotoTimeInterval.toBytes());
        ByteUtilPlus.upbyte(data,5,this.activePhotoDistanceInterval.toBytes());
        ByteUtilPlus.upbyte(data,7,this.activePhotoNumberByOne.toBytes());
        ByteUtilPlus.upbyte(data,8,this.activePhotoTimeIntervalByOne.toBytes());
        ByteUtilPlus.upbyte(data,9,this.phoneResolution.toBytes());
        ByteUtilPlus.upbyte(data,10,this.videoResolution.toBytes());

        // Nothing writes offsets 11 to 19, so they keep what get00Bytes put there. The same holds
        // for offsets 46 to 49 after the last write.
        ByteUtilPlus.upbyte(data,20,this.obstacles_Threshold.toBytes());
        ByteUtilPlus.upbyte(data,21,this.obstacles_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(data,22,this.obstacles_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(data,23,this.obstacles_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(data,24,this.fcl_Interval.toBytes());
        ByteUtilPlus.upbyte(data,25,this.fcl_Number.toBytes());
        ByteUtilPlus.upbyte(data,26,this.fcl_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(data,27,this.fcl_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(data,28,this.fcl_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(data,29,this.ldw_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(data,30,this.ldw_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(data,31,this.ldw_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(data,32,this.fcw_Interval.toBytes());
        ByteUtilPlus.upbyte(data,33,this.fcw_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(data,34,this.fcw_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(data,35,this.fcw_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(data,36,this.tpc_Threshold.toBytes());
        ByteUtilPlus.upbyte(data,37,this.tpc_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(data,38,this.tpc_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(data,39,this.tpc_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(data,40,this.hmw_Threshold.toBytes());
        ByteUtilPlus.upbyte(data,41,this.hmw_RecordingTime.toBytes());
        ByteUtilPlus.upbyte(data,42,this.hmw_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(data,43,this.hmw_PhotoInterval.toBytes());
        ByteUtilPlus.upbyte(data,44,this.rif_PhotoNumber.toBytes());
        ByteUtilPlus.upbyte(data,45,this.rif_PhotoInterval.toBytes());

        return data;
    }

    /**
     * The hex text is built from toBytes, so it reflects the current field values in the same
     * 50-byte layout.
     */
    public String toHexString() {
        return ByteUtilPlus.getHexString(this.toBytes()) ;
    }

    /**
     * Returns the stored JsaltInt itself, as does every getter below. Setting a value on the
     * returned object changes what toBytes and toHexString emit.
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

    public JsaltInt getObstacles_Threshold() {
        return obstacles_Threshold;
    }

    public JsaltInt getObstacles_RecordingTime() {
        return obstacles_RecordingTime;
    }

    public JsaltInt getObstacles_PhotoNumber() {
        return obstacles_PhotoNumber;
    }

    public JsaltInt getObstacles_PhotoInterval() {
        return obstacles_PhotoInterval;
    }

    public JsaltInt getFcl_Interval() {
        return fcl_Interval;
    }

    public JsaltInt getFcl_Number() {
        return fcl_Number;
    }

    public JsaltInt getFcl_RecordingTime() {
        return fcl_RecordingTime;
    }

    public JsaltInt getFcl_PhotoNumber() {
        return fcl_PhotoNumber;
    }

    public JsaltInt getFcl_PhotoInterval() {
        return fcl_PhotoInterval;
    }

    public JsaltInt getLdw_RecordingTime() {
        return ldw_RecordingTime;
    }

    public JsaltInt getLdw_PhotoNumber() {
        return ldw_PhotoNumber;
    }

    public JsaltInt getLdw_PhotoInterval() {
        return ldw_PhotoInterval;
    }

    public JsaltInt getFcw_Interval() {
        return fcw_Interval;
    }

    public JsaltInt getFcw_RecordingTime() {
        return fcw_RecordingTime;
    }

    public JsaltInt getFcw_PhotoNumber() {
        return fcw_PhotoNumber;
    }

    public JsaltInt getFcw_PhotoInterval() {
        return fcw_PhotoInterval;
    }

    public JsaltInt getTpc_Threshold() {
        return tpc_Threshold;
    }

    public JsaltInt getTpc_RecordingTime() {
        return tpc_RecordingTime;
    }

    public JsaltInt getTpc_PhotoNumber() {
        return tpc_PhotoNumber;
    }

    public JsaltInt getTpc_PhotoInterval() {
        return tpc_PhotoInterval;
    }

    public JsaltInt getHmw_Threshold() {
        return hmw_Threshold;
    }

    public JsaltInt getHmw_RecordingTime() {
        return hmw_RecordingTime;
    }

    public JsaltInt getHmw_PhotoNumber() {
        return hmw_PhotoNumber;
    }

    public JsaltInt getHmw_PhotoInterval() {
        return hmw_PhotoInterval;
    }

    public JsaltInt getRif_PhotoNumber() {
        return rif_PhotoNumber;
    }

    public JsaltInt getRif_PhotoInterval() {
        return rif_PhotoInterval;
    }

    @Override
    public String toString() {
        // Shows each field through JsaltInt's own toString, in declaration order, without byte
        // offsets.
        return "JsaltADASInfo{" +
                "speedThreshold=" + speedThreshold +
                ", tipVolume=" + tipVolume +
                ", activePhotoStrategy=" + activePhotoStrategy +
                ", activePhotoTimeInterval=" + activePhotoTimeInterval +
                ", activePhotoDistanceInterval=" + activePhotoDistanceInterval +
                ", activePhotoNumberByOne=" + activePhotoNumberByOne +
                ", activePhotoTimeIntervalByOne=" + activePhotoTimeIntervalByOne +
                ", phoneResolution=" + phoneResolution +
                ", videoResolution=" + videoResolution +
                ", obstacles_Threshold=" + obstacles_Threshold +
                ", obstacles_RecordingTime=" + obstacles_RecordingTime +
                ", obstacles_PhotoNumber=" + obstacles_PhotoNumber +
                ", obstacles_PhotoInterval=" + obstacles_PhotoInterval +
                ", fcl_Interval=" + fcl_Interval +
                ", fcl_Number=" + fcl_Number +
                ", fcl_RecordingTime=" + fcl_RecordingTime +
                ", fcl_PhotoNumber=" + fcl_PhotoNumber +
                ", fcl_PhotoInterval=" + fcl_PhotoInterval +
                ", ldw_RecordingTime=" + ldw_RecordingTime +
                ", ldw_PhotoNumber=" + ldw_PhotoNumber +
                ", ldw_PhotoInterval=" + ldw_PhotoInterval +
                ", fcw_Interval=" + fcw_Interval +
                ", fcw_RecordingTime=" + fcw_RecordingTime +
                ", fcw_PhotoNumber=" + fcw_PhotoNumber +
                ", fcw_PhotoInterval=" + fcw_PhotoInterval +
                ", tpc_Threshold=" + tpc_Threshold +
                ", tpc_RecordingTime=" + tpc_RecordingTime +
                ", tpc_PhotoNumber=" + tpc_PhotoNumber +
                ", tpc_PhotoInterval=" + tpc_PhotoInterval +
                ", hmw_Threshold=" + hmw_Threshold +
                ", hmw_RecordingTime=" + hmw_RecordingTime +
                ", hmw_PhotoNumber=" + hmw_PhotoNumber +
                ", hmw_PhotoInterval=" + hmw_PhotoInterval +
                ", rif_PhotoNumber=" + rif_PhotoNumber +
                ", rif_PhotoInterval=" + rif_PhotoInterval +
                '}';
    }
}
