/*
 * Singleton wrapper around JsaltReportDataDao and the DaoSession that stores report rows and
 * queries them by time, sent state and id. Both objects are fetched from
 * BaseDbHelper.getDaoSession() once, when the single instance is built during class
 * initialization, and are kept for the helper's lifetime.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.BaseDbHelper;
import com.bratara.eep2idhelper.DaoSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JsaltReportDataHelper {
    /**
     * Created eagerly, so BaseDbHelper.getDaoSession() is called the first time this class is
     * used.
     */
    private static JsaltReportDataHelper helper = new JsaltReportDataHelper();
    JsaltReportDataDao dao = BaseDbHelper.getDaoSession().getJsaltReportDataDao();
    DaoSession daoSession = BaseDbHelper.getDaoSession();

    private JsaltReportDataHelper() {
    }

    public static JsaltReportDataHelper getHelper() {
        return helper;
    }

    /**
     * insertOrReplace overwrites the existing row when the entity already has an id, while a null
     * id inserts a new row; the returned row id is also written into the entity.
     */
    public long add(JsaltReportData gps) {
        return dao.insertOrReplace(gps);
    }

    public void delete(JsaltReportData gps) {
        dao.delete(gps);
    }

    public void update(JsaltReportData gps) {
        dao.update(gps);
    }

    public List<JsaltReportData> selectAll() {
        List<JsaltReportData> userResult = daoSession.queryBuilder(JsaltReportData.class).list();
        if (userResult == null) {
            userResult = new ArrayList<JsaltReportData>();
        }
        return userResult;
    }

    /**
     * Both bounds are inclusive; when nothing matches it returns null rather than an empty list,
     * unlike selectAll.
     */
    public List<JsaltReportData> searchGpsInfoByTime(Date date, Date date1) {
        List<JsaltReportData> list = daoSession.queryBuilder(JsaltReportData.class)
                .where(JsaltReportDataDao.Properties.CreateData.ge(date), JsaltReportDataDao.Properties.CreateData.le(date1))
                .build().list();

        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }
    public void deleteAll(){
        dao.deleteAll();
    }

    /**
     * Rows whose IS_SEND is 0, returned in database order.
     */
    public List<JsaltReportData> searchUnSendInfo() {
        List<JsaltReportData> list = daoSession.queryBuilder(JsaltReportData.class)
                .where(JsaltReportDataDao.Properties.IsSend.eq(false))
                .build().list();
        return list;
    }
    public JsaltReportData searcById(long id) {
        List<JsaltReportData> list = daoSession.queryBuilder(JsaltReportData.class)
                .where(JsaltReportDataDao.Properties.Id.eq(id))
                .build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public void addGPSList(List<JsaltReportData> gps) {
        for (int i = 0; i < gps.size(); i++) {
            add(gps.get(i));
        }
    }

    /**
     * Changes the entity in memory before writing it; update finds the row by id, so the entity
     * needs one.
     */
    public void updateSendRsult(JsaltReportData gps, boolean IsSend) {
        gps.setIsSend(IsSend);
        update(gps);
    }

    public List<JsaltReportData> getAllGPS() {
        return selectAll();
    }

    /**
     * Loads every row just to count them.
     */
    public long getAllSize() {
        return selectAll().size();
    }

    /**
     * Latest row by creation time, or null when the table is empty; SQLite sorts a NULL
     * CREATE_DATA last in descending order.
     */
    public JsaltReportData getLastGps() {
        return daoSession.queryBuilder(JsaltReportData.class).orderDesc(JsaltReportDataDao.Properties.CreateData)
                .limit(1)
                .build().unique();
    }

    /**
     * Returns the same row as getLastGps, but loads the whole table sorted before taking the first
     * row.
     */
    public JsaltReportData getLastTurnOnGps() {
        List<JsaltReportData> list = daoSession.queryBuilder(JsaltReportData.class)
                .orderDesc(JsaltReportDataDao.Properties.CreateData)
                .build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public JsaltReportData getLastTurnOnGps1() {
        return daoSession.queryBuilder(JsaltReportData.class).orderDesc(JsaltReportDataDao.Properties.CreateData)
                .limit(1)
                .build().unique();
    }
}
