/*
 * Holds a versioned DVR basic-configuration record and converts it between its string form and a
 * 14-byte image. The string constructor turns the text into bytes with ByteUtilPlus. It keeps byte
 * 0 as the version and hands the next 13 bytes to the inner DVR_BASIC_CFG_V01_T, which splits them
 * into two option arrays, five single-byte settings and two two-byte values. toBytes writes the
 * same offsets back in the same order. EEPId and maxlen travel with the object but are not part of
 * the byte image.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class MdvrVideoBasicParaInfo implements Serializable {

    /**
     * Neither field is read from or written to the byte image; they change only through their
     * setters.
     */
    private int EEPId = 0;
    private int maxlen = 0;

    private byte version;

    /**
     * Stays null after the no-arg constructor, and toBytes calls getParams().toBytes(), so it must
     * be set first or a NullPointerException follows.
     */
    private DVR_BASIC_CFG_V01_T params;

    public MdvrVideoBasicParaInfo() {
    }

    /**
     * Layout read here: byte 0 is the version and bytes 1 to 13 are the configuration block
     * (subBytes takes a start and a length).
     */
    public MdvrVideoBasicParaInfo(String vlmv) {
        byte[] mBinary = ByteUtilPlus.toByteArray(vlmv);
        setVersion(mBinary[0]);
        // Creating the non-static inner class needs an enclosing instance, which the implicit this
        // supplies here.
        setParams(new DVR_BASIC_CFG_V01_T(ByteUtilPlus.subBytes(mBinary, 1, 13)));
    }

    public byte[] toBytes() {
        // 14 = 1 version byte plus the 13 bytes from DVR_BASIC_CFG_V01_T.toBytes, which are placed
        // at offset 1.
        byte[] mBinary = new byte[14];

        ByteUtilPlus.upbyte(mBinary, 0, getVersion());
        ByteUtilPlus.upbyte(mBinary, 1, getParams().toBytes());

        return mBinary;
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

    public DVR_BASIC_CFG_V01_T getParams() {
        return params;
    }

    public void setParams(DVR_BASIC_CFG_V01_T params) {
        this.params = params;
    }

    /**
     * Non-static inner class, so outside this class an instance is created through an
     * MdvrVideoBasicParaInfo reference, for example info.new DVR_BASIC_CFG_V01_T(bytes).
     */
    public class DVR_BASIC_CFG_V01_T implements Serializable{

        private byte[] PCOption;
        private byte[] ROMOption;

        private int VideoFormat;
        private int OverWrite;
        private int AlarmStoragePre;
        private int AlarmSnapInterval;
        private int AlarmSnapCnt;
        private int AlarmPreRecordS;
        private int AlarmRecordS;

        public DVR_BASIC_CFG_V01_T() {
        }

        /**
         * Offsets within the 13-byte block: options at 0-1 and 2-3, one byte each for the settings
         * at 4 to 8, and two-byte values at 9-10 and 11-12.
         */
        public DVR_BASIC_CFG_V01_T(byte[] dVR_BASIC_CFG_V01_PARAMS) {
            setPCOption(ByteUtilPlus.subBytes(dVR_BASIC_CFG_V01_PARAMS,0,2));
            setROMOption(ByteUtilPlus.subBytes(dVR_BASIC_CFG_V01_PARAMS,2,2));
            setVideoFormat(ByteUtilPlus.getInt(dVR_BASIC_CFG_V01_PARAMS[4]));
            setOverWrite(ByteUtilPlus.getInt(dVR_BASIC_CFG_V01_PARAMS[5]));
            setAlarmStoragePre(ByteUtilPlus.getInt(dVR_BASIC_CFG_V01_PARAMS[6]));
            setAlarmSnapInterval(ByteUtilPlus.getInt(dVR_BASIC_CFG_V01_PARAMS[7]));
            setAlarmSnapCnt(ByteUtilPlus.getInt(dVR_BASIC_CFG_V01_PARAMS[8]));
            setAlarmPreRecordS(ByteUtilPlus.getShort2Int(dVR_BASIC_CFG_V01_PARAMS,9));
            setAlarmRecordS(ByteUtilPlus.getShort2Int(dVR_BASIC_CFG_V01_PARAMS,11));
        }

        public byte[] toBytes() {
            // The option arrays are written as given at offsets 0 and 2, matching the 2-byte
            // slices the constructor stores in them.
            byte[] mBinary = new byte[13];
            ByteUtilPlus.upbyte(mBinary,0,getPCOption());
            ByteUtilPlus.upbyte(mBinary,2,getROMOption());

            // Single-byte fields pass through ByteUtilPlus.getByte, so only values that fit in one
            // byte come back unchanged on the next parse.
            mBinary[4] = ByteUtilPlus.getByte(getVideoFormat());
            mBinary[5] = ByteUtilPlus.getByte(getOverWrite());
            mBinary[6] = ByteUtilPlus.getByte(getAlarmStoragePre());
            mBinary[7] = ByteUtilPlus.getByte(getAlarmSnapInterval());
            mBinary[8] = ByteUtilPlus.getByte(getAlarmSnapCnt());

            // getBytesbyInt output lands at offsets 9 and 11, the two-byte slots the constructor
            // reads with getShort2Int.
            ByteUtilPlus.upbyte(mBinary ,9,ByteUtilPlus.getBytesbyInt(getAlarmPreRecordS()));
            ByteUtilPlus.upbyte(mBinary ,11,ByteUtilPlus.getBytesbyInt(getAlarmRecordS()));

            return mBinary;
        }

        public byte[] getPCOption() {
            return PCOption;
        }

        public void setPCOption(byte[] PCOption) {
            this.PCOption = PCOption;
        }

        public byte[] getROMOption() {
            return ROMOption;
        }

        public void setROMOption(byte[] ROMOption) {
            this.ROMOption = ROMOption;
        }

        public int getVideoFormat() {
            return VideoFormat;
        }

        public void setVideoFormat(int videoFormat) {
            VideoFormat = videoFormat;
        }

        public int getOverWrite() {
            return OverWrite;
        }

        public void setOverWrite(int overWrite) {
            OverWrite = overWrite;
        }

        public int getAlarmStoragePre() {
            return AlarmStoragePre;
        }

        public void setAlarmStoragePre(int alarmStoragePre) {
            AlarmStoragePre = alarmStoragePre;
        }

        public int getAlarmSnapInterval() {
            return AlarmSnapInterval;
        }

        public void setAlarmSnapInterval(int alarmSnapInterval) {
            AlarmSnapInterval = alarmSnapInterval;
        }

        public int getAlarmSnapCnt() {
            return AlarmSnapCnt;
        }

        public void setAlarmSnapCnt(int alarmSnapCnt) {
            AlarmSnapCnt = alarmSnapCnt;
        }

        public int getAlarmPreRecordS() {
            return AlarmPreRecordS;
        }

        public void setAlarmPreRecordS(int alarmPreRecordS) {
            AlarmPreRecordS = alarmPreRecordS;
        }

        public int getAlarmRecordS() {
            return AlarmRecordS;
        }

        public void setAlarmRecordS(int alarmRecordS) {
            AlarmRecordS = alarmRecordS;
        }
    }
}
