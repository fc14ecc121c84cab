/*
 * Holds a recording schedule decoded from the string form that ByteUtilPlus.toByteArray turns into
 * bytes, and encodes it back into a 318-byte array. The string constructor reads the same fixed
 * offsets that toBytes writes: ten header bytes, then a 196-byte WORK_SHEET, then a 7×4 grid of
 * 4-byte type masks. WORK_SHEET holds a 7×4 grid of Time_Section objects of 7 bytes each. Both are
 * inner classes, so each needs an enclosing MdvrVideoPlanningInfo instance. N_WEEKS and N_TSECT
 * set the grid sizes, but toBytes also uses the literals 318 and 196, so these must match.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;
import java.util.Arrays;

public class MdvrVideoPlanningInfo implements Serializable {

    /**
     * EEPId and maxlen exist only in memory: neither the string constructor nor toBytes reads or
     * writes them, and only toString reports them.
     */
    private int EEPId = 0x0000;
    private int maxlen = 0;
    private byte version;                     // 版本，高4位表示大版本，低4位表示小版本
    private byte PcOption;                    // 屏蔽选项，bit7表示视频屏蔽，bit6表示图片屏蔽，具体见后面的描述
    private byte RomOption;                   // 内存选择，bit0表示内存卡，bit1表示磁盘0，bit2表示磁盘1，bit3表示磁盘2，为0表示屏蔽对应内存 (4分屏)
    private int iMaxPreTime;               // 最大预录时间，秒 (4分屏)
    private int iPreRecord;                // 主流预录时间，秒 (4分屏)
    private byte bRedundancy;                 // 录像的命令是否采用冗余方式存储(为STORAGE_REC时有效)，1表示冗余，0表示不需要(4分屏)
    private int iPacketLength;             // 打包时的单文件最大时长，单位为分钟(4分屏)
    private byte iRecordMode;                 // 录像模式，0表示主子码流同时录像，1表示只录制主码流，2表示只录制子码流，3表示车机自适应码流(4分屏)
    private WORK_SHEET wcWorkSheet;     // 工作单时间表，顺序安周日一二三四五六排列，每天4个时间段
    /**
     * Allocated as 7×4 up front so the string constructor can fill it in place; toBytes indexes
     * [n][j] for n < 7 and j < 4, so an array passed to setTypeMask that is smaller than that
     * throws ArrayIndexOutOfBoundsException during encoding.
     */
    private int[][] typeMask = new int[N_WEEKS][N_TSECT];

    /**
     * Leaves wcWorkSheet null, and toBytes calls wcWorkSheet.toBytes(), so a worksheet must be set
     * before encoding.
     */
    public MdvrVideoPlanningInfo() {
    }

    /**
     * Byte layout read here: 0 version, 1 PcOption, 2 RomOption, 3 iMaxPreTime, 5 iPreRecord, 7
     * bRedundancy, 8 iPacketLength (one byte), 9 iRecordMode, 10–205 the worksheet, 206–317 the 28
     * type masks.
     */
    public MdvrVideoPlanningInfo(String str) {
        // A null or empty string skips all parsing, so every field keeps its default and
        // wcWorkSheet stays null.
        if (str!=null&&!str.isEmpty()) {
            byte[] by = ByteUtilPlus.toByteArray(str);
            version = by[0];
            PcOption = by[1];
            RomOption = by[2];
            iMaxPreTime = ByteUtilPlus.getShort2Int(by, 3);
            iPreRecord = ByteUtilPlus.getShort2Int(by, 5);
            bRedundancy = by[7];
            iPacketLength = ByteUtilPlus.getInt(by[8]);
            iRecordMode = by[9];
            // The worksheet slice is 7 days × 4 sections × 7 bytes = 196 bytes, starting right
            // after the 10 header bytes.
            wcWorkSheet = new WORK_SHEET(ByteUtilPlus.subBytes(by, 10, N_WEEKS * N_TSECT * 7));
            // The type masks start at 10 + 196 = 206 and fill the grid day by day, with the four
            // sections of each day in order.
            int i = 10 + N_WEEKS * N_TSECT * 7;
            for (int n = 0; n < N_WEEKS; n++) {
                for (int j = 0; j < N_TSECT; j++) {
                    typeMask[n][j] = ByteUtilPlus.getInt(by, i);
                    // Advances 32 / 8 = 4 bytes per mask, so the last mask ends at 206 + 28 × 4 =
                    // 318; toBytes steps by the literal 4 and must stay in step with this.
                    i += Integer.SIZE / Byte.SIZE;
                }
            }
        }


    }

    /**
     * Writes the same offsets the string constructor reads, so a decoded instance re-encodes to
     * the layout it came from.
     */
    public byte[] toBytes() {
        // 318 = 10 header bytes + 196 worksheet bytes + 112 mask bytes.
        byte[] by = new byte[318];
        ByteUtilPlus.upbyte(by, 0, version);
        ByteUtilPlus.upbyte(by, 1, PcOption);
        ByteUtilPlus.upbyte(by, 2, RomOption);
        ByteUtilPlus.upbyte(by, 3, ByteUtilPlus.getBytesbyInt(iMaxPreTime));
        ByteUtilPlus.upbyte(by, 5, ByteUtilPlus.getBytesbyInt(iPreRecord));
        ByteUtilPlus.upbyte(by, 7, bRedundancy);
        // Only one byte at offset 8 holds iPacketLength, which matches the single byte the parser
        // reads.
        ByteUtilPlus.upbyte(by, 8, ByteUtilPlus.getByte(iPacketLength));
        ByteUtilPlus.upbyte(by, 9, iRecordMode);
        ByteUtilPlus.upbyte(by, 10, wcWorkSheet.toBytes());
        int i = 10 + N_WEEKS * N_TSECT * 7;
        for (int n = 0; n < N_WEEKS; n++) {
            for (int j = 0; j < N_TSECT; j++) {
                ByteUtilPlus.upbyte(by, i, ByteUtilPlus.getBytes(typeMask[n][j]));
                i += 4;
            }
        }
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

    public byte getPcOption() {
        return PcOption;
    }

    public void setPcOption(byte pcOption) {
        PcOption = pcOption;
    }

    public byte getRomOption() {
        return RomOption;
    }

    public void setRomOption(byte romOption) {
        RomOption = romOption;
    }

    public int getiMaxPreTime() {
        return iMaxPreTime;
    }

    public void setiMaxPreTime(int iMaxPreTime) {
        this.iMaxPreTime = iMaxPreTime;
    }

    public int getiPreRecord() {
        return iPreRecord;
    }

    public void setiPreRecord(int iPreRecord) {
        this.iPreRecord = iPreRecord;
    }

    public byte getbRedundancy() {
        return bRedundancy;
    }

    public void setbRedundancy(byte bRedundancy) {
        this.bRedundancy = bRedundancy;
    }

    public int getiPacketLength() {
        return iPacketLength;
    }

    public void setiPacketLength(int iPacketLength) {
        this.iPacketLength = iPacketLength;
    }

    public byte getiRecordMode() {
        return iRecordMode;
    }

    public void setiRecordMode(byte iRecordMode) {
        this.iRecordMode = iRecordMode;
    }

    public WORK_SHEET getWcWorkSheet() {
        return wcWorkSheet;
    }

    public void setWcWorkSheet(WORK_SHEET wcWorkSheet) {
        this.wcWorkSheet = wcWorkSheet;
    }

    public int[][] getTypeMask() {
        return typeMask;
    }

    public void setTypeMask(int[][] typeMask) {
        this.typeMask = typeMask;
    }

    @Override
    public String toString() {
        return "MdvrVideoPlanningInfo{" +
                "EEPId=" + EEPId +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", PcOption=" + PcOption +
                ", RomOption=" + RomOption +
                ", iMaxPreTime=" + iMaxPreTime +
                ", iPreRecord=" + iPreRecord +
                ", bRedundancy=" + bRedundancy +
                ", iPacketLength=" + iPacketLength +
                ", iRecordMode=" + iRecordMode +
                ", wcWorkSheet=" + wcWorkSheet +
                ", typeMask=" + Arrays.deepToString(typeMask) +
                '}';
    }


    /**
     * These two constants size typeMask, tsSchedule and the parse offsets; the 318 and 196
     * literals in the toBytes methods do not follow them.
     */
    public static final int N_TSECT = 4;
    public static final int N_WEEKS = 7;

    public static int getnTsect() {
        return N_TSECT;
    }

    public static int getnWeeks() {
        return N_WEEKS;
    }

    /**
     * One 7-byte slot: byte 0 is the enable flag, bytes 1–3 hold start hour/minute/second, and
     * bytes 4–6 hold the end hour/minute/second.
     */
    public class Time_Section implements Serializable {
        public boolean enable;            // 是否有此时间段的录像
        private int startHour;             // 0-23
        private int startMinute;           // 0-59
        private int startSecond;
        private int endHour;               // 0-23
        private int endMinute;             // 0-59
        private int endSecond;

        public Time_Section() {
        }

        /**
         * Reads only indexes 0–6, so an array shorter than 7 bytes throws
         * ArrayIndexOutOfBoundsException at the first missing index.
         */
        public Time_Section(byte[] by) {
            enable = ByteUtilPlus.getBoolean(by[0]);
            startHour = ByteUtilPlus.getInt(by[1]);
            startMinute = ByteUtilPlus.getInt(by[2]);
            startSecond = ByteUtilPlus.getInt(by[3]);
            endHour = ByteUtilPlus.getInt(by[4]);
            endMinute = ByteUtilPlus.getInt(by[5]);
            endSecond = ByteUtilPlus.getInt(by[6]);
        }

        /**
         * Mirrors the constructor's byte positions, so the two round-trip the same seven fields.
         */
        public byte[] toBytes() {
            byte[] by = new byte[7];
            ByteUtilPlus.upbyte(by, 0, ByteUtilPlus.getBytes(enable));
            ByteUtilPlus.upbyte(by, 1, ByteUtilPlus.getByte(startHour));
            ByteUtilPlus.upbyte(by, 2, ByteUtilPlus.getByte(startMinute));
            ByteUtilPlus.upbyte(by, 3, ByteUtilPlus.getByte(startSecond));
            ByteUtilPlus.upbyte(by, 4, ByteUtilPlus.getByte(endHour));
            ByteUtilPlus.upbyte(by, 5, ByteUtilPlus.getByte(endMinute));
            ByteUtilPlus.upbyte(by, 6, ByteUtilPlus.getByte(endSecond));
            return by;
        }


        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getStartHour() {
            return startHour;
        }

        public void setStartHour(int startHour) {
            this.startHour = startHour;
        }

        public int getStartMinute() {
            return startMinute;
        }

        public void setStartMinute(int startMinute) {
            this.startMinute = startMinute;
        }

        public int getStartSecond() {
            return startSecond;
        }

        public void setStartSecond(int startSecond) {
            this.startSecond = startSecond;
        }

        public int getEndHour() {
            return endHour;
        }

        public void setEndHour(int endHour) {
            this.endHour = endHour;
        }

        public int getEndMinute() {
            return endMinute;
        }

        public void setEndMinute(int endMinute) {
            this.endMinute = endMinute;
        }

        public int getEndSecond() {
            return endSecond;
        }

        public void setEndSecond(int endSecond) {
            this.endSecond = endSecond;
        }

        @Override
        public String toString() {
            return "Time_Section{" +
                    "enable=" + enable +
                    ", startHour=" + startHour +
                    ", startMinute=" + startMinute +
                    ", startSecond=" + startSecond +
                    ", endHour=" + endHour +
                    ", endMinute=" + endMinute +
                    ", endSecond=" + endSecond +
                    '}';
        }
    }


    /**
     * Orders the schedule by day and then by section. Slot [i][j] sits at byte (i × 4 + j) × 7 of
     * the worksheet, so day 2, section 1 starts at (2 × 4 + 1) × 7 = 63.
     */
    public class WORK_SHEET implements Serializable {
        private Time_Section[][] tsSchedule = new Time_Section[N_WEEKS][N_TSECT];// 个时间段

        /**
         * Leaves all 28 slots null, and toBytes calls toBytes on each slot, so every slot must be
         * filled before encoding.
         */
        public WORK_SHEET() {
        }

        /**
         * Cuts consecutive 7-byte slices, so the input must supply 196 bytes to fill every slot.
         */
        public WORK_SHEET(byte[] by) {
            int n = 0;
            for (int i = 0; i < N_WEEKS; i++) {
                for (int j = 0; j < N_TSECT; j++) {
                    tsSchedule[i][j] = new Time_Section(ByteUtilPlus.subBytes(by, n, 7));
                    n += 7;
                }
            }
        }

        public byte[] toBytes() {
            // 196 = 28 slots × 7 bytes; each slot's bytes are copied at the running offset n.
            byte[] by = new byte[196];
            int n = 0;
            for (int i = 0; i < N_WEEKS; i++) {
                for (int j = 0; j < N_TSECT; j++) {
                    ByteUtilPlus.upbyte(by, n, tsSchedule[i][j].toBytes());
                    n += 7;
                }
            }
            return by;
        }

        public Time_Section[][] getTsSchedule() {
            return tsSchedule;
        }

        public void setTsSchedule(Time_Section[][] tsSchedule) {
            this.tsSchedule = tsSchedule;
        }

        @Override
        public String toString() {
            return "WORK_SHEET{" +
                    "tsSchedule=" + Arrays.deepToString(tsSchedule) +
                    '}';
        }
    }
}
