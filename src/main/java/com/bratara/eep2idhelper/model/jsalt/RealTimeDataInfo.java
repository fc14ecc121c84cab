/*
 * Decodes a fixed 26-byte real-time vehicle report into speed, mileage, altitude, coordinates, a
 * BCD timestamp and status flags, and can re-encode part of it as an alarm body. All decoding
 * happens in the constructor, from raw bytes or from text turned into bytes, and the getters only
 * return the stored results. Input of any other length is ignored, leaving every field at its
 * default.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class RealTimeDataInfo {

    private
    int speed;//瞬时车速
    private long journey;//行驶里程计数
    private int alt;//海拔
    private long lat;//纬度
    private long lon;//经度
    private byte[] dataBCD;//BCD 时间
    private int carState;//状态标志

    private long journeyBymi;//里程
    /**
     * Instance field rather than static, so each object holds its own copy of the expected length.
     */
    public final int SIZE = 26;//数据体的长度

    private float latByFloat;
    private float lonByFloat;
    private String timeStr;

    private boolean isACC ;
    private boolean isLeft;
    private boolean isRight;
    private boolean isWiper;
    private boolean isBrake;
    private boolean isCard;
    private boolean isPositioning;

    /**
     * Null when the BCD text fails to parse.
     */
    private Date time;


    private RealTimeDataInfo() {

    }

    public RealTimeDataInfo(byte[] data) {
        // Offsets read are 0 speed, 2–5 mileage, 8–9 altitude, 10–13 latitude, 14–17 longitude,
        // 18–23 time and 24–25 status. Bytes 1, 6 and 7 are skipped.
        if (data.length == SIZE) {
            speed = ByteUtilPlus.getInt(data[0]);//瞬时车速
            journey = ByteUtilPlus.get4Long(data, 2);//行驶里程计数
            // Multiplies the mileage count by 100, so a count of 1234 gives 123400.
            journeyBymi = journey * 100;//里程
            alt = ByteUtilPlus.getShort2Int(data, 8);//海拔
            lat = ByteUtilPlus.get4Long(data, 10);//纬度
            // Divides the raw value by 1,000,000, so 31230000 becomes 31.23, within float
            // precision.
            latByFloat = lat / 1000000f;
            lon = ByteUtilPlus.get4Long(data, 14);//经度
            lonByFloat = lon / 1000000f;
            dataBCD = ByteUtilPlus.subByte(data, 18, 6);
            timeStr = getDateStrbyBCD(dataBCD);
            time = getDatebyStr(timeStr);
            carState = ByteUtilPlus.getShort2Int(data, 24);//状态标志

            // Only status bits 0–5 and 10 are decoded, and the other bits remain only in carState.
            isACC = ByteUtilPlus.getBooleanFromBit(carState, 0);//ACC状态
            isLeft = ByteUtilPlus.getBooleanFromBit(carState, 1);//左转向灯
            isRight = ByteUtilPlus.getBooleanFromBit(carState, 2);//右转向灯
            isWiper = ByteUtilPlus.getBooleanFromBit(carState, 3);//雨刷工作状态
            isBrake = ByteUtilPlus.getBooleanFromBit(carState, 4);//刹车状态
            isCard = ByteUtilPlus.getBooleanFromBit(carState, 5);//卡工作状态
            isPositioning = ByteUtilPlus.getBooleanFromBit(carState, 10);//是否定位
        }
    }

    public RealTimeDataInfo(String dataStr) {
        // Converts the text with ByteUtilPlus.toByteArray and decodes it like raw bytes, including
        // the length check.
        this(ByteUtilPlus.toByteArray(dataStr));
    }

    //构造 返回数据体：车速 海拔 纬度 经度 时间 状态
    public byte[] toAlarmRealData() {
        // Joins, in order, speed, altitude, latitude, longitude, the six raw BCD time bytes and
        // the status word, leaving mileage out. The nesting starts from an empty array and appends
        // one field per level.
        return ByteUtilPlus.bytesContact(
                ByteUtilPlus.bytesContact(
                        ByteUtilPlus.bytesContact(
                                ByteUtilPlus.bytesContact(
                                        ByteUtilPlus.bytesContact(
                                                ByteUtilPlus.bytesContact(
                                                        new byte[0],
                                                        ByteUtilPlus.get1Bytes(speed)
                                                ),
                                                ByteUtilPlus.get2lenBigEnd(alt)
                                        ),
                                        ByteUtilPlus.get4Bytes(lat)
                                ),
                                ByteUtilPlus.get4Bytes(lon)
                        ),
                        dataBCD
                ),
                ByteUtilPlus.get2lenBigEnd(carState)
        );
    }


    /**
     * 将接收到的bcd转换为str
     *
     * @param bcd
     * @return
     */
    public  String getDateStrbyBCD(byte[] bcd) {
       // Each BCD byte prints as two hex digits, so the six time bytes give the 12-digit string
       // that the yyMMddHHmmss pattern expects.
       return ByteUtilPlus.getHexString(bcd);
    }

    /**
     * 将str 转换为date
     *
     * @param str(yyMMddHHmmss)
     * @return
     */
    public  Date getDatebyStr(String str) {
        // Creates a new formatter on each call, because SimpleDateFormat keeps mutable state while
        // parsing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Date date = null;
        // If parsing fails, the stack trace is printed and null is returned.
        try {
            long time = sdf.parse(str).getTime();
            date = new Date(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public String toString() {
        return "RealTimeDataInfo{" +
                "speed=" + speed +
                ", journey=" + journey +
                ", alt=" + alt +
                ", lat=" + lat +
                ", lon=" + lon +
                ", dataBCD=" + Arrays.toString(dataBCD) +
                ", carState=" + carState +
                ", journeyBymi=" + journeyBymi +
                ", latByFloat=" + latByFloat +
                ", lonByFloat=" + lonByFloat +
                ", timeStr='" + timeStr + '\'' +
                ", time=" + time +
                ", isACC=" + isACC +
                ", isLeft=" + isLeft +
                ", isRight=" + isRight +
                ", isWiper=" + isWiper +
                ", isBrake=" + isBrake +
                ", isCard=" + isCard +
                ", isPositioning=" + isPositioning +
                '}';
    }

    public byte[] getDataBCD() {
        return dataBCD;
    }

    public Date getTime() {
        return time;
    }

    public float getLatByFloat() {
        return latByFloat;
    }

    public float getLonByFloat() {
        return lonByFloat;
    }

    public int getAlt() {
        return alt;
    }

    public int getCarState() {
        return carState;
    }

    public int getSpeed() {
        return speed;
    }

    public long getJourney() {
        return journey;
    }

    public long getJourneyBymi() {
        return journeyBymi;
    }

    public long getLat() {
        return lat;
    }

    public long getLon() {
        return lon;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public int getSIZE() {
        return SIZE;
    }
}
