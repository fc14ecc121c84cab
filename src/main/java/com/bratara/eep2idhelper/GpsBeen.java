/*
 * Models one position report for a tracker identified by snImeiId and turns it into a binary EEP
 * message. Fields are filled through the constructors, the setters, or setlocation, which copies
 * an Android Location and rounds its coordinates with get6float. getCCEByte reads the current
 * field values and groups them into one-, two- and four-byte element blocks plus a tail of
 * variable-length elements. It then prefixes a header carrying the total length and the element
 * counts, and gettime supplies the GPS time as seconds from 2000-01-01 UTC. The copy methods and
 * getNoSiginalGps build new instances, though copies share the same gpsTime Date object as their
 * source.
 */
package com.bratara.eep2idhelper;

import android.location.Location;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 位置信息对象
 */

public class GpsBeen {
    /**
     * Stays null unless setId or the full constructor sets it; neither copy method carries it
     * over, and toString then prints "null".
     */
    private Long id;//唯一id
    String snImeiId = "";//绑定的sn码或IMEI 或临时ID
    int eventCode;  //上传事件代码
    /**
     * new Date(2000) is 2000 milliseconds after the 1970 epoch, not the year 2000; it stays until
     * a constructor, setGpsTime or setlocation replaces it.
     */
    Date gpsTime = new Date(2000);  //GPS时间
    float latitude = 0;				//纬度
    float longitude = 0;				//经度
    float speed = 0;					//速度
    float altitude = 0;				//海拔高度
    float azimuth = 0;				//方向角
    float hdop = 0;					//水平精度
    float pdop=0;
    int journey = 0;                //行驶距离
    int runTime = 0;				//运行时间
    int satelliteNumber = 0;        //卫星数目
    int gsmSignal = 0;              //基站信号
    int eepId = 0;                   //eep协议编号
    String trackerState = "";       //eep协议状态位
    /**
     * Boxed, so the full constructor or setGpsValid can store null; getCCEByte unboxes it to pick
     * the fix-status byte and throws NullPointerException in that case.
     */
    Boolean gpsValid = false;       //GPS定位有效
    String gsmStationID = "";       //基站信息
    boolean isSend = false;//是否发送过
    String auxiliary = "";//辅助信息
    float cpuTem = 0;//cpu温度
    /**
     * This default of 30 goes into the packet's CPU usage element as a single byte until
     * setCpuUseage or the full constructor changes it.
     */
    int cpuUseage = 30;//cpu使用率
    /**
     * Copied by copyToNew1 but not by copyToNew, and not printed by toString.
     */
    int eventId;
    /**
     * RoamFlag and NetStatus are only stored and read through their accessors; getCCEByte and both
     * copy methods ignore them.
     */
    private int RoamFlag=0; //漫游标志
    private int NetStatus = 3; //网络模式

    public GpsBeen() {
    }

    /**
     * Sets only position, time and speed; every other field keeps its declared default, such as
     * cpuUseage 30 and an empty trackerState, and the Date is stored by reference.
     */
    public GpsBeen(float latitude, float longitude, Date gpsTime, float speed) {
        this.speed = speed;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gpsTime = gpsTime;
    }

    /**
     * Assigns every field, including id, RoamFlag and NetStatus, in parameter order; values are
     * stored as given, so a null gsmStationID later makes getCCEByte throw when it searches that
     * string.
     */
    public GpsBeen(Long id, String snImeiId, int eventCode, Date gpsTime,
                   float latitude, float longitude, float speed, float altitude,
                   float azimuth, float hdop, float pdop, int journey, int runTime,
                   int satelliteNumber, int gsmSignal, int eepId, String trackerState,
                   Boolean gpsValid, String gsmStationID, boolean isSend, String auxiliary,
                   float cpuTem, int cpuUseage, int eventId,int roamFlag,int netStatus) {
        this.id = id;
        this.snImeiId = snImeiId;
        this.eventCode = eventCode;
        this.gpsTime = gpsTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.altitude = altitude;
        this.azimuth = azimuth;
        this.hdop = hdop;
        this.pdop = pdop;
        this.journey = journey;
        this.runTime = runTime;
        this.satelliteNumber = satelliteNumber;
        this.gsmSignal = gsmSignal;
        this.eepId = eepId;
        this.trackerState = trackerState;
        this.gpsValid = gpsValid;
        this.gsmStationID = gsmStationID;
        this.isSend = isSend;
        this.auxiliary = auxiliary;
        this.cpuTem = cpuTem;
        this.cpuUseage = cpuUseage;
        this.eventId = eventId;
        this.RoamFlag = roamFlag;
        this.NetStatus = netStatus;
    }

