/*
 * Keeps a local store of EEP records, each a byte payload keyed by a numeric id, and turns some of
 * those payloads into typed values. All reads and writes go through the greenDAO session and
 * EEP2Dao taken once when the single shared instance is built. The many update and query helpers
 * funnel into selectbyId, insertOrReplace, update and delete. The update variants look a row up
 * first and either modify it in place or insert a new one. A second group converts geofence shapes
 * to and from a packed byte layout, and getObjectFromEEP picks a decoder from the id range.
 */
package com.bratara.eep2idhelper;

import android.util.Log;

import com.bratara.imap.shape.Circle;
import com.bratara.imap.shape.EnumShapeType;
import com.bratara.imap.shape.Point;
import com.bratara.imap.shape.Points;
import com.bratara.imap.shape.Polygon;
import com.bratara.imap.shape.ShapeObject;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EEP2DBHelper {
    /**
     * Created eagerly when the class is first initialized, so the instance fields below are filled
     * then; whatever session BaseDbHelper returns at that moment is kept for the rest of the
     * process.
     */
    private static EEP2DBHelper eep2DBHelper = new EEP2DBHelper();
    private EEP2IDClass eep2IDClass = new EEP2IDClass();

    EEP2Dao eepEntityDao = BaseDbHelper.getDaoSession().getEEP2Dao();
    DaoSession daoSession = BaseDbHelper.getDaoSession();

    //定义为私有的;
    private EEP2DBHelper() {
    }

    public static EEP2DBHelper getEep2DBHelper() {
        return eep2DBHelper;
    }

    /**
     * 增加eep
     *
     * @param eep
     */
    public void addEEP2(EEP2 eep) {
        // insertOrReplace overwrites any row with the same EEPId rather than failing, so adding an
        // id twice leaves one row holding the latest entity.
        eepEntityDao.insertOrReplace(eep);
    }

    /**
     * 删除
     *
     * @param contactsEntity
     */
    public void deleteContacts(EEP2 contactsEntity) {
        eepEntityDao.delete(contactsEntity);
    }

    /**
     * 更新信息
     *
     * @param contactsEntity
     */
    public void updateContacts(EEP2 contactsEntity) {
        // update writes by the entity's key; callers here obtain the entity from selectbyId first,
        // so the key is already set.
        eepEntityDao.update(contactsEntity);
    }

    //查询细节;
    public List<EEP2> selectAllContacts() {
        List<EEP2> contactsEntityList = daoSession.queryBuilder(EEP2.class).list();
        // The null check guarantees callers an empty list instead of null, so size() and iteration
        // on the result are always usable.
        if (contactsEntityList != null) {
            return contactsEntityList;
        } else {
            return new ArrayList<>();
        }
    }

    public EEP2 selectbyId(Long id) {
        // EEPId maps to the primary key column, so the query yields at most one row; an absent id
        // gives null.
        List<EEP2> contactsEntityList = daoSession.queryBuilder(EEP2.class).where(EEP2Dao.Properties.EEPId.eq(id)).build().list();
        if (contactsEntityList != null && contactsEntityList.size() > 0) {
            return contactsEntityList.get(0);
        }
        return null;
    }

    public Map<Long, EEP2> selectbyIds(List<Long> ids) {
        // Ids with no stored row are simply missing from the returned map, and duplicate ids in
        // the input produce one entry.
        List<EEP2> contactsEntityList = daoSession.queryBuilder(EEP2.class).where(EEP2Dao.Properties.EEPId.in(ids)).build().list();
        Map<Long, EEP2> eepMap = new HashMap<>();
        for (EEP2 eep : contactsEntityList) {
            eepMap.put(eep.getEEPId(), eep);
        }
        return eepMap;
    }

    /**
     * 删除表中的所有数据
     */
    public void deleteEEP2All() {
        eepEntityDao.deleteAll();
    }

    /**
     * 增加eep
     *
     * @param eepList
     */
    public void addEEP2List(List<EEP2> eepList) {
        // Each item is written in its own insertOrReplace call, so a later item with the same id
        // replaces an earlier one.
        for (int i = 0; i < eepList.size(); i++) {
            EEP2 eep = eepList.get(i);
            addEEP2(eep);
        }
    }

    public void updateEEP2(EEP2 eep) {
        updateContacts(eep);
    }

    /**
     * Delegates with the needs-update flag set, so a change made through this overload marks the
     * row as pending.
     */
    public void updateEEP2(int eepId, byte[] data) {
        updateEEP2(eepId, data, true);
    }

    /**
     * Existing rows keep their other columns and only get new data and flag; a missing id becomes
     * a new entity built from the id, the payload length and the payload, without nd.
     */
    public void updateEEP2(int eepId, byte[] data, Boolean nd) {
        EEP2 eep = selectbyId(new Long(eepId));
        if (eep != null) {
            eep.setEEPData(data);
            eep.setNeedUpdate(nd);
            updateContacts(eep);
        } else {
            eep = new EEP2(eepId, data.length, data);
            addEEP2(eep);
        }
    }

    /**
     * Any exception from the lookup or the write, including a null data array on the insert path,
     * is turned into false instead of propagating.
     */
    public Boolean updateEEP2getRes(int eepId, byte[] data) {
        try {
            updateEEP2(eepId, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same lookup-or-insert pattern as above, but it also stores the expression and always marks
     * an existing row as needing update.
     */
    public void updateEEP2(int eepId, byte[] data, String expression, boolean writeable) {
        EEP2 eep = selectbyId(new Long(eepId));
        if (eep != null) {
            eep.setEEPData(data);
            eep.setExpression(expression);
            eep.setNeedUpdate(true);
            updateContacts(eep);
        } else {
            eep = new EEP2(eepId, data.length, data, expression);
            addEEP2(eep);
        }
    }

    /*
     *清除某个EEP的iUpdate状态;并记录清除时间·
     * */
    public void clearUpdateEEP2(List<Integer> eepIds) {
        // Ids that have no stored row are skipped silently; each found row gets the current time
        // and a cleared flag in its own update.
        for (int i = 0; i < eepIds.size(); i++) {
            EEP2 eep = selectbyId(new Long(eepIds.get(i)));
            if (eep != null) {
                eep.setUpdateTime(new Date());
                eep.setNeedUpdate(false);
                updateContacts(eep);
            }
        }
    }

    public void clearUpdateEEP2(Integer eepId) {
        EEP2 eep = selectbyId(new Long(eepId));
        if (eep != null) {
            eep.setUpdateTime(new Date());
            eep.setNeedUpdate(false);
            updateContacts(eep);
        }
    }

    /**
     * Deleting an id that is not stored does nothing.
     */
    public void deleteEEP2(int eepId) {
        EEP2 eep = selectbyId(new Long(eepId));
        if (eep != null) {
            deleteContacts(eep);
        }
    }


    /**
     * Removes stored rows whose id does not occur in eepidstr, a list of decimal ids each preceded
     * by '|' (e.g. "|10241|10248").
     */
    public void deleteEEP2Bystr(String eepidstr) {
        try {
            String eep = eepidstr;
            //判断数据库的key[eep]是否存在;
            List<EEP2> allEep2 = selectAllContacts();
            Log.e("kkkkl_mcu_mm", "deleteEEP2Bystr 同步有的EEP:" + eep + " 数据库有的EEP个数" + allEep2.size());
            List<Integer> eeploss = new ArrayList<Integer>();
            for (EEP2 eepi : allEep2) {
                int intEEPid = eepi.getintEEPId();
                // Appending '|' and searching for the id wrapped in '|' on both sides makes the
                // last id matchable and stops partial matches. Example: for "|10241|10248" the
                // search text is "|10241|10248|"; row 10241 finds "|10241|" and is kept, while row
                // 1024 looks for "|1024|", finds nothing, and is collected for removal.
                if ((eep + "|").indexOf("|" + intEEPid + "|") < 0) {
                    eeploss.add(intEEPid);
                }
            }
            for (int loss : eeploss) {
                // Only ids below 0xF000 are deleted; stale ids at or above it are just logged and
                // left in the table.
                if (loss < 0xF000) {
                    //删除eep;
                    deleteEEP2(loss);
                    Log.e("kkkkl_mcu_mm", " hehedatest11111 deleteEEP2Bystr 需要删除的eep:" + loss + "  HEX:" + ByteUtilPlus.getHexString(ByteUtilPlus.get2len(loss)));
                } else {
                    Log.e("kkkkl_mcu_mm", "deleteEEP2Bystr F000后android自己保留eep:" + loss + "  HEX:" + ByteUtilPlus.getHexString(ByteUtilPlus.get2len(loss)));
                }
            }
            Log.e("kkkkl_mcu_mm", "deleteEEP2Bystr over 数据库删除多余EEP后有的EEP个数" + selectAllContacts().size());

        } catch (Exception e) {
            // Any failure is logged and swallowed, so callers cannot tell a partial cleanup from a
            // complete one.
            Log.e("kkkkl_mcu_mm", "deleteEEP2Bystr error" + e.getMessage());
            e.printStackTrace();
        }
    }

    public EEP2 searchEEP2(int eepId) {
        EEP2 eep = selectbyId(new Long(eepId));
        return eep;
    }

    public int getEEP2Count() {
        return selectAllContacts().size();
    }

    public int getEep2Count() {
        return getEEP2Count();
    }

    public List<EEP2> getAllEEP2() {
        return selectAllContacts();
    }


    ////////////////////////////// EEP 帮助方法;
    public int getIntFromEEP(int eepId) {
        // A missing id reads as 0, the same as a stored zero, so callers cannot tell the two apart
        // from the result.
        EEP2 eep = searchEEP2(eepId);
        int res = 0;
        if (eep != null) {
            res = ByteUtilPlus.getInt(eep.getEEPData());
        }
        return res;
    }

    public boolean getBooleanFromEEP(int eepId) {
        EEP2 eep = searchEEP2(eepId);
        // A missing id reads as false.
        boolean res = false;
        if (eep != null) {
            res = ByteUtilPlus.getBooleanFromBytes(eep.getEEPData());
        }
        return res;
    }

    public int getShortFromEEP(int eepId) {
        EEP2 eep = searchEEP2(eepId);
        int res = 0;
        // The length check sends an empty payload to the 0 default instead of into getShort.
        if (eep != null && eep.getEEPData().length > 0) {
            res = ByteUtilPlus.getShort(eep.getEEPData());
        }
        return res;
    }

    public String getStringFrom(int eepId) {
        EEP2 eep = searchEEP2(eepId);
        // A missing row gives an empty string rather than null.
        if (eep != null) {
            return ByteUtilPlus.getString(eep.getEEPData());
        }
        return "";
    }

    public byte[] getBytesFrom(int eepId) {
        EEP2 eep = searchEEP2(eepId);
        // Unlike the other readers, this returns null for a missing id.
        if (eep != null) {
            return eep.getEEPData();
        }
        return null;
    }




    ////////////////////////////////////// 获取EEPObject;;
    public static boolean isUnicode(String input) {
        // Returns true as soon as one char is above 255; an empty string gives false. The result
        // picks the name encoding and flag bit 6 in geoFenceShape2Bytes.
        boolean ifUnicode = false;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] > 255) {
                ifUnicode = true;
                break;
            }
        }
        return ifUnicode;
    }

    /**
     * Reads the layout written by geoFenceShape2Bytes, advancing i past each field: 4 flag bytes,
     * a name length byte, the name, then 8 time bytes and 3 speed bytes when flag bits 0 and 1 are
     * set, a type byte, and the shape coordinates. Only the flags and the geometry end up in the
     * returned object.
     */
    public ShapeObject bytes2GeoFenceShape(byte[] bytes) {

        int i = 0;
        //Flag;
        byte[] flagBs = ByteUtilPlus.subBytes(bytes, 0, 4);
        // All flags sit in byte 3: bit 0 time limit, 1 speed limit, 2 and 3 entering the zone, 4
        // and 5 leaving it, 6 a UTF-16 name, matching the shifts in the encoder.
        boolean InZone2Platform = ByteUtilPlus.getBooleanFromBit(flagBs[3], 3);
        boolean InZone2Driver = ByteUtilPlus.getBooleanFromBit(flagBs[3], 2);
        boolean OutZone2Platform = ByteUtilPlus.getBooleanFromBit(flagBs[3], 5);
        boolean OutZone2Driver = ByteUtilPlus.getBooleanFromBit(flagBs[3], 4);
        boolean TimeLimit = ByteUtilPlus.getBooleanFromBit(flagBs[3], 0);
        boolean SpeedLimit = ByteUtilPlus.getBooleanFromBit(flagBs[3], 1);
        boolean UseUnicode = ByteUtilPlus.getBooleanFromBit(flagBs[3], 6);
        i += 4;
        //shapename length 1;
        byte[] shapeNamelenBs = ByteUtilPlus.subBytes(bytes, i, 1);
        i++;
        //ShapeName;
        byte[] shapeNamelenBytes = ByteUtilPlus.subBytes(bytes, i, shapeNamelenBs[0] & 0xFF);
        i += shapeNamelenBs[0] & 0xFF;
        //TimeLimitParam
        byte[] limtParamBytes;
        int timeLimit = TimeLimit ? 8 : 0;
        int speedLimit = SpeedLimit ? 3 : 0;
        // Example: both limits set gives 8 + 3 = 11 bytes to skip; only the speed limit gives 3.
        int timelen = timeLimit + speedLimit;
        limtParamBytes = ByteUtilPlus.subBytes(bytes, i, timelen);
        i += timelen;
        if (TimeLimit) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date defaultDate = new Date();
            String strDate = "2000-01-01 00:00:00";
            try {
                defaultDate = simpleDateFormat.parse(strDate);
            } catch (Exception e1) {
            }
        }
        //ShapeType
        byte[] typebs = ByteUtilPlus.subBytes(bytes, i, 1);
        i++;
        ShapeObject res = new ShapeObject();
        // Type byte 0 means no shape, 1 a circle, and a larger value is the polygon's point count.
        if (typebs[0] == 0) {
            res.setEnumShapeType(EnumShapeType.NoneShape);
        } else if (typebs[0] == 1) {
            //圆形;
            double centx = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytes, i, 4)) / (double) 1000000;
            i += 4;
            double centy = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytes, i, 4)) / (double) 1000000;
            i += 4;
            int radius = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytes, i, 4));
            // The value read second is passed first, mirroring the encoder, which writes getY()
            // before getX().
            res = new Circle(centy, centx, radius);
        } else if (typebs[0] > 1) {
            //多边形;
            res = new Polygon();
            //取得所有的点;
            Points points = new Points();
            // Each point takes 8 bytes, so a type byte of 5 consumes 40 bytes, and all points go
            // into a single part.
            for (int j = 0; j < (int) typebs[0]; j++) {
                double pointx = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytes, i, 4)) / (double) 1000000;
                i += 4;
                double pointy = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(bytes, i, 4)) / (double) 1000000;
                i += 4;
                points.Add(new Point(pointy, pointx));
            }
            ((Polygon) res).getParts().Add(points);
        }
        // Flags are applied only after the shape is chosen because res is replaced by a Circle or
        // Polygon instance in those branches.
        res.setInZone2Platform(InZone2Platform);
        res.setOutZone2Platform(OutZone2Platform);
        res.setInZone2Driver(InZone2Driver);
        res.setOutZone2Driver(OutZone2Driver);
        res.setTimeLimit(TimeLimit);
        res.setSpeedLimit(SpeedLimit);
        return res;
    }

    /**
     * Builds the byte layout read by bytes2GeoFenceShape by packing each section into its own
     * array and concatenating them in order at the end.
     */
    public byte[] geoFenceShape2Bytes(ShapeObject shape) {
        byte[] flagBs = new byte[]{0x00, 0x00, 0x00, 0x00};
        // Example: a shape with only the time limit and platform entry alert set yields 0x01 |
        // 0x08 = 0x09 in byte 3; bytes 0 to 2 stay zero.
        flagBs[3] |= ByteUtilPlus.Boolean2Byte(shape.getTimeLimit());
        flagBs[3] |= ByteUtilPlus.Boolean2Byte(shape.getSpeedLimit()) << 1;
        flagBs[3] |= ByteUtilPlus.Boolean2Byte(shape.getInZone2Driver()) << 2;
        flagBs[3] |= ByteUtilPlus.Boolean2Byte(shape.getInZone2Platform()) << 3;
        flagBs[3] |= ByteUtilPlus.Boolean2Byte(shape.getOutZone2Driver()) << 4;
        flagBs[3] |= ByteUtilPlus.Boolean2Byte(shape.getOutZone2Platform()) << 5;
        flagBs[3] |= ByteUtilPlus.Boolean2Byte(isUnicode(shape.getShapename())) << 6;
        //shape name;
        byte[] shapenamelenbytes = new byte[]{(byte) (isUnicode(shape.getShapename()) ? shape.getShapename().length() * 2 : shape.getShapename().length())};
        byte[] shapenamebytes = new byte[]{};
        try {
            shapenamebytes = isUnicode(shape.getShapename()) ? shape.getShapename().getBytes("UTF-16BE") : shape.getShapename().getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //时间;
        byte[] timeParam = new byte[]{};
        if (shape.getTimeLimit()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date defaultDate = new Date();
            String strDate = "2000-01-01 00:00:00";
            try {
                defaultDate = simpleDateFormat.parse(strDate);
            } catch (Exception e1) {

            }
            //时间差;
            long def = defaultDate.getTime();
            long start = shape.getStartTime().getTime();
            long stop = shape.getStopTime().getTime();
            // Both values are whole days by integer division: a start 10.5 days after the parsed
            // reference date and a stop 3.9 days later give 10 and 3.
            long startindex = (start - def) / (24L * 3600 * 1000);
            long daysBetween = (stop - start) / (24L * 3600 * 1000);

            //时间字节;
            byte[] startindexbytes = ByteUtilPlus.getBytes((int) startindex);
            byte[] daysbetweenbytes = ByteUtilPlus.getBytes((int) daysBetween);

            //时间拼接;
            timeParam = ByteUtilPlus.bytesAdd(timeParam, startindexbytes);
            timeParam = ByteUtilPlus.bytesAdd(timeParam, daysbetweenbytes);
        }
        if (shape.getSpeedLimit()) {
            // Speed is cast to short and duration to one byte; together they form the speed
            // section the decoder skips as 3 bytes.
            byte[] overspeedbytes = ByteUtilPlus.getBytes((short) shape.getOverSpeed());
            byte[] overspeedtimebytes = new byte[]{(byte) (shape.getOverSpeedTime())};
            timeParam = ByteUtilPlus.bytesAdd(timeParam, overspeedbytes);
            timeParam = ByteUtilPlus.bytesAdd(timeParam, overspeedtimebytes);
        }

        //shape 一个字节;
        byte[] typeparambytes = new byte[]{0x00};
        if (shape.getShapeType() == EnumShapeType.CircleShape) {
            typeparambytes = new byte[]{1};
        } else if (shape.getShapeType() == EnumShapeType.PolygonShape) {
            // For a polygon the type byte is the point count of the first part only, which is also
            // the only part whose points are written below.
            typeparambytes = new byte[]{(byte) ((Polygon) shape).getParts().get(0).getCount()};
        }

        //区域参数;shape参数;
        byte[] shapeParam = new byte[]{};
        if (shape.getShapeType() == EnumShapeType.CircleShape) {
            Circle circle = (Circle) shape;
            // Y is written before X, and each is scaled by 1,000,000 and truncated toward zero by
            // the int cast, so 22.5431236 becomes 22543123.
            double centerx = circle.getCenter().getY();
            double centerx2 = circle.getCenter().getX();
            //圆形拼接;
            byte[] centerxbytes = ByteUtilPlus.getBytes((int) (centerx * (double) 1000000));
            byte[] centerx2bytes = ByteUtilPlus.getBytes((int) (centerx2 * (double) 1000000));
            byte[] radiusbytes = ByteUtilPlus.getBytes(circle.getRadius());

            byte[] cp = centerxbytes;
            cp = ByteUtilPlus.bytesAdd(cp, centerx2bytes);
            cp = ByteUtilPlus.bytesAdd(cp, radiusbytes);

            shapeParam = ByteUtilPlus.bytesAdd(shapeParam, cp);
        } else if (shape.getShapeType() == EnumShapeType.PolygonShape) {
            Polygon polygon = (Polygon) shape;

            //循环字节加上shape字节;
            for (int i = 0; i < polygon.getParts().get(0).getCount(); i++) {
                double centerx = polygon.getParts().get(0).get(i).getY();
                double centerx2 = polygon.getParts().get(0).get(i).getX();
                //构造点位字节;
                byte[] pointx1byte = ByteUtilPlus.getBytes((int) (centerx * (double) 1000000));
                byte[] pointx2byte = ByteUtilPlus.getBytes((int) (centerx2 * (double) 1000000));
                //加入;
                shapeParam = ByteUtilPlus.bytesAdd(shapeParam, pointx1byte);
                shapeParam = ByteUtilPlus.bytesAdd(shapeParam, pointx2byte);
            }
        }

        // Sections are joined in the same order the decoder reads them; changing this order breaks
        // bytes2GeoFenceShape.
        byte[] res = flagBs;
        res = ByteUtilPlus.bytesAdd(res, shapenamelenbytes);
        res = ByteUtilPlus.bytesAdd(res, shapenamebytes);
        res = ByteUtilPlus.bytesAdd(res, timeParam);
        res = ByteUtilPlus.bytesAdd(res, typeparambytes);
        res = ByteUtilPlus.bytesAdd(res, shapeParam);

        return res;
    }

    public Object getObjectFromEEP(int eepId) {
        EEP2 eep = searchEEP2(eepId);
        Object res = null;
        if (eep != null) {
            // The id picks the decoder: 0x3180 to 0x32FF inclusive are geofences, decoded only
            // when the payload is non-empty; 0x4801 to 0x4AFF and 0x8200 to 0x821E go to
            // EventCFG_MDVR; any other id, or a missing row, gives null.
            if (eepId >= 0x3180 && eepId <= 0x32FF) {
                //围栏;
                if (eep.getEEPData().length > 0)
                    res = bytes2GeoFenceShape(eep.getEEPData());
            } else if ((eepId > 0x4800 && eepId < 0x4B00)) {
                // A new inner EventCFG_MDVR is created for each call, bound to this helper's
                // eep2IDClass.
                res = eep2IDClass.new EventCFG_MDVR().bytes2EventCFG_MDVR(eep.getEEPData());
            } else if (eepId >= 0x8200 && eepId < 0x821F) {
                res = eep2IDClass.new EventCFG_MDVR().bytes2EventCFG_MDVR(eep.getEEPData());
            }

        }

        return res;
    }

    /**
     * Changes only maxlen on an existing row; a missing id is inserted with this maxlen and the
     * payload from ByteUtilPlus.get00Bytes(0).
     */
    public void updateEEP2MaxLen(int eepId, int mlen) {
        EEP2 eep = selectbyId(new Long(eepId));
        if (eep != null) {
            eep.setMaxlen(mlen);
            updateContacts(eep);
        } else {
            eep = new EEP2(eepId, mlen, ByteUtilPlus.get00Bytes(0));
            addEEP2(eep);
        }
    }
}
