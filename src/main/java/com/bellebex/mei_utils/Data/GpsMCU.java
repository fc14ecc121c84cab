/*
 * Holds one snapshot of GPS and cellular status and packs it into a fixed byte frame with tobytes.
 * It is filled in one of two ways. The first is from a GpsBeen plus device identifiers: IMEI from
 * Parameter, SIM number, IMSI and ICCID from DeviceUtil, and a version name passed in. The second
 * is by decoding a byte array whose layout matches tobytes only for the first 24 bytes and then
 * carries run distance and run time. Times are counted in seconds since 2000-01-01, and getGPSTime
 * converts SEC back to epoch milliseconds for toString. Coordinates are stored as degrees times
 * 1,000,000.
 */
package com.bellebex.mei_utils.Data;

import com.bellebex.mei_utils.DeviceUtil;
import com.bellebex.mei_utils.MyApp;
import com.example.trackergps.Util.DateUtil;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.GpsBeen;
import com.bratara.eep2idhelper.model.peripherals.PerGPSInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GpsMCU implements Serializable {
    public GpsMCU(GpsBeen gpsBeen, String VersionName) {
        UTCTime = new byte[6];
        IMEI = new byte[17];
        SIMNum = new byte[17];
        IMSI = new byte[17];
        CCID = new byte[21];
        VERSION = new byte[33];
        // The cell fields start at 0 and change only when the station ID parses. A null GpsBeen
        // leaves every position field at 0 and takes the time from the system clock instead.
        NITZSEC = 0;

        MCC = 0;
        MNC = 0;
        LAC = 0;
        CI = 0;

        if (gpsBeen != null) {
            Fix = gpsBeen.getGpsValid() ? 1 : 0;
            // Degrees are scaled to millionths, and the cast truncates instead of rounding; for
            // example, 31.2345679 becomes 31234567.
            Lat = (long) (gpsBeen.getLatitude() * (float) 1000000);
            Lon = (long) (gpsBeen.getLongitude() * (float) 1000000);
            Alt = (int) gpsBeen.getAltitude();
            Speed = (int) gpsBeen.getSpeed();
            Direction = (int) gpsBeen.getAzimuth();
            SatelliteNum = gpsBeen.getSatelliteNumber();
            // DOP values are kept in tenths: an HDOP of 1.26 becomes 12 after truncation.
            HDOP = (int) (gpsBeen.getHdop() * 10);
            PDOP = (int) (gpsBeen.getPdop() * 10);
            // SEC and UTCTime come from the same GPS timestamp: SEC as seconds since 2000-01-01,
            // and UTCTime as six yyMMddHHmmss fields.
            SEC = gettime(gpsBeen.getGpsTime());
            UTCTime = datetoBCDbyte(gpsBeen.getGpsTime());
            CSQ = gpsBeen.getGsmSignal();
            //MCC|MNC|LAC|CI

            String bsId = gpsBeen.getGsmStationID();
            // A station ID with no '|' leaves all cell fields at 0 and keeps CSQ as read.
            if (bsId.indexOf("|") >= 0) {
              try {
                MCC = Integer.valueOf(bsId.substring(0, bsId.indexOf("|")));
                bsId = bsId.substring(bsId.indexOf("|") + 1);
                // Each deeper field is parsed only when another '|' remains, so a shorter string
                // fills only the leading fields.
                if (bsId.indexOf("|") >= 0) {
                    MNC = Integer.valueOf(bsId.substring(0, bsId.indexOf("|")));
                    bsId = bsId.substring(bsId.indexOf("|") + 1);
                    if (bsId.indexOf("|") >= 0) {
                        LAC = Integer.valueOf(bsId.substring(0, bsId.indexOf("|")), 16);
                        bsId = bsId.substring(bsId.indexOf("|") + 1);
                        CI = Integer.valueOf(bsId, 16);

                    }
                }
              } catch (NumberFormatException e) {
                // a hex (CDMA sid|nid|bsid) or missing ("null") field leaves it and the rest at 0
              }
                // This check runs only when a '|' was found. An MCC of 0, or one that failed to
                // parse, also zeroes the signal value.
                if (MCC == 0) CSQ = 0;
            }

            RoamFlag = gpsBeen.getRoamFlag();
            NetStatus = gpsBeen.getNetStatus();
        } else {
            Fix = 0;
            Lat = (long) (0);
            Lon = (long) (0);
            Alt = 0;
            Speed = 0;
            Direction = 0;
            SatelliteNum = 0;
            HDOP = 0;
            PDOP = 0;
            Date localdate = new Date(System.currentTimeMillis());
            SEC = gettime(localdate);
            UTCTime = datetoBCDbyte(localdate);
            CSQ = 0;
            RoamFlag = 0;
            NetStatus = 0;
        }
        // ByteUtilPlus.getBytes is given the same widths as the default arrays (17, 17, 17, 21 and
        // 33), and these fields are appended in that order by tobytes.
        IMEI = ByteUtilPlus.getBytes(Parameter.INSTANCE.getIMEI(), 17);
        SIMNum = ByteUtilPlus.getBytes(DeviceUtil.Companion.getInstance().getSimNo(), 17);
        IMSI = ByteUtilPlus.getBytes(DeviceUtil.Companion.getInstance().getIMSI(), 17);
        CCID = ByteUtilPlus.getBytes(DeviceUtil.Companion.getInstance().getIccid(), 21);
        String VerNum = VersionName;
        VERSION = ByteUtilPlus.getBytes(VerNum, 33);

        //取当前系统时间
        if (MyApp.Companion.getMNitzTime()) {
            NITZSEC = gettime(System.currentTimeMillis());
        } else {
            NITZSEC = 0;
        }
    }

    /**
     * Reads single bytes for Fix and satellite count, then 2-byte speed, altitude, direction and
     * HDOP, 4-byte Lat, Lon and SEC, and 2-byte PDOP. Those first 24 bytes line up with tobytes.
     * Run distance and run time are then read at 24 and 28, where tobytes instead writes CSQ and
     * cell data. The identity arrays keep their zero-filled defaults.
     */
    public GpsMCU(byte[] info) {
        Fix = ByteUtilPlus.getInt(info[0]);
        SatelliteNum = ByteUtilPlus.getInt(info[1]);
        Speed = ByteUtilPlus.getShort2Int(info, 2); //km/h
        Alt = ByteUtilPlus.getShort2Int(info, 4);
        Direction = ByteUtilPlus.getShort2Int(info, 6);  // 0-360
        HDOP = ByteUtilPlus.getShort2Int(info, 8);
        Lat = ByteUtilPlus.getInt(info, 10);
        Lon = ByteUtilPlus.getInt(info, 14);
        SEC = ByteUtilPlus.getInt(info, 18);
        PDOP = ByteUtilPlus.getShort2Int(info, 22);
        RUN_DIS = ByteUtilPlus.getInt(info, 24);
        RUN_SEC = ByteUtilPlus.getInt(info, 28);
    }

    private int Fix = 0;
    private long Lat = 0;
    private long Lon = 0;
    private int Alt = 0;
    private int Speed = 0; //km/h
    private int Direction = 0;  // 0-360
    private int SatelliteNum = 0;
    /**
     * UTCTime holds six bytes for year (two digits), month, day, hour, minute and second. tobytes
     * does not write it.
     */
    private byte[] UTCTime = new byte[6];

    private int CSQ = 0;
    private int MCC = 0;
    private int MNC = 0;
    private int LAC = 0;
    private long CI = 0;
    private int RoamFlag = 0;
    private int NetStatus = 0;
    private byte[] IMEI = new byte[17];
    private byte[] SIMNum = new byte[17];
    private byte[] IMSI = new byte[17];
    private byte[] CCID = new byte[21];
    private byte[] VERSION = new byte[33];
    private long NITZSEC = 0;
    private long SEC;
    private int HDOP;
    private int PDOP;
    private long RUN_DIS = 0;
    private long RUN_SEC = 0;

    /**
     * yy2000 is local midnight on 2000-01-01 in the default zone, and the raw offset is subtracted
     * again. The result is therefore seconds since 2000-01-01 UTC whenever today's raw offset
     * equals the one in 2000. For example, in UTC+8 yy2000 is 946656000000 and the offset is
     * 28800000, so the result is (t - 946684800000) / 1000. If parsing fails, yy2000 stays 0 and
     * the base falls back to 1970.
     */
    public long gettime(Date inDate) {
        int offset = TimeZone.getDefault().getRawOffset();
        long yy2000 = 0;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date yy2000date = dfs.parse("2000-01-01 00:00:00");
            yy2000 = yy2000date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (inDate.getTime() - yy2000 - offset) / 1000;
    }

    /**
     * Same computation as gettime(Date), but for a timestamp already given in epoch milliseconds.
     */
    public long gettime(long time) {
        int offset = TimeZone.getDefault().getRawOffset();
        long yy2000 = 0;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date yy2000date = dfs.parse("2000-01-01 00:00:00");
            yy2000 = yy2000date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (time - yy2000 - offset) / 1000;
    }


    /**
     * Formats in the default time zone, then turns each two-digit group into one byte with its
     * decimal value; for example, minutes "07" become 7.
     */
    private byte[] datetoBCDbyte(Date inDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String GpsTime = sdf.format(inDate);
        return new byte[]{
                ByteUtilPlus.getByte(Integer.valueOf(GpsTime.substring(0, 2))),
                ByteUtilPlus.getByte(Integer.valueOf(GpsTime.substring(2, 4))),
                ByteUtilPlus.getByte(Integer.valueOf(GpsTime.substring(4, 6))),
                ByteUtilPlus.getByte(Integer.valueOf(GpsTime.substring(6, 8))),
                ByteUtilPlus.getByte(Integer.valueOf(GpsTime.substring(8, 10))),
                ByteUtilPlus.getByte(Integer.valueOf(GpsTime.substring(10)))
        };
    }

    /**
     * Appends fields one after another to a growing array. Fix, SatelliteNum, CSQ, RoamFlag and
     * NetStatus take 1 byte each. Speed, Alt, Direction, HDOP, PDOP, MCC, MNC and LAC take 2 bytes
     * each. Lat, Lon, SEC, CI and NITZSEC take 4 bytes each. With the default identity widths the
     * frame is 37 + 105 + 4 = 146 bytes. UTCTime, RUN_DIS and RUN_SEC are not included.
     */
    public byte[] tobytes() {
        byte[] temp = {};
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.getByte(Fix));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.getByte(SatelliteNum));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(Speed));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(Alt));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(Direction));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(HDOP));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get4Bytes(Lat));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get4Bytes(Lon));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get4Bytes(SEC));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(PDOP));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.getByte(CSQ));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(MCC));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(MNC));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get2lenBigEnd(LAC));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get4Bytes(CI));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.getByte(RoamFlag));
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.getByte(NetStatus));
        temp = ByteUtilPlus.bytesAdd(temp, IMEI);
        temp = ByteUtilPlus.bytesAdd(temp, SIMNum);
        temp = ByteUtilPlus.bytesAdd(temp, IMSI);
        temp = ByteUtilPlus.bytesAdd(temp, CCID);
        temp = ByteUtilPlus.bytesAdd(temp, VERSION);
        temp = ByteUtilPlus.bytesAdd(temp, ByteUtilPlus.get4Bytes(NITZSEC));
        return temp;
    }

    public int getFix() {
        return Fix;
    }

    public void setFix(int fix) {
        Fix = fix;
    }

    public long getLat() {
        return Lat;
    }

    public void setLat(long lat) {
        Lat = lat;
    }

    public long getLon() {
        return Lon;
    }

    public void setLon(long lon) {
        Lon = lon;
    }

    public int getAlt() {
        return Alt;
    }

    public void setAlt(int alt) {
        Alt = alt;
    }

    public int getSpeed() {
        return Speed;
    }

    public void setSpeed(int speed) {
        Speed = speed;
    }

    public int getDirection() {
        return Direction;
    }

    public void setDirection(int direction) {
        Direction = direction;
    }

    public int getSatelliteNum() {
        return SatelliteNum;
    }

    public void setSatelliteNum(int satelliteNum) {
        SatelliteNum = satelliteNum;
    }

    public byte[] getUTCTime() {
        return UTCTime;
    }

    public void setUTCTime(byte[] UTCTime) {
        this.UTCTime = UTCTime;
    }

    public int getCSQ() {
        return CSQ;
    }

    public void setCSQ(int CSQ) {
        this.CSQ = CSQ;
    }

    public int getMCC() {
        return MCC;
    }

    public void setMCC(int MCC) {
        this.MCC = MCC;
    }

    public int getMNC() {
        return MNC;
    }

    public void setMNC(int MNC) {
        this.MNC = MNC;
    }

    public int getLAC() {
        return LAC;
    }

    public void setLAC(int LAC) {
        this.LAC = LAC;
    }

    public long getCI() {
        return CI;
    }

    public void setCI(long CellID) {
        this.CI = CellID;
    }

    public int getRoamFlag() {
        return RoamFlag;
    }

    public void setRoamFlag(int roamFlag) {
        RoamFlag = roamFlag;
    }

    public int getNetStatus() {
        return NetStatus;
    }

    public void setNetStatus(int netStatus) {
        NetStatus = netStatus;
    }

    public byte[] getIMEI() {
        return IMEI;
    }

    public void setIMEI(byte[] IMEI) {
        this.IMEI = IMEI;
    }

    public byte[] getSIMNum() {
        return SIMNum;
    }

    public void setSIMNum(byte[] SIMNum) {
        this.SIMNum = SIMNum;
    }

    public byte[] getIMSI() {
        return IMSI;
    }

    public void setIMSI(byte[] IMSI) {
        this.IMSI = IMSI;
    }

    public byte[] getCCID() {
        return CCID;
    }

    public void setCCID(byte[] CCID) {
        this.CCID = CCID;
    }

    public byte[] getVERSION() {
        return VERSION;
    }

    public void setVERSION(byte[] VERSION) {
        this.VERSION = VERSION;
    }

    public long getSEC() {
        return SEC;
    }

    public void setSEC(long SEC) {
        this.SEC = SEC;
    }

    public int getHDOP() {
        return HDOP;
    }

    public void setHDOP(int HDOP) {
        this.HDOP = HDOP;
    }

    public int getPDOP() {
        return PDOP;
    }

    public void setPDOP(int PDOP) {
        this.PDOP = PDOP;
    }

    public long getRUN_DIS() {
        return RUN_DIS;
    }

    public void setRUN_DIS(long RUN_DIS) {
        this.RUN_DIS = RUN_DIS;
    }

    public long getRUN_SEC() {
        return RUN_SEC;
    }

    public void setRUN_SEC(long RUN_SEC) {
        this.RUN_SEC = RUN_SEC;
    }


    @Override
    public String toString() {
        // The date shown is SEC converted back to epoch milliseconds through getGPSTime.
        String time3 = DateUtil.Companion.getInstance().DateToString11(new Date(getGPSTime()));
        return "GpsMCU{" +
                "Fix=" + Fix +
                ", Lat=" + Lat +
                ", Lon=" + Lon +
                ", Alt=" + Alt +
                ", Speed=" + Speed +
                ", Direction=" + Direction +
                ", SatelliteNum=" + SatelliteNum +
                ", SEC=" + SEC +
                ", date=" + time3 +
                ", HDOP=" + HDOP +
                ", PDOP=" + PDOP +
                ", CSQ=" + CSQ +
                ", MCC=" + MCC +
                ", MNC=" + MNC +
                ", LAC=" + LAC +
                ", CI=" + CI +
                ", RoamFlag=" + RoamFlag +
                ", NetStatus=" + NetStatus +
                ", IMEI=" + ByteUtilPlus.getString(IMEI) +
                ", SIMNum=" + ByteUtilPlus.getString(SIMNum) +
                ", IMSI=" + ByteUtilPlus.getString(IMSI) +
                ", CCID=" + ByteUtilPlus.getString(CCID) +
                ", VERSION=" + ByteUtilPlus.getString(VERSION) +
                ", NITZSEC=" + NITZSEC +
                ", RUN_DIS=" + RUN_DIS +
                ", RUN_SEC=" + RUN_SEC +
                '}';
    }

    /**
     * Rounds half-up to six decimals and then narrows to float, which keeps only about seven
     * significant digits, so large coordinates may lose their last decimals.
     */
    public float get6float(Double f) {
        BigDecimal b = new BigDecimal(f);
        return (float) b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // seconds since 2000-01-01 to epoch milliseconds
    public long getGPSTime() {
        // For example, SEC = 86400 gives (86400 + 946684800) × 1000 = 946771200000 ms.
        return (SEC + 946684800L) * 1000;
    }

    public String toLatLngString() {
        // Divides by 1000000.0 so the fraction survives the division; for example, Lat 31234567
        // gives 31.234567.
        return get6float(Lat / 1000000.0) + "," + get6float(Lon / 1000000.0);
    }

    public void setGpsFromPerGPSInfo(PerGPSInfo info) {
        // Copies only fix, speed, altitude, heading and coordinates; time, DOP, satellite count
        // and cell fields keep their earlier values.
        Fix = info.getFIX();
        Speed = info.getSPEED();
        Alt = info.getALT();
        Direction = info.getHEAD();
        Lat = info.getLAT() * 1l;
        Lon = info.getLNG() * 1l;
    }

}
