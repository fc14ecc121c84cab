/*
 * Holds a 17-byte DMS calibration record: five single-byte fields (version, two option bytes, and
 * the voice and calibration flags) followed by an Alarm group of three floats. The byte-array
 * constructor parses the record only when its first byte is 1. toBytes appends the same fields
 * back in the same order, and the Alarm group converts its own floats.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

/*

typedef struct{
    uint8 Version;                          //版本号
    uint8 ROM_Option;
    uint8 PC_Option;
    uint8 Voice;                            //声音通知功能开关
    uint8 Calibration;                      //校准开关
    Alarm_DDW XYZ;                          //校准参数
}struct_DMS_Calibration_Config;

typedef struct
{
    float32 x;
    float32 y;
    float32 z;
}Alarm_DDW;

 */
public class DMSCalibrationConfigInfo implements Serializable{
    /**
     * Five 1-byte fields plus the 12-byte Alarm group give 5 + 12 = 17.
     */
    public static final int SIZE = 17;


    private int EEPId=0;
    private int maxlen=0;
    private byte version;
    private byte ROM_Option;
    private byte PC_Option;
    private Boolean voice;
    private Boolean calibration;
    private Alarm xyz;


    /**
     * Starts as a version 1 record with zero options, both flags false and all three floats 0, so
     * toBytes works on a new object right away.
     */
    public DMSCalibrationConfigInfo(){
        this.version = 1;
        if(this.version==1){
            ROM_Option=0;
            PC_Option=0;
            voice=false;
            calibration=false;
            xyz=new Alarm();
        }
    }

    /**
     * Only version 1 is parsed. For any other first byte, voice, calibration and xyz stay null and
     * both options stay 0. The length is not checked, so a version 1 array needs at least 17
     * bytes.
     */
    public DMSCalibrationConfigInfo(byte[] data){
        this.version = data[0];
        if(this.version==1){
            ROM_Option=data[1];
            PC_Option=data[2];
            voice=ByteUtilPlus.getBoolean(data[3]);
            calibration=ByteUtilPlus.getBoolean(data[4]);
            // The float group starts at offset 5, right after the five single-byte fields.
            xyz=new Alarm(ByteUtilPlus.subByte(data,5, Alarm.SIZE));
        }
    }


    /**
     * Appends the five single bytes and then the 12 float bytes, in the order the constructor
     * reads them. voice, calibration and xyz must be non-null, which holds after the default
     * constructor or a version 1 parse.
     */
    public byte[] toBytes(){
        byte[] result = ByteUtilPlus.bytesAdd(new byte[0],version);
        result = ByteUtilPlus.bytesAdd(result, ByteUtilPlus.getByte(ROM_Option));
        result = ByteUtilPlus.bytesAdd(result, ByteUtilPlus.getByte(PC_Option));
        result = ByteUtilPlus.bytesAdd(result, ByteUtilPlus.getByte(voice));
        result = ByteUtilPlus.bytesAdd(result, ByteUtilPlus.getByte(calibration));
        result = ByteUtilPlus.bytesAdd(result, xyz.toBytes());
        return result;
    }

    public byte getROM_Option() {
        return ROM_Option;
    }

    public void setROM_Option(byte ROM_Option) {
        this.ROM_Option = ROM_Option;
    }

    public byte getPC_Option() {
        return PC_Option;
    }

    public void setPC_Option(byte PC_Option) {
        this.PC_Option = PC_Option;
    }

    public Boolean getVoice() {
        return voice;
    }

    public void setVoice(Boolean voice) {
        this.voice = voice;
    }

    public Boolean getCalibration() {
        return calibration;
    }

    public void setCalibration(Boolean calibration) {
        this.calibration = calibration;
    }

    public Alarm getXyz() {
        return xyz;
    }

    public void setXyz(Alarm xyz) {
        this.xyz = xyz;
    }


    @Override
    public String toString() {
        return "DMSCalibrationConfigInfo{" +
                "EEPId=" + EEPId +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", ROM_Option=" + ROM_Option +
                ", PC_Option=" + PC_Option +
                ", voice=" + voice +
                ", calibration=" + calibration +
                ", xyz=" + xyz +
                '}';
    }

    public class Alarm implements Serializable{

        public static final int SIZE = 12;

        private float x;
        private float y;
        private float z;

        public Alarm(){
            x=y=z=0f;
        }

        /**
         * Reads three floats at offsets 0, 4 and 8, so data needs at least 12 bytes.
         */
        public Alarm(byte[] data){
            x=ByteUtilPlus.getFloat(data,0);
            y=ByteUtilPlus.getFloat(data,4);
            z=ByteUtilPlus.getFloat(data,8);
        }

        /**
         * Writes x, y and z back into a 12-byte array at the same offsets 0, 4 and 8 the
         * constructor reads them from.
         */
        public byte[] toBytes(){
            byte[] value=new byte[SIZE];
            ByteUtilPlus.upbyte(value,0,ByteUtilPlus.getBytes(x));
            ByteUtilPlus.upbyte(value,4,ByteUtilPlus.getBytes(y));
            ByteUtilPlus.upbyte(value,8,ByteUtilPlus.getBytes(z));
            return value;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getZ() {
            return z;
        }

        public void setZ(float z) {
            this.z = z;
        }


        /**
         * Joins the three floats with a bar. For example, 1.5, 0.0 and -2.0 give 1.5|0.0|-2.0.
         */
        public String toxyzConfig(){
            return x+"|"+y+"|"+z;
        }


        @Override
        public String toString() {
            return "Alarm{" +
                    "x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    '}';
        }
    }


}