    public String getSnImeiId() {
        return snImeiId;
    }

    public void setSnImeiId(String snImeiId) {
        this.snImeiId = snImeiId;
    }


    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public Date getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(Date gpsTime) {
        this.gpsTime = gpsTime;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getHdop() {
        return hdop;
    }

    public void setHdop(float hdop) {
        this.hdop = hdop;
    }

    public int getJourney() {
        return journey;
    }

    public void setJourney(int journey) {
        this.journey = journey;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public void setSatelliteNumber(int satelliteNumber) {
        this.satelliteNumber = satelliteNumber;
    }

    public int getGsmSignal() {
        return gsmSignal;
    }

    public void setGsmSignal(int gsmSignal) {
        this.gsmSignal = gsmSignal;
    }

    public int getEepId() {
        return eepId;
    }

    public void setEepId(int eepId) {
        this.eepId = eepId;
    }

    public String getTrackerState() {
        return trackerState;
    }

    public void setTrackerState(String trackerState) {
        this.trackerState = trackerState;
    }

    public Boolean getGpsValid() {
        return gpsValid;
    }

    public void setGpsValid(Boolean gpsValid) {
        this.gpsValid = gpsValid;
    }

    public String getGsmStationID() {
        return gsmStationID;
    }

    public void setGsmStationID(String gsmStationID) {
        this.gsmStationID = gsmStationID;
    }

    public boolean getIsSend() {
        return this.isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public String getAuxiliary() {
        return auxiliary;
    }

    public void setAuxiliary(String auxiliary) {
        this.auxiliary = auxiliary;
    }

    /**
     * Copies time, position, altitude, speed and accuracy from a Location; azimuth, satellite
     * count, gpsValid and the rest are left as they were. Coordinates and altitude are rounded to
     * six decimals by get6float, speed is multiplied by 3.6 so 10 m/s becomes 36.0, and the
     * accuracy in metres goes into hdop unconverted. A null Location stamps the current time and
     * zeroes these five values rather than keeping stale ones.
     */
    public void setlocation(Location loc) {
        if (loc != null) {
            gpsTime = new Date(loc.getTime());
            longitude = get6float(loc.getLongitude());
            latitude = get6float(loc.getLatitude());
            altitude = get6float(loc.getAltitude());
            speed = get6float(loc.getSpeed() * 3.6);//米每秒->千米每时
            hdop = loc.getAccuracy();
        } else {
            gpsTime = new Date(System.currentTimeMillis());
            longitude = 0;
            latitude = 0;
            altitude = 0;
            speed = 0;
            hdop = 0;
        }
    }

    /**
     * 克隆并生成一个新对象
     **/
    public GpsBeen copyToNew(GpsBeen oldBeen) {
        // Ignores this instance and reads only oldBeen. id, auxiliary, cpuTem, cpuUseage, eventId,
        // RoamFlag and NetStatus are not copied, so the result holds the defaults (cpuUseage 30,
        // NetStatus 3, empty auxiliary). gpsTime is the same Date object, so mutating it through
        // either instance affects both, and a null oldBeen throws on the first field read.
        GpsBeen newBeen = new GpsBeen();
        newBeen.snImeiId = oldBeen.snImeiId;
        newBeen.eventCode = oldBeen.eventCode;
        newBeen.gpsTime = oldBeen.gpsTime;
        newBeen.latitude = oldBeen.latitude;
        newBeen.longitude = oldBeen.longitude;
        newBeen.speed = oldBeen.speed;
        newBeen.altitude = oldBeen.altitude;
        newBeen.azimuth = oldBeen.azimuth;
        newBeen.hdop = oldBeen.hdop;
        newBeen.pdop = oldBeen.pdop;
        newBeen.journey = oldBeen.journey;
        newBeen.runTime = oldBeen.runTime;
        newBeen.satelliteNumber = oldBeen.satelliteNumber;
        newBeen.gsmSignal = oldBeen.gsmSignal;
        newBeen.trackerState = oldBeen.trackerState;
        newBeen.gpsValid = oldBeen.gpsValid;
        newBeen.gsmStationID = oldBeen.gsmStationID;
        newBeen.isSend = oldBeen.isSend;
        newBeen.eepId = oldBeen.eepId;
        return newBeen;
    }

    /**
     * Copies from this instance and, unlike copyToNew, also carries auxiliary and eventId; id,
     * cpuTem, cpuUseage, RoamFlag and NetStatus still fall back to defaults, and the gpsTime Date
     * is shared, not cloned.
     */
    public GpsBeen copyToNew1() {
        GpsBeen gpsBeen = new GpsBeen();
        gpsBeen.snImeiId = snImeiId;
        gpsBeen.eventCode = eventCode;
        gpsBeen.gpsTime = gpsTime;
        gpsBeen.latitude = latitude;
        gpsBeen.longitude = longitude;
        gpsBeen.speed = speed;
        gpsBeen.altitude = altitude;
        gpsBeen.azimuth = azimuth;
        gpsBeen.hdop = hdop;
        gpsBeen.pdop = pdop;
        gpsBeen.journey = journey;
        gpsBeen.runTime = runTime;
        gpsBeen.satelliteNumber = satelliteNumber;
        gpsBeen.gsmSignal = gsmSignal;
        gpsBeen.trackerState = trackerState;
        gpsBeen.gpsValid = gpsValid;

        gpsBeen.gsmStationID = gsmStationID;
        gpsBeen.isSend = isSend;
        gpsBeen.eepId = eepId;

        gpsBeen.auxiliary = auxiliary;
        gpsBeen.eventId = eventId;

        return gpsBeen;
    }

    /**
     * Placeholder for reports without a fix: current time, zero position and counters,
     * trackerState "0000" and gpsValid false. Fields it does not name, such as hdop, pdop,
     * snImeiId and eventCode, keep the zero or empty defaults of a fresh object unless the caller
     * sets them.
     */
    public static GpsBeen getNoSiginalGps() {
        GpsBeen noSiginalgps = new GpsBeen();
        noSiginalgps.gpsTime = new Date(System.currentTimeMillis());
        noSiginalgps.latitude = 0;
        noSiginalgps.longitude = 0;
        noSiginalgps.speed = 0;
        noSiginalgps.altitude = 0;
        noSiginalgps.azimuth = 0;
        noSiginalgps.journey = 0;
        noSiginalgps.runTime = 0;
        noSiginalgps.satelliteNumber = 0;
        noSiginalgps.gsmSignal = 0;
        noSiginalgps.trackerState = "0000";
        noSiginalgps.gpsValid = false;
        noSiginalgps.isSend = false;
        return noSiginalgps;
    }

    /**
     * Builds the BigDecimal from the exact binary value of the double, rounds half up at six
     * decimals, then narrows through double to float; 0.12345678 becomes 0.123457. The float keeps
     * only about seven significant digits, so 121.1234567 ends up near 121.12346, and a null
     * argument throws when it is unboxed.
     */
    public float get6float(Double num) {
        BigDecimal bd = new BigDecimal(num);
        float rate = (float) bd.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        return rate;
    }

    /**
     * Debug text of identity, position, time and status fields; pdop, auxiliary, the CPU values,
     * eventId, RoamFlag and NetStatus are not included.
     */
    @Override
    public String toString() {
        return "GpsBeen{" +
                "id='" + id + '\'' +
                "snImeiId='" + snImeiId + '\'' +
                ", eventCode=" + eventCode +
                ", gpsTime=" + gpsTime +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", speed=" + speed +
                ", isSend=" + isSend +
                ", eepId=" + eepId +
                ", altitude=" + altitude +
                ", azimuth=" + azimuth +
                ", hdop=" + hdop +
                ", journey=" + journey +
                ", runTime=" + runTime +
                ", satelliteNumber=" + satelliteNumber +
                ", gsmSignal=" + gsmSignal +
                ", trackerState='" + trackerState + '\'' +
                ", gpsValid=" + gpsValid +
                ", gsmStationID='" + gsmStationID + '\'' +
                '}';
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getCpuTem() {
        return this.cpuTem;
    }

    public void setCpuTem(float cpuTem) {
        this.cpuTem = cpuTem;
    }

    public int getCpuUseage() {
        return this.cpuUseage;
    }

    public void setCpuUseage(int cpuUseage) {
        this.cpuUseage = cpuUseage;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Passes alarm group 4 and alarm id 3, both non-negative, so packets built through this
     * overload always contain the alarm element.
     */
    public byte[] getCCEByte(boolean mile) {
        return getCCEByte(mile, 4, 3);
    }

    /**
     * Lays out the packet as header, four one-byte elements (ByteCCE), four two-byte elements
     * (ByteDh), the four-byte block, then variable-length elements. Speed, azimuth, HDOP and
     * altitude are truncated to int before two-byte encoding, so 59.9 km/h is sent as 59, and CPU
     * temperature goes out in hundredths, 45.5 becoming 4550. All values are read from the fields
     * at call time. mile sets the state slot, a negative alarmGroupCode or alarmId drops the alarm
     * element, and eventCode 114 or 93 with a matching auxiliary adds a custom element.
     */
    public byte[] getCCEByte(boolean mile, int alarmGroupCode, long alarmId) {
        // Collects the variable-length elements; every block appended here must be matched by a
        // logsize increment, because the header counts come from logsize, not from this array.
        byte[] bytes = new byte[]{};

        //固定结构
        byte[] ByteCCE = new byte[]{ByteUtilPlus.getByte(1),
                ByteUtilPlus.getByte(eventCode), //事件代码
                ByteUtilPlus.getByte(5), //GPS定位数据的元素编码
                gpsValid ? ByteUtilPlus.getByte(1) : ByteUtilPlus.getByte(0), //uint8 定位状态1有效0无效
                ByteUtilPlus.getByte(6), //GPS卫星颗数编码
                ByteUtilPlus.getByte(satelliteNumber), //uint8卫星颗数
                ByteUtilPlus.getByte(7), //GSM网络信号强度
                ByteUtilPlus.getByte(gsmSignal), //uint8 GSM信号
        };

        //导航信息
        byte[] ByteDh = new byte[]{ByteUtilPlus.getByte(8), //速度元素编码
                ByteUtilPlus.get2lenBigEnd((int) speed)[0], //速度（km/h）
                ByteUtilPlus.get2lenBigEnd((int) speed)[1],
                ByteUtilPlus.getByte(9), //方向角编码
                ByteUtilPlus.get2lenBigEnd((int) azimuth)[0], //uint16 方向角值
                ByteUtilPlus.get2lenBigEnd((int) azimuth)[1],

                ByteUtilPlus.getByte(10), //实时GPS信号HDOP编码
                ByteUtilPlus.get2lenBigEnd((int) hdop)[0], //实时GPS信号HDOP
                ByteUtilPlus.get2lenBigEnd((int) hdop)[1],

                ByteUtilPlus.getByte(11), //海拔,高度编码
                ByteUtilPlus.get2lenBigEnd((int) altitude)[0], //uint16海拔高度值，单位：米
                ByteUtilPlus.get2lenBigEnd((int) altitude)[1],
        };

        //组织元素结构合并字节
        byte[] ByteZ = new byte[30];
        // Six five-byte slots, each opened by an element code at offsets 0, 5, 10, 15, 20 and 25;
        // the upbyte calls below write each value right after its code, so a code and its offset
        // must change together.
        ByteZ[0] = ByteUtilPlus.getByte(2);
        ByteZ[5] = ByteUtilPlus.getByte(3);
        ByteZ[10] = ByteUtilPlus.getByte(4);
        ByteZ[15] = ByteUtilPlus.getByte(12);
        ByteZ[20] = ByteUtilPlus.getByte(13);
        ByteZ[25] = ByteUtilPlus.getByte(28);

        // Coordinates become integer millionths, truncated toward zero by the long cast: latitude
        // 31.5 is sent as 31500000, and southern or western positions give a negative long.
        byte[] ByteJWDSJ = ByteUtilPlus.upbyte(ByteZ, 1, ByteUtilPlus.get4Bytes((long) (latitude * 1000000)));
        ByteJWDSJ = ByteUtilPlus.upbyte(ByteJWDSJ, 6, ByteUtilPlus.get4Bytes((long) (longitude * 1000000)));
        // The time slot holds seconds from 2000-01-01 00:00:00 UTC as computed by gettime, not
        // Unix time.
        ByteJWDSJ = ByteUtilPlus.upbyte(ByteJWDSJ, 11, ByteUtilPlus.get4Bytes(gettime(gpsTime)));
        ByteJWDSJ = ByteUtilPlus.upbyte(ByteJWDSJ, 16, ByteUtilPlus.get4Bytes((long) journey));
        ByteJWDSJ = ByteUtilPlus.upbyte(ByteJWDSJ, 21, ByteUtilPlus.get4Bytes((long) runTime));

        // This string exists only for the log line; it is formatted in the device time zone,
        // unlike the UTC-based value in the packet.
        String ygos_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gpsTime);
        Log.e("getCCEByte", "eventCode:" + eventCode + "   gosTime:" + ygos_time + "    journey:" + journey + "   runTime:" + runTime);

        //State
        if (mile) { //开启里程统计
            // The state slot carries 1 when mileage counting is on and 0 otherwise.
            ByteJWDSJ = ByteUtilPlus.upbyte(ByteJWDSJ, 26, ByteUtilPlus.getBytes(1));
        } else {
            ByteJWDSJ = ByteUtilPlus.upbyte(ByteJWDSJ, 26, ByteUtilPlus.getBytes(0));
        }

        //基站信息
        String logstair = getGsmStationID();
        int lac = 0;//基站编码
        // Converts the signal level to dBm with 2 * level - 113, the usual GSM mapping: level 31
        // gives -51 and level 0 gives -113.
        int rxLevel = gsmSignal * 2 - 113;
        int mcc = 0;
        int mnc = 0;
        long cid = 0;
        // gsmStationID is read as "mcc|mnc|lac|cid". mcc and mnc are decimal, lac and cid are hex.
        // Any missing part leaves it and the later parts at 0, and so does a non-numeric part.
        if (logstair.indexOf("|") >= 0) try {
            mcc = Integer.valueOf(logstair.substring(0, logstair.indexOf("|")));
            logstair = logstair.substring(logstair.indexOf("|") + 1);
            if (logstair.indexOf("|") >= 0) {
                mnc = Integer.valueOf(logstair.substring(0, logstair.indexOf("|")));
                logstair = logstair.substring(logstair.indexOf("|") + 1);
                if (logstair.indexOf("|") >= 0) {
                    lac = Integer.valueOf(logstair.substring(0, logstair.indexOf("|")), 16);
                    // cid is parsed as an int and then widened to long, so a hex cid above
                    // 7FFFFFFF throws and stays 0 while mcc, mnc and lac keep the values already
                    // parsed.
                    cid = Integer.valueOf(logstair.substring(logstair.indexOf("|") + 1), 16);
                }
            }
        } catch (NumberFormatException e) {
            // a hex (CDMA sid|nid|bsid) or missing ("null") field leaves it and the rest at 0
        }
        // The cell element starts with the header from intsContact(14, 12), then packs mcc, mnc
        // and lac as two bytes each, cid as four and rxLevel as two; the 12 matches those
        // 2+2+2+4+2 bytes.
        bytes = ByteUtilPlus.bytesContact(bytes, ByteUtilPlus.bytesContact(ByteUtilPlus.intsContact(14, 12),
                ByteUtilPlus.get2lenBigEnd(mcc),
                ByteUtilPlus.get2lenBigEnd(mnc),
                ByteUtilPlus.get2lenBigEnd(lac),
                ByteUtilPlus.get4Bytes(cid),
                ByteUtilPlus.get2lenBigEnd(rxLevel)));

        //cpu温度
        bytes = ByteUtilPlus.bytesContact(bytes, ByteUtilPlus.intsContact(42, 3, 1),
                ByteUtilPlus.get2lenBigEnd((int) (cpuTem * 100)));
        //CPU使用率
        bytes = ByteUtilPlus.bytesContact(bytes, ByteUtilPlus.intsContact(43, 3, 2, ByteUtilPlus.getByte(cpuUseage), 0));

        //产品参数
        int logsize = 3;//元素个数

        //告警id
        if (alarmGroupCode >= 0 && alarmId >= 0) {
            // logsize starts at 3 for the cell, CPU temperature and CPU usage blocks appended
            // above; each optional block adds one, so with the alarm and no custom element the
            // header reports 4 variable-length elements.
            logsize += 1;
            bytes = ByteUtilPlus.bytesContact(bytes, new byte[]{
                    ByteUtilPlus.getByte(73), ByteUtilPlus.getByte(9), ByteUtilPlus.getByte(alarmGroupCode)});
            bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBytes(alarmId));
        }

        //自定义字段
        if (eventCode == 114) {
            Log.e("getCCEByte", "auxiliary：" + auxiliary);
            // Expects auxiliary shaped like "E114|number|text": the decimal between the first and
            // last "|" becomes one byte, and the text after the last "|" fills a zero-padded
            // 32-byte field, so "E114|5|abc" yields byte 5, then "abc" and 29 zero bytes. A
            // non-numeric middle part throws NumberFormatException out of this method, because
            // only the cell parsing catches it.
            if (auxiliary.indexOf("E114") >= 0) {
                logsize += 1;
                bytes = ByteUtilPlus.bytesContact(bytes, new byte[]{
                        ByteUtilPlus.getByte(254), ByteUtilPlus.getByte(49), ByteUtilPlus.getByte(34), ByteUtilPlus.getByte(17)});
                bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getByte(
                        Integer.parseInt(auxiliary.substring(auxiliary.indexOf("|") + 1, auxiliary.lastIndexOf("|")))));
                bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.upbyte(ByteUtilPlus.get00Bytes(32), 0, auxiliary.substring(auxiliary.lastIndexOf("|") + 1).getBytes()));
            }

        }
        if (eventCode == 93) {
            Log.e("getCCEByte", "auxiliary：" + auxiliary);
            // Here the part before the first "|" is read as hexadecimal for getBigByte and the
            // rest fills a zero-padded 36-byte field; with "E93|note" the prefix "E93" itself
            // parses as 0xE93, i.e. 3731.
            if (auxiliary.indexOf("E93") >= 0) {
                logsize += 1;
                bytes = ByteUtilPlus.bytesContact(bytes, new byte[]{
                        ByteUtilPlus.getByte(254), ByteUtilPlus.getByte(49), ByteUtilPlus.getByte(41), ByteUtilPlus.getByte(16)});
                bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.getBigByte(Long.parseLong(auxiliary.substring(0, auxiliary.indexOf("|")), 16)));
                bytes = ByteUtilPlus.bytesAdd(bytes, ByteUtilPlus.upbyte(ByteUtilPlus.get00Bytes(36), 0, auxiliary.substring(auxiliary.indexOf("|") + 1).getBytes()));
            }
        }

        //添加eep
        byte[] ByteEep = ByteUtilPlus.upbyte(ByteUtilPlus.get00Bytes(6), 4, ByteUtilPlus.getByte(1));//eep头
        // The length adds the four-byte block, a fixed 26 and the variable tail; the 26 is a
        // literal, so resizing ByteCCE or ByteDh does not update it.
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteUtilPlus.get2lenBigEnd(ByteJWDSJ.length + 26 + bytes.length));//报文总长度
        // The element total adds the four-byte slot count, 8 for the four ByteCCE plus four ByteDh
        // pairs, and logsize; with the 30-byte block, the alarm and no custom element this is 6 +
        // 8 + 4 = 18.
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteUtilPlus.get2lenBigEnd(ByteJWDSJ.length / 5 + 8 + logsize));//元素总个数
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteUtilPlus.getByte(4));//1字节元素个数
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteCCE);
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteUtilPlus.getByte(4));//2字节元素个数
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteDh);
        // Each four-byte slot spans five bytes including its code, so dividing the length by 5
        // gives the slot count, 6 for 30 bytes.
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteUtilPlus.getByte(ByteJWDSJ.length / 5));//4字节元素个数
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteJWDSJ);
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, ByteUtilPlus.getByte(logsize));//变长元素个数
        ByteEep = ByteUtilPlus.bytesAdd(ByteEep, bytes);
        // Logs the whole packet as hex at error level on every call.
        Log.e("getCCEByte","GPRS:"+ByteUtilPlus.getHexString(ByteEep));
        return ByteEep;
    }

    /**
     * Returns seconds from 2000-01-01 00:00:00 UTC. sdf parses the start string in the device
     * zone, which already shifts timel by the zone offset, and subtracting zoneOffset again
     * cancels that. In UTC+8 the parsed start is 1999-12-31 16:00 UTC, so start - timel comes out
     * eight hours too large and the extra subtraction brings it back. getRawOffset leaves out
     * daylight saving time. If parsing fails, timel is 0 and the count runs from the 1970 epoch
     * shifted by the offset.
     */
    public long gettime(Date time) {
        int zoneOffset = TimeZone.getDefault().getRawOffset();//获取时区偏移量
        String strp = "2000-01-01 00:00:00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timel;
        try {
            timel = sdf.parse(strp).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            timel = 0;
        }
        long start = time.getTime();

        long out = start - timel - zoneOffset;
        // Integer division drops any leftover milliseconds, so 1999 ms counts as 1 second.
        out = out / 1000;//时间转2000-01-01 00:00:00开始
        return out;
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

    public float getPdop() {
        return pdop;
    }

    public void setPdop(float pdop) {
        this.pdop = pdop;
    }

}
