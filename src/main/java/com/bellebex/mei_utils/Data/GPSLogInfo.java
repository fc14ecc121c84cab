/*
 * Decodes one binary GPS log record into fields read at fixed byte offsets and can render the
 * record as a CSV line. The constructor parses everything up front. toCsvString reads only the
 * parsed fields plus the IMEI from Parameter. Coordinates are kept as signed integers in
 * millionths of a degree and are written back out as decimal degrees with six fraction digits.
 */
package com.bellebex.mei_utils.Data;

import android.util.Log;

import com.example.trackergps.Util.DateUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GPSLogInfo {

    public long getSec() {
        return sec;
    }

    public Date getGpsTime() {
        return gpsTime;
    }

    public long getLat() {
        return Lat;
    }

    public long getLon() {
        return Lon;
    }

    public int getSpeed() {
        return Speed;
    }

    public int getHEAD() {
        return HEAD;
    }

    public int getAlt() {
        return Alt;
    }

    public long getRUN_DIS() {
        return RUN_DIS;
    }

    public int getEVENT() {
        return EVENT;
    }

    public int getOUTSTATE() {
        return OUTSTATE;
    }

    public int getINSTATE() {
        return INSTATE;
    }

    public int getBATPERCENT() {
        return BATPERCENT;
    }

    public int getDriveTime() {
        return DriveTime;
    }

    public String getDriveID() {
        return DriveID;
    }

    public byte[] getRES() {
        return RES;
    }

    private long sec = 0;
    private Date gpsTime;
    /**
     * Lat and Lon hold degrees times 1,000,000, read as 4-byte integers from the record.
     */
    private long Lat;
    private long Lon;
    private int Speed;
    private int HEAD;
    private int Alt;
    private long RUN_DIS;
    private int EVENT;
    private int OUTSTATE;
    private int INSTATE;
    private int BATPERCENT;
    private int DriveTime;
    private String DriveID;
    private byte[] RES;
    private int DriveIDLen;

    /**
     * Field offsets: time at 0, latitude 4, longitude 8, speed 12, heading 14, altitude 16,
     * distance 18, event 22, then single bytes for out-state, in-state and battery at 24 to 26,
     * drive time 27, ID length 29, ID bytes from 30, and three reserved bytes at 61.
     */
    public GPSLogInfo(byte[] data) {

        // seconds since 2000-01-01
        sec = ByteUtilPlus.get4Long(data, 0) + 946656000L;
        // sec is multiplied by 1000 because Date takes milliseconds, and the result then goes
        // through DateUtil's ToLocalTime.
        gpsTime = DateUtil.Companion.getInstance().ToLocalTime(new Date(sec * 1000L));
        Lat = ByteUtilPlus.getInt(data, 4);
        Lon = ByteUtilPlus.getInt(data, 8);
        Speed = ByteUtilPlus.getShort2Int(data, 12);
        HEAD = ByteUtilPlus.getShort2Int(data, 14);
        Alt = ByteUtilPlus.getShort2Int(data, 16);
        RUN_DIS = ByteUtilPlus.get4Long(data, 18);
        EVENT = ByteUtilPlus.getShort2Int(data, 22);
        OUTSTATE = ByteUtilPlus.getInt(data[24]);
        INSTATE = ByteUtilPlus.getInt(data[25]);
        BATPERCENT = ByteUtilPlus.getInt(data[26]);
        DriveTime = ByteUtilPlus.getShort2Int(data, 27);
        DriveIDLen = ByteUtilPlus.getInt(data[29]);
        // The ID length comes from byte 29 of the record itself, and the ID bytes start right
        // after it at offset 30.
        DriveID = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data, 30, DriveIDLen));
        RES = ByteUtilPlus.subByte(data, 61, 3);
    }

    /**
     * Time, IMEI, Latitude, Longitude, Speed, Alt, EventFlag, Run Distance, Driver Time, Driver ID ('0' if empty)
     */
    public String toCsvString() {
        // Any exception during formatting is caught and logged, and whatever was already appended
        // is still returned.
        StringBuffer buffer = new StringBuffer("");
        try {
            buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                    format(gpsTime) + ",");
            buffer.append(Parameter.INSTANCE.getIMEI() + ",");
            // The sign is handled apart because % on a negative long gives a negative remainder.
            // For example, Lat = -12345678 prints "-12.345678", and Lat = 5000 prints "0.005000".
            if (Lat >= 0) {
                buffer.append(Lat / 1000000 + "." + String.format(Locale.US, "%06d", Lat % 1000000));
            } else {
                buffer.append("-" + (Lat * -1) / 1000000 + "." + String.format(Locale.US, "%06d", (Lat * -1) % 1000000));
            }
            buffer.append(",");
            if (Lon >= 0) {
                buffer.append(Lon / 1000000 + "." + String.format(Locale.US, "%06d", Lon % 1000000));
            } else {
                buffer.append("-" + (Lon * -1) / 1000000 + "." + String.format(Locale.US, "%06d", (Lon * -1) % 1000000));
            }
            buffer.append(",");
            buffer.append(Speed + "," + Alt + "," + EVENT + "," + RUN_DIS + "," + DriveTime + ",");
            // An empty driver ID is written as 0, so the last column is never blank.
            if (DriveID.equals("")) {
                buffer.append(0);
            } else {
                buffer.append(DriveID);
            }
        } catch (Exception e) {
            Log.e("GPSLOGIndo", e.getMessage());
        }
        return buffer.toString();
    }

}
