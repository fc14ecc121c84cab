/*
 * Provides one shared gateway to the greenDAO GPS log table: beans are inserted or replaced,
 * batches are marked exported, and exported rows older than a cutoff are purged. Both DAO fields
 * come from BaseDbHelper when the singleton is built at class load, so that session must already
 * exist by then.
 */
package com.bratara.eep2idhelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GpsLogHelper {

    private static GpsLogHelper helper = new GpsLogHelper();

    GpsLogBeanDao dao = BaseDbHelper.getDaoSession().getGpsLogBeanDao();
    DaoSession daoSession = BaseDbHelper.getDaoSession();

    private GpsLogHelper() {
    }

    public static GpsLogHelper getGpsdbHelper() {
        return helper;
    }

    public void add(GpsLogBean student) {
        // Insert-or-replace means a bean whose id already exists overwrites that row instead of
        // failing.
        dao.insertOrReplace(student);
    }

    public void delete(GpsLogBean student) {
        dao.delete(student);
    }

    public void update(GpsLogBean student) {
        dao.update(student);
    }

    /**
     * 加载表中所有数据
     */
    public List<GpsLogBean> selectAll() {
        List<GpsLogBean> students = daoSession.queryBuilder(GpsLogBean.class).list();
        if (students == null) {
            students = new ArrayList<>();
        }
        return students;
    }

    public List<GpsLogBean> searchGpsLogByTime(Date startTime, Date endTime) {
        List<GpsLogBean> students = daoSession.queryBuilder(GpsLogBean.class).
                where(GpsLogBeanDao.Properties.GpsTime.ge(startTime),
                        GpsLogBeanDao.Properties.GpsTime.le(endTime))
                .build().list();
        // Returns null rather than an empty list when nothing falls in the inclusive range, so
        // callers must check for null.
        if (students != null && students.size() > 0) {
            return students;
        }
        return null;
    }

    public void deleteAllBeforeMinte(int minute) {
        // The cutoff is now minus the given minutes in milliseconds; for example, minute 30 gives
        // 30*60*1000 = 1,800,000 ms earlier.
        Date deadTime = new Date(System.currentTimeMillis() - minute * 60 * 1000);
        // The two where clauses are combined with AND, so only rows that are exported and were
        // saved at or before the cutoff are removed.
        List<GpsLogBean> gpsLogBeansTmp = daoSession.queryBuilder(GpsLogBean.class)
                .where(GpsLogBeanDao.Properties.SaveTime.le(deadTime))
                .where(GpsLogBeanDao.Properties.IsExport.eq(true)).build().list();
        if (gpsLogBeansTmp != null && gpsLogBeansTmp.size() > 0) {
            dao.deleteInTx(gpsLogBeansTmp);
        }
    }

    public void deleteAll() {
        dao.deleteAll();
    }

    public void addGPSList(List<GpsLogBean> gpsLogBeans) {
        for (int index = 0; index < gpsLogBeans.size(); index++) {
            add(gpsLogBeans.get(index));
        }
    }

    public void addGPS(GpsLogBean gpsLog) {
        add(gpsLog);
    }

    public void updateGps(GpsLogBean gpsLog) {
        update(gpsLog);
    }


    public void updateGpsList(List<GpsLogBean> gpsLogs) {
        for (GpsLogBean gpsLog : gpsLogs
                ) {
            // Setting the flag before the update makes each row eligible for the purge in
            // deleteAllBeforeMinte.
            gpsLog.setIsExport(true);
            update(gpsLog);
        }
    }


    public List<GpsLogBean> getAllGPSLog() {
        return selectAll();
    }

}
