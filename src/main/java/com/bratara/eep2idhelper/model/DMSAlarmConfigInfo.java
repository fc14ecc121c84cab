/*
 * Holds one DMS alarm configuration block as a fixed 63-byte record and converts it both ways. The
 * byte-array constructor slices the record at fixed offsets into a version byte, two-byte values
 * and four nested Alarm_DDW groups. toBytes appends the same fields back in the same order and
 * with the same widths. The String constructor first turns its text into bytes and then takes the
 * byte-array path. EEPId and maxlen are carried on the object but are never read from or written
 * to the record. All four Alarm_DDW groups must be set before toBytes is called.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

/*
typedef struct{
    uint8  Version;                                 //版本号
    uint16 ALARM_DFW;                               //疲劳报警阈值
    uint16 ALARM_DFW_Interval_Times;                //疲劳驾驶间隔
    Alarm_DDW ALARM_DDW_UP;
    Alarm_DDW ALARM_DDW_DOWN;
    Alarm_DDW ALARM_DDW_LEFT;
    Alarm_DDW ALARM_DDW_RIGHT;
    uint16 ALARM_DYA;                               //打哈欠占比阈值
    uint16 ALARM_DYA_Interval_Times;
    uint16 ALARM_DCA_Interval_Times;                //接打电话间隔
    uint16 ALARM_DSA_Interval_Times;                //抽烟
    uint16 ALARM_DAA_Interval_Times;                //未系安全带
    uint16 Speed_DDW_MIN;
    uint16 Speed_DDW_MAX;
    uint16 Speed_DFW_MIN;
    uint16 Speed_DFW_MAX;
    uint16 Speed_DCA_MIN;
    uint16 Speed_DCA_MAX;
    uint16 Speed_DSA_MIN;
    uint16 Speed_DSA_MAX;
    uint16 Speed_DYA_MIN;
    uint16 Speed_DYA_MAX;
    uint16 Speed_DAA_MIN;
    uint16 Speed_DAA_MAX;
}struct_DMS_Alarm_Config;//DMS报警配置信息

typedef struct
{
    uint16 ALARM_DDW_ANGLE;
    uint16 ALARM_DDW_TIMES;
    uint16 ALARM_Interval_Times;
}Alarm_DDW;

 */
public class DMSAlarmConfigInfo implements Serializable{

    /**
     * Record length in bytes is 1 version byte, two 2-byte values, four 6-byte Alarm_DDW groups,
     * five 2-byte alarm values and twelve 2-byte speed limits, so 1+2+2+24+10+24 = 63. The
     * constructor offsets below add up to this same total.
     */
    public static final int SIZE = 1+2+2+Alarm_DDW.SIZE*4+2*5+2*12;


    /**
     * EEPId and maxlen appear only on the object and in toString. Neither the constructor nor
     * toBytes touches them, so they stay 0 unless a setter changes them.
     */
    private int EEPId=0;
    private int maxlen=0;
    private byte version;
    private int alarm_dfw;
    private int alarm_dfw_interval_times;
    /**
     * The four Alarm_DDW groups stay null until the byte-array constructor succeeds or a setter
     * supplies them. toBytes calls toBytes on each of them.
     */
    private Alarm_DDW alarm_ddw_up;
    private Alarm_DDW alarm_ddw_down;
    private Alarm_DDW alarm_ddw_left;
    private Alarm_DDW alarm_ddw_right;
    private int alarm_dya;
    private int alarm_dya_interval_times;
    private int alarm_dca_interval_times;
    private int alarm_dsa_interval_times;
    private int alarm_daa_interval_times;
    /**
     * Speed limits come in min/max pairs for each alarm kind and are stored in that order in the
     * record and in toBytes. Nothing here checks that min is below max.
     */
    private int speed_ddw_min;
    private int speed_ddw_max;
    private int speed_dfw_min;
    private int speed_dfw_max;
    private int speed_dca_min;
    private int speed_dca_max;
    private int speed_dsa_min;
    private int speed_dsa_max;
    private int speed_dya_min;
    private int speed_dya_max;
    private int speed_daa_min;
    private int speed_daa_max;

    /**
     * Leaves every numeric field at zero and every Alarm_DDW group null. The four Alarm_DDW
     * setters must therefore be called before toBytes.
     */
    public DMSAlarmConfigInfo(){}

