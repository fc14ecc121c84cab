/*
 * Keeps one shared helper for GpsBeen rows, taking the DAO and session from BaseDbHelper once in
 * the private constructor. Rows are written with insertOrReplace, marked as sent in bulk, and read
 * back as unsent rows, rows in a time window, or the newest row by GpsTime. searchUnSendGpsInfo
 * and searchGpsInfoByTime return null, not an empty list, when nothing matches.
 */
package com.bratara.eep2idhelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GPSDBHelper {
    private static GPSDBHelper gpsdbHelper = new GPSDBHelper();
    GpsBeenDao gpsBeenDao;
    DaoSession daoSession;

    private GPSDBHelper() {
        gpsBeenDao = BaseDbHelper.getDaoSession().getGpsBeenDao();
        daoSession = BaseDbHelper.getDaoSession();
    }

    public static GPSDBHelper getGpsdbHelper() {
        return gpsdbHelper;
    }

    public void add(GpsBeen gpsBeen) {
        // insertOrReplace overwrites any row with the same key, so addGPS and addGPSList can also
        // act as updates.
        gpsBeenDao.insertOrReplace(gpsBeen);
    }

    public void delete(GpsBeen gpsBeen) {
        gpsBeenDao.delete(gpsBeen);
    }

    public void update(GpsBeen gpsBeen) {
        gpsBeenDao.update(gpsBeen);
    }

    public List<GpsBeen> selectAll() {
        List<GpsBeen> list = daoSession.queryBuilder(GpsBeen.class).list();
        return list == null ? new ArrayList<GpsBeen>() : list;
    }

    public void deleteAll() {
        gpsBeenDao.deleteAll();
    }

    public List<GpsBeen> searchUnSendGpsInfo() {
        List<GpsBeen> list = daoSession.queryBuilder(GpsBeen.class)
                .where(GpsBeenDao.Properties.IsSend.eq(false))
                .build()
                .list();
        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return null;
    }

    /**
     * Both bounds are inclusive, and rows come back in no set order.
     */
    public List<GpsBeen> searchGpsInfoByTime(Date startTime, Date endTime) {
        List<GpsBeen> list = daoSession.queryBuilder(GpsBeen.class)
                .where(GpsBeenDao.Properties.GpsTime.ge(startTime), GpsBeenDao.Properties.GpsTime.le(endTime))
                .build()
                .list();

        if (null == list || list.size() <= 0) {

        } else {
            return list;
        }
        return null;
    }

    public void addGPSList(List<GpsBeen> gpsList) {
        for (int i = 0; i < gpsList.size(); i++) {
            add(gpsList.get(i));
        }
    }

    public void addGPS(GpsBeen gps) {
        add(gps);
    }
    /**
     * Starts from a zeroed GpsBeen and switches to copyToNew1() of the newest stored row when one
     * exists. It then stamps the current time, event code 29, the EEP2ID reboot value and unsent
     * state before storing it.
     */
    public void addTurnOnGPS() {
        Date date = new Date(System.currentTimeMillis());
        GpsBeen gpsBeen = new GpsBeen(0, 0, date, 0);
        GpsBeen gpsBeen1 = getLastGps();
        if (gpsBeen1 != null) {
            gpsBeen = gpsBeen1.copyToNew1();
        }
        gpsBeen.setGpsTime(date);
        gpsBeen.setEventCode(29);
        gpsBeen.setEepId(EEP2ID.EEP2_MDVR_EVENT_REBOOT.getValue());
        gpsBeen.setIsSend(false);
        add(gpsBeen);
    }

    public void updateGps(GpsBeen gpsBeen) {
        update(gpsBeen);

    }

    public void updateGpsList(List<GpsBeen> gpsList) {

        // Each bean is marked sent in memory and then updated one at a time, with no shared
        // transaction.
        for (GpsBeen gba : gpsList) {
            gba.setIsSend(true);
            update(gba);
        }

    }

    public List<GpsBeen> getAllGPS() {
        return selectAll();
    }

    public GpsBeen getLastGps() {

        return daoSession.queryBuilder(GpsBeen.class)
                .orderDesc(GpsBeenDao.Properties.GpsTime)
                .limit(1)
                .build()
                .unique();
    }

    public GpsBeen getLastGpsByAlarmType(int eventId) {
        // Filters on the EventId column and returns the latest match by GpsTime, or null when
        // there is none.
        return daoSession.queryBuilder(GpsBeen.class)
                .where(GpsBeenDao.Properties.EventId.eq(eventId))
                .orderDesc(GpsBeenDao.Properties.GpsTime)
                .limit(1)
                .build()
                .unique();
    }

    public GpsBeen getLastTurnOnGps() {
        // Loads the whole table sorted by GpsTime to take its first row, whereas getLastTurnOnGps1
        // lets SQL limit the result to one row.
        List<GpsBeen> lastTurnOnGps = daoSession.queryBuilder(GpsBeen.class)
                .orderDesc(GpsBeenDao.Properties.GpsTime)
                .build()
                .list();
        if (lastTurnOnGps == null || lastTurnOnGps.size() <= 0) {
        } else {
            return lastTurnOnGps.get(0);

        }
        return null;

    }

    public GpsBeen getLastTurnOnGps1() {

        return daoSession.queryBuilder(GpsBeen.class)
                .orderDesc(GpsBeenDao.Properties.GpsTime)
                .limit(1)
                .build()
                .unique();
    }


}
