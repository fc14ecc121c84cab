/*
 * Holds a 13-byte calibration record of camera mounting offsets and vehicle dimensions, with
 * decoding and encoding kept in step. The byte[] constructor reads a version byte followed by six
 * two-byte values. toBytes emits those values in the same order, and the hex constructor routes
 * through the byte[] constructor. EEPId and maxlen are attributes of the object only and sit
 * outside the byte layout. toString prints each dimension next to its descriptive label.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class ADASCalibrationConfigInfo implements Serializable {

    /**
     * 数据包内容总长度
     */
    public static final int SIZE = 13;
    /**
     * Not encoded in the 13 bytes; only setEEPId changes it.
     */
    private int EEPId = 0; //EEPId
    private int maxlen = 0;
    private byte version; //配置版本
    private int adas_camera_height; //前ADAS摄像头安装高度（安装位置距离地面的垂直高度）
    private int adas_camera_horizon; //ADAS摄像头到车头的水平距离(摄像头安装位置到车辆前保险杠上最前端点的水平距离)
    private int adas_camera_left; //ADAS摄像头距车左距离(摄像头安装位置到车的左边缘距离)
    private int adas_car_back_axle; //车辆后轴到车头的距离
    private int adas_car_wheel_base; //车辆轴距
    private int adas_car_width;//车辆宽度

    public ADASCalibrationConfigInfo() {

    }

    /**
     * Offsets are version 0, height 1–2, horizon 3–4, left 5–6, back axle 7–8, wheel base 9–10,
     * width 11–12; 1 + 6×2 = 13, which equals SIZE.
     */
    public ADASCalibrationConfigInfo(byte[] buffer) {
        // A buffer of any other length leaves all fields at 0 without an error; for example, a
        // 16-byte alarm record passed here produces an all-zero object.
        if (buffer.length != SIZE) {
            return;
        }
        int b = 0;
        version = buffer[b++];
        // getShort2Int reads the two bytes starting at b, and b is then moved past them by hand,
        // so inserting a field means shifting every later offset.
        adas_camera_height = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        adas_camera_horizon = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        adas_camera_left = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        adas_car_back_axle = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        adas_car_wheel_base = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
        adas_car_width = ByteUtilPlus.getShort2Int(buffer, b);b+=2;
    }

    /**
     * The hex text must decode to exactly 13 bytes for any field to be filled.
     */
    public ADASCalibrationConfigInfo(String hex) {
        this(ByteUtilPlus.toByteArray(hex));
    }

    /**
     * Mirrors the byte[] constructor, with the same field order and widths and two-byte values
     * packed by get2lenBigEnd; a change to one side must be matched on the other or the two
     * layouts drift apart.
     */
    public byte[] toBytes() {
        byte[] buffer = new byte[SIZE];
        int b = 0;
        ByteUtilPlus.upbyte(buffer, b, version);b+=1;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(adas_camera_height));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(adas_camera_horizon));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(adas_camera_left));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(adas_car_back_axle));b+=2;
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(adas_car_wheel_base));b+=2;
        // b ends at 13, filling the array exactly.
        ByteUtilPlus.upbyte(buffer, b, ByteUtilPlus.get2lenBigEnd(adas_car_width));b+=2;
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

    public int getAdas_camera_height() {
        return adas_camera_height;
    }

    public void setAdas_camera_height(int adas_camera_height) {
        this.adas_camera_height = adas_camera_height;
    }

    public int getAdas_camera_horizon() {
        return adas_camera_horizon;
    }

    public void setAdas_camera_horizon(int adas_camera_horizon) {
        this.adas_camera_horizon = adas_camera_horizon;
    }

    public int getAdas_camera_left() {
        return adas_camera_left;
    }

    public void setAdas_camera_left(int adas_camera_left) {
        this.adas_camera_left = adas_camera_left;
    }

    public int getAdas_car_back_axle() {
        return adas_car_back_axle;
    }

    public void setAdas_car_back_axle(int adas_car_back_axle) {
        this.adas_car_back_axle = adas_car_back_axle;
    }

    public int getAdas_car_wheel_base() {
        return adas_car_wheel_base;
    }

    public void setAdas_car_wheel_base(int adas_car_wheel_base) {
        this.adas_car_wheel_base = adas_car_wheel_base;
    }

    public int getAdas_car_width() {
        return adas_car_width;
    }

    public void setAdas_car_width(int adas_car_width) {
        this.adas_car_width = adas_car_width;
    }

    @Override
    public String toString() {
        // The labels repeat the field descriptions so that logged output can be read without the
        // source.
        return "ADASCalibrationConfigInfo{" +
                "EEPId=" + EEPId +
                ", maxlen=" + maxlen +
                ", version=" + version +
                ", adas_camera_height(前ADAS摄像头安装高度（安装位置距离地面的垂直高度）)=" + adas_camera_height +
                ", adas_camera_horizon(ADAS摄像头到车头的水平距离(摄像头安装位置到车辆前保险杠上最前端点的水平距离))=" + adas_camera_horizon +
                ", adas_camera_left(ADAS摄像头距车左距离(摄像头安装位置到车的左边缘距离))=" + adas_camera_left +
                ", adas_car_back_axle(车辆后轴到车头的距离)=" + adas_car_back_axle +
                ", adas_car_wheel_base(车辆轴距)=" + adas_car_wheel_base +
                ", adas_car_width(车辆宽度)=" + adas_car_width +
                '}';
    }
}