    /**
     * Parses a whole record. Each trailing comment gives the field width, and each offset is the
     * previous offset plus that width: for example, 1 plus 2 gives 3 for the second value.
     */
    public DMSAlarmConfigInfo(byte[] data){
        // Any length other than 63 leaves the object as the no-argument constructor would, with
        // zeros and null groups, instead of throwing. A longer array is rejected too rather than
        // cut down.
        if(data.length!=SIZE)
            return ;
        version = data[0];//1
        alarm_dfw = ByteUtilPlus.getShort2Int(data,1);//2
        alarm_dfw_interval_times = ByteUtilPlus.getShort2Int(data,3);//2

        // Each direction group takes the next 6-byte slice: up at 5, down at 11, left at 17 and
        // right at 23, ending at byte 28, so the next value starts at 29. Each slice goes to
        // Alarm_DDW, which reads its own offsets 0, 2 and 4.
        alarm_ddw_up = new Alarm_DDW(ByteUtilPlus.subByte(data,5, Alarm_DDW.SIZE));//6
        alarm_ddw_down = new Alarm_DDW(ByteUtilPlus.subByte(data,11, Alarm_DDW.SIZE));//6
        alarm_ddw_left = new Alarm_DDW(ByteUtilPlus.subByte(data,17, Alarm_DDW.SIZE));//6
        alarm_ddw_right = new Alarm_DDW(ByteUtilPlus.subByte(data,23, Alarm_DDW.SIZE));//6

        // The five alarm values occupy offsets 29, 31, 33, 35 and 37, two bytes each, so the speed
        // limits begin at 39.
        alarm_dya = ByteUtilPlus.getShort2Int(data,29);//2
        alarm_dya_interval_times = ByteUtilPlus.getShort2Int(data,31);//2
        alarm_dca_interval_times = ByteUtilPlus.getShort2Int(data,33);//2
        alarm_dsa_interval_times = ByteUtilPlus.getShort2Int(data,35);//2
        alarm_daa_interval_times = ByteUtilPlus.getShort2Int(data,37);//2

        // The speed pairs run from offset 39 to 61. The last value, at 61, fills bytes 61 and 62,
        // which is the final byte of the 63-byte record.
        speed_ddw_min = ByteUtilPlus.getShort2Int(data,39);//2
        speed_ddw_max = ByteUtilPlus.getShort2Int(data,41);//2
        speed_dfw_min = ByteUtilPlus.getShort2Int(data,43);//2
        speed_dfw_max = ByteUtilPlus.getShort2Int(data,45);//2
        speed_dca_min = ByteUtilPlus.getShort2Int(data,47);//2
        speed_dca_max = ByteUtilPlus.getShort2Int(data,49);//2
        speed_dsa_min = ByteUtilPlus.getShort2Int(data,51);//2
        speed_dsa_max = ByteUtilPlus.getShort2Int(data,53);//2
        speed_dya_min = ByteUtilPlus.getShort2Int(data,55);//2
        speed_dya_max = ByteUtilPlus.getShort2Int(data,57);//2
        speed_daa_min = ByteUtilPlus.getShort2Int(data,59);//2
        speed_daa_max = ByteUtilPlus.getShort2Int(data,61);//2
    }

    /**
     * Converts the text with ByteUtilPlus.toByteArray and reuses the byte-array path. Text that
     * does not yield exactly 63 bytes therefore produces a default-filled object.
     */
    public DMSAlarmConfigInfo(String data){
       this(ByteUtilPlus.toByteArray(data));
    }

