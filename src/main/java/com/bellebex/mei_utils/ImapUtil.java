/*
 * Loads geofence records from the EEP2 store, decodes each into a shape and tests a GPS fix
 * against them to report fence entries and exits. checkEnumGeoAlarmType rebuilds the shape set on
 * every call by passing each non-empty record in a fixed id range to bytes2GeoFenceShape. It then
 * compares the fix with each shape and with mapLastAlarm, which keeps the last alarm per shape id
 * across calls, so a crossing is reported once rather than on every fix. Reports go to the
 * ImapListen set at construction or through setListen.
 */
package com.bellebex.mei_utils;

import com.bellebex.mei_utils.Data.EnumGeoAlarmType;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.GpsBeen;
import com.bratara.imap.shape.Circle;
import com.bratara.imap.shape.EnumShapeType;
import com.bratara.imap.shape.Point;
import com.bratara.imap.shape.Points;
import com.bratara.imap.shape.Polygon;
import com.bratara.imap.shape.ShapeObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ImapUtil {

    private EEP2DBHelper eep2DBHelper = EEP2DBHelper.getEep2DBHelper();
    private ImapListen listen;
    /**
     * Last alarm raised per shape id, kept between calls. The branches below treat a missing key
     * differently from a stored alarm, so removing a key re-arms that fence.
     */
    Map<Integer,EnumGeoAlarmType> mapLastAlarm = new HashMap<Integer,EnumGeoAlarmType>();

    public ImapUtil(ImapListen listen) {
        this.listen = listen;
    }


    public void  checkEnumGeoAlarmType( GpsBeen gpsData) {

        Map<Integer, ShapeObject> mapShape = new HashMap<Integer, ShapeObject>();
        ShapeObject sp = null;
        EEP2 eep2 = null;
        // Scans 256 ids inclusive and skips ids with no record or empty data. Each shape is tagged
        // with its record id so mapLastAlarm can follow it across calls.
        for (int i = 12672; i <= 12927; i++) {
            eep2 = eep2DBHelper.searchEEP2(i);
            if (eep2 != null && eep2.getEEPData().length > 0) {
                sp = ImapUtil.bytes2GeoFenceShape(eep2.getEEPData());
                sp.setShapeID(eep2.getintEEPId());
                mapShape.put(eep2.getintEEPId(), sp);
            }
        }

        Point pt = new Point(gpsData.getLatitude(), gpsData.getLongitude());
        for (int i = 0; i < mapShape.size(); i++) {
            sp = (ShapeObject) mapShape.values().toArray()[i];
            EnumGeoAlarmType lastAlarm = null;
            EnumGeoAlarmType oneAlarm = EnumGeoAlarmType.NoAlarm;

            if(mapLastAlarm.containsKey(sp.getShapeID())){
                lastAlarm =  mapLastAlarm.get(sp.getShapeID());
            }

            // With both flags set, entering fires InGeo once. Leaving fires OutGeo only if some
            // alarm is remembered, so a fix that is outside from the start raises nothing. Trace:
            // inside, inside, outside gives InGeo, nothing, OutGeo.
            if (sp.getInZone2Platform() && sp.getOutZone2Platform()) //进出该地理围栏都产生告警
            {
                if (sp.IsPointIn(pt)) {
                    if (lastAlarm == null || lastAlarm != EnumGeoAlarmType.InGeo) {
                        oneAlarm = EnumGeoAlarmType.InGeo;
                        mapLastAlarm.put(sp.getShapeID(),oneAlarm);
                    }
                } else {
                    if (lastAlarm != null && lastAlarm != EnumGeoAlarmType.OutGeo) {
                        oneAlarm = EnumGeoAlarmType.OutGeo;
                        mapLastAlarm.put(sp.getShapeID(),oneAlarm);
                    }
                }
            } else if (sp.getInZone2Platform())  //进该地理围栏产生告警
            {
                // Entry only: a remembered InGeo is removed once the fix is outside, so the next
                // entry fires again. Trace: inside, inside, outside, inside gives InGeo, nothing,
                // nothing, InGeo.
                if (lastAlarm == null) {
                    if (sp.IsPointIn(pt)) {
                        oneAlarm = EnumGeoAlarmType.InGeo;
                        mapLastAlarm.put(sp.getShapeID(),oneAlarm);
                    }
                } else {
                    if (lastAlarm != EnumGeoAlarmType.InGeo) {
                        oneAlarm = EnumGeoAlarmType.InGeo;
                        mapLastAlarm.put(sp.getShapeID(),oneAlarm);
                    } else {
                        if (!sp.IsPointIn(pt)) {
                            if (mapLastAlarm.containsKey(sp.getShapeID())) {
                                mapLastAlarm.remove(sp.getShapeID());
                            }
                        }
                    }
                }
            } else if (sp.getOutZone2Platform())  //出某地理围栏产生告警
            {
                // Exit only, mirroring the entry case: going outside fires OutGeo, and coming back
                // inside removes it, which re-arms the next exit.
                if (lastAlarm == null) {
                    if (!sp.IsPointIn(pt)) {
                        oneAlarm = EnumGeoAlarmType.OutGeo;
                        mapLastAlarm.put(sp.getShapeID(),oneAlarm);
                    }
                } else {
                    if (lastAlarm != EnumGeoAlarmType.OutGeo) {
                        oneAlarm = EnumGeoAlarmType.OutGeo;
                        mapLastAlarm.put(sp.getShapeID(),oneAlarm);
                    } else {
                        if (sp.IsPointIn(pt)) {
                            if (mapLastAlarm.containsKey(sp.getShapeID())) {
                                mapLastAlarm.remove(sp.getShapeID());
                            }
                        }
                    }
                }
            }

            // Only an alarm set in this iteration is reported, and NoAlarm triggers nothing.
            // listen must be non-null by the time a crossing occurs.
            if (oneAlarm == EnumGeoAlarmType.InGeo) {
                listen.imapin(gpsData);
            } else if (oneAlarm == EnumGeoAlarmType.OutGeo) {
                listen.imapout(gpsData);
            }
        }

    }




    /**
     * Record layout as read here: four setting bytes with the flags in the last one, then one
     * name-length byte, the name, eight bytes if time-limited and three if speed-limited, one
     * shape-type byte, then the shape body. Coordinates are four-byte ints divided by 1000000, so
     * 22543096 becomes 22.543096.
     */
    public static ShapeObject bytes2GeoFenceShape(byte[] bytesShape) {
        byte[] bytesSetting = ByteUtilPlus.subBytes(bytesShape, 0, 4);
        boolean isTimeLimit =  ByteUtilPlus.getBooleanFromBit( bytesSetting[3], 0);
        boolean isSpeedLimit = ByteUtilPlus.getBooleanFromBit( bytesSetting[3], 1);
        boolean isInZone2Driver = ByteUtilPlus.getBooleanFromBit( bytesSetting[3], 2);
        boolean isInZone2Platform = ByteUtilPlus.getBooleanFromBit( bytesSetting[3], 3);
        boolean isOutZone2Driver = ByteUtilPlus.getBooleanFromBit( bytesSetting[3], 4);
        boolean isOutZone2Platform = ByteUtilPlus.getBooleanFromBit( bytesSetting[3], 5);
        boolean isUseAlarmRule = ByteUtilPlus.getBooleanFromBit( bytesSetting[3], 6);

        byte[] bytesName = ByteUtilPlus.subBytes(bytesShape, 4, 1);
        // The & 0xFF reads the length unsigned, so a length byte of -1 means 255 name bytes.
        String strName = ByteUtilPlus.subBytes(bytesShape, 5, bytesName[0] & 0xFF).toString();

        int offset = 5 + (bytesName[0] & 0xFF);

        int nOffsetTypeAndLoc = 0;

        if (isTimeLimit) {
            nOffsetTypeAndLoc += 8;
        }

        if (isSpeedLimit) {
            nOffsetTypeAndLoc += 3;
        }

        // The optional blocks are only stepped over, and with both flags set 11 bytes are skipped.
        // Example: a name length of 3 with no limits puts the type byte at offset 8.
        byte[] bytesTypeAndLoc = ByteUtilPlus.subBytes(bytesShape, offset, nOffsetTypeAndLoc);
        offset += nOffsetTypeAndLoc;

        if (isTimeLimit) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date beginTime = new Date();
            try {
                beginTime = formatter.parse("2000-01-01 00:00:00");
            } catch (Exception e) {
            }

        }

        byte[] bytesShapeType = ByteUtilPlus.subBytes(bytesShape, offset, 1);
        offset += 1;

        ShapeObject shapeObj = new ShapeObject();
        Points ptsTemp = null;
        // The type byte is signed. 0 gives an empty shape, 1 a circle, and 2 to 127 a polygon with
        // that many vertices. Values of 128 or more read as negative and leave a plain ShapeObject
        // with no type set.
        if (bytesShapeType[0] == 0) {
            shapeObj.setEnumShapeType( EnumShapeType.NoneShape);
        } else if (bytesShapeType[0] == 1) {
            // The circle body is 12 bytes: the first coordinate becomes y, the second becomes x,
            // then the radius follows as an unscaled int.
            double y = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytesShape, offset, 4))/(double)1000000;
            offset += 4;
            double x = ByteUtilPlus.getInt( ByteUtilPlus.subBytes(bytesShape, offset, 4))/(double)1000000;
            offset += 4;
            int nRadius = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytesShape, offset, 4));
            shapeObj = new Circle(x,y,nRadius);
        } else if (bytesShapeType[0] > 1) {
            shapeObj = new Polygon();
            ptsTemp = new Points();
            // Each vertex takes 8 bytes in the same y-then-x order, so a type byte of 4 reads 32
            // bytes into one polygon part.
            for (int i = 0; i < bytesShapeType[0]; i++) {
                double y = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytesShape, offset, 4)) / (double) 1000000;
                offset += 4;
                double x = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytesShape, offset, 4)) / (double) 1000000;
                offset += 4;
                ptsTemp.Add(new Point(x, y));
            }
            ((Polygon) shapeObj).getParts().Add(ptsTemp);
        }

        // The shape id is not set here; the caller assigns it.
        shapeObj.setInZone2Platform(isInZone2Platform);
        shapeObj.setOutZone2Platform(isOutZone2Platform);
        shapeObj.setInZone2Driver(isInZone2Driver);
        shapeObj.setOutZone2Driver(isOutZone2Driver);
        shapeObj.setTimeLimit(isTimeLimit);
        shapeObj.setSpeedLimit(isSpeedLimit);

        return shapeObj;
    }

    public void setListen(ImapListen listen) {
        this.listen = listen;
    }


    /**
     * imapin receives the fix behind an InGeo alarm, and imapout the fix behind an OutGeo alarm.
     */
    public interface ImapListen {
        void imapin(GpsBeen gpsBeen);
        void imapout(GpsBeen gpsBeen);
    }
}