    /**
     * Rebuilds the record in the same field order and with the same widths that the byte-array
     * constructor reads. A parsed object that is serialized again keeps every field at its
     * original offset.
     */
    public byte[] toBytes(){
        // fields are appended one at a time in struct order
        byte[] result = ByteUtilPlus.bytesContact(ByteUtilPlus.get1Bytes(version),
                ByteUtilPlus.get2lenBigEnd(alarm_dfw));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(alarm_dfw_interval_times));
        // Each Alarm_DDW contributes its own 6-byte array in the order up, down, left, right,
        // matching offsets 5, 11, 17 and 23. Each group must be non-null at this point.
        result = ByteUtilPlus.bytesContact(result, alarm_ddw_up.toBytes());
        result = ByteUtilPlus.bytesContact(result, alarm_ddw_down.toBytes());
        result = ByteUtilPlus.bytesContact(result, alarm_ddw_left.toBytes());
        result = ByteUtilPlus.bytesContact(result, alarm_ddw_right.toBytes());
        // The five alarm values follow the groups in the same order the parser reads them, at
        // offsets 29 through 37.
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(alarm_dya));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(alarm_dya_interval_times));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(alarm_dca_interval_times));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(alarm_dsa_interval_times));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(alarm_daa_interval_times));
        // Speed limits follow as min then max for each kind, matching offsets 39 through 61 of the
        // parser.
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_ddw_min));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_ddw_max));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dfw_min));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dfw_max));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dca_min));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dca_max));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dsa_min));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dsa_max));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dya_min));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_dya_max));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_daa_min));
        result = ByteUtilPlus.bytesContact(result, ByteUtilPlus.get2lenBigEnd(speed_daa_max));
        return result;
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

    public int getAlarm_dfw() {
        return alarm_dfw;
    }

    public void setAlarm_dfw(int alarm_dfw) {
        this.alarm_dfw = alarm_dfw;
    }

    public Alarm_DDW getAlarm_ddw_up() {
        return alarm_ddw_up;
    }

    public void setAlarm_ddw_up(Alarm_DDW alarm_ddw_up) {
        this.alarm_ddw_up = alarm_ddw_up;
    }

    public Alarm_DDW getAlarm_ddw_down() {
        return alarm_ddw_down;
    }

    public void setAlarm_ddw_down(Alarm_DDW alarm_ddw_down) {
        this.alarm_ddw_down = alarm_ddw_down;
    }

    public Alarm_DDW getAlarm_ddw_left() {
        return alarm_ddw_left;
    }

    public void setAlarm_ddw_left(Alarm_DDW alarm_ddw_left) {
        this.alarm_ddw_left = alarm_ddw_left;
    }

    public Alarm_DDW getAlarm_ddw_right() {
        return alarm_ddw_right;
    }

    public void setAlarm_ddw_right(Alarm_DDW alarm_ddw_right) {
        this.alarm_ddw_right = alarm_ddw_right;
    }

    public int getAlarm_dya() {
        return alarm_dya;
    }

    public void setAlarm_dya(int alarm_dya) {
        this.alarm_dya = alarm_dya;
    }


    public int getSpeed_ddw_min() {
        return speed_ddw_min;
    }

    public void setSpeed_ddw_min(int speed_ddw_min) {
        this.speed_ddw_min = speed_ddw_min;
    }

    public int getSpeed_ddw_max() {
        return speed_ddw_max;
    }

    public void setSpeed_ddw_max(int speed_ddw_max) {
        this.speed_ddw_max = speed_ddw_max;
    }

    public int getSpeed_dfw_min() {
        return speed_dfw_min;
    }

    public void setSpeed_dfw_min(int speed_dfw_min) {
        this.speed_dfw_min = speed_dfw_min;
    }

    public int getSpeed_dfw_max() {
        return speed_dfw_max;
    }

    public void setSpeed_dfw_max(int speed_dfw_max) {
        this.speed_dfw_max = speed_dfw_max;
    }

    public int getSpeed_dca_min() {
        return speed_dca_min;
    }

    public void setSpeed_dca_min(int speed_dca_min) {
        this.speed_dca_min = speed_dca_min;
    }

    public int getSpeed_dca_max() {
        return speed_dca_max;
    }

    public void setSpeed_dca_max(int speed_dca_max) {
        this.speed_dca_max = speed_dca_max;
    }

    public int getSpeed_dsa_min() {
        return speed_dsa_min;
    }

    public void setSpeed_dsa_min(int speed_dsa_min) {
        this.speed_dsa_min = speed_dsa_min;
    }

    public int getSpeed_dsa_max() {
        return speed_dsa_max;
    }

    public void setSpeed_dsa_max(int speed_dsa_max) {
        this.speed_dsa_max = speed_dsa_max;
    }

    public int getSpeed_dya_min() {
        return speed_dya_min;
    }

    public void setSpeed_dya_min(int speed_dya_min) {
        this.speed_dya_min = speed_dya_min;
    }

    public int getSpeed_dya_max() {
        return speed_dya_max;
    }

    public void setSpeed_dya_max(int speed_dya_max) {
        this.speed_dya_max = speed_dya_max;
    }

    public int getSpeed_daa_min() {
        return speed_daa_min;
    }

    public void setSpeed_daa_min(int speed_daa_min) {
        this.speed_daa_min = speed_daa_min;
    }

    public int getSpeed_daa_max() {
        return speed_daa_max;
    }

    public void setSpeed_daa_max(int speed_daa_max) {
        this.speed_daa_max = speed_daa_max;
    }

    public int getAlarm_dfw_interval_times() {
        return alarm_dfw_interval_times;
    }

    public void setAlarm_dfw_interval_times(int alarm_dfw_interval_times) {
        this.alarm_dfw_interval_times = alarm_dfw_interval_times;
    }

    public int getAlarm_dya_interval_times() {
        return alarm_dya_interval_times;
    }

    public void setAlarm_dya_interval_times(int alarm_dya_interval_times) {
        this.alarm_dya_interval_times = alarm_dya_interval_times;
    }

    public int getAlarm_dca_interval_times() {
        return alarm_dca_interval_times;
    }

    public void setAlarm_dca_interval_times(int alarm_dca_interval_times) {
        this.alarm_dca_interval_times = alarm_dca_interval_times;
    }

    public int getAlarm_dsa_interval_times() {
        return alarm_dsa_interval_times;
    }

    public void setAlarm_dsa_interval_times(int alarm_dsa_interval_times) {
        this.alarm_dsa_interval_times = alarm_dsa_interval_times;
    }

    public int getAlarm_daa_interval_times() {
        return alarm_daa_interval_times;
    }

    public void setAlarm_daa_interval_times(int alarm_daa_interval_times) {
        this.alarm_daa_interval_times = alarm_daa_interval_times;
    }

    /**
     * Prints every field, including EEPId and maxlen, which are not part of the byte record. Each
     * group is printed through Alarm_DDW.toString, and a null group prints as null.
     */
    @Override
    public String toString() {
        return "DMSAlarmConfigInfo{" +
                "EEPId=" + EEPId +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", alarm_dfw=" + alarm_dfw +
                ", alarm_dfw_interval_times=" + alarm_dfw_interval_times +
                ", alarm_ddw_up=" + alarm_ddw_up +
                ", alarm_ddw_down=" + alarm_ddw_down +
                ", alarm_ddw_left=" + alarm_ddw_left +
                ", alarm_ddw_right=" + alarm_ddw_right +
                ", alarm_dya=" + alarm_dya +
                ", alarm_dya_interval_times=" + alarm_dya_interval_times +
                ", alarm_dca_interval_times=" + alarm_dca_interval_times +
                ", alarm_dsa_interval_times=" + alarm_dsa_interval_times +
                ", alarm_daa_interval_times=" + alarm_daa_interval_times +
                ", speed_ddw_min=" + speed_ddw_min +
                ", speed_ddw_max=" + speed_ddw_max +
                ", speed_dfw_min=" + speed_dfw_min +
                ", speed_dfw_max=" + speed_dfw_max +
                ", speed_dca_min=" + speed_dca_min +
                ", speed_dca_max=" + speed_dca_max +
                ", speed_dsa_min=" + speed_dsa_min +
                ", speed_dsa_max=" + speed_dsa_max +
                ", speed_dya_min=" + speed_dya_min +
                ", speed_dya_max=" + speed_dya_max +
                ", speed_daa_min=" + speed_daa_min +
                ", speed_daa_max=" + speed_daa_max +
                '}';
    }

    /**
     * This is a non-static inner class, so every Alarm_DDW belongs to an enclosing
     * DMSAlarmConfigInfo. Code outside this class must create one through an existing instance, as
     * outer.new Alarm_DDW().
     */
    public class Alarm_DDW implements Serializable{

        /**
         * Holds three 2-byte values, angle, times and interval, at offsets 0, 2 and 4.
         */
        public static final int SIZE = 6;

        private int alarm_ddw_angle;
        private int alarm_ddw_times;
        private int alarm_interval_times;

        public Alarm_DDW(){}

        /**
         * Reads the three values from the start of data with no length check, so the array needs
         * at least 6 bytes. The outer constructor passes a 6-byte slice.
         */
        public Alarm_DDW(byte[] data){
            alarm_ddw_angle = ByteUtilPlus.getShort2Int(data,0);
            alarm_ddw_times= ByteUtilPlus.getShort2Int(data,2);
            alarm_interval_times= ByteUtilPlus.getShort2Int(data,4);
        }

        /**
         * Writes each value into a new 6-byte array at the offset the byte constructor reads it
         * from. The result is therefore always 6 bytes, whatever the field values.
         */
        public byte[] toBytes(){
            byte [] value=new byte[SIZE];
            ByteUtilPlus.upbyte(value,0,ByteUtilPlus.get2lenBigEnd(alarm_ddw_angle));
            ByteUtilPlus.upbyte(value,2,ByteUtilPlus.get2lenBigEnd(alarm_ddw_times));
            ByteUtilPlus.upbyte(value,4,ByteUtilPlus.get2lenBigEnd(alarm_interval_times));
            return value;
        }

        public int getAlarm_ddw_angle() {
            return alarm_ddw_angle;
        }

        public void setAlarm_ddw_angle(int alarm_ddw_angle) {
            this.alarm_ddw_angle = alarm_ddw_angle;
        }

        public int getAlarm_ddw_times() {
            return alarm_ddw_times;
        }

        public void setAlarm_ddw_times(int alarm_ddw_times) {
            this.alarm_ddw_times = alarm_ddw_times;
        }

        public int getAlarm_interval_times() {
            return alarm_interval_times;
        }

        public void setAlarm_interval_times(int alarm_interval_times) {
            this.alarm_interval_times = alarm_interval_times;
        }

        @Override
        public String toString() {
            return "Alarm_DDW{" +
                    "alarm_ddw_angle=" + alarm_ddw_angle +
                    ", alarm_ddw_times=" + alarm_ddw_times +
                    ", alarm_interval_times=" + alarm_interval_times +
                    '}';
        }
    }


}
