/*
 * Offers one shared instance that stores, queries and deletes GpsBeanFromMCU records through the
 * DAO and session obtained from BaseDbHelper. Records are written with insertOrReplace and marked
 * as sent by updateGpsList. deleteAllBeforeMinte removes them once they are both sent and older
 * than a given number of minutes. The query methods differ on empty results: selectAll returns an
 * empty list, while searchGpsInfoByTime and searchUnSendInfo return null.
 */
package com.bratara.eep2idhelper;

import com.bratara.eep2idhelper.GpsBeanFromMCUDao.Properties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GpsFromMcuHelper {
    /**
     * The instance is built when the class is initialized, so BaseDbHelper's session must already
     * be usable the first time this class is touched.
     */
    private static GpsFromMcuHelper helper = new GpsFromMcuHelper();
    GpsBeanFromMCUDao dao;
    DaoSession daoSession;
    private GpsFromMcuHelper() {
        dao = BaseDbHelper.getDaoSession().getGpsBeanFromMCUDao();
        daoSession = BaseDbHelper.getDaoSession();
    }

    public static GpsFromMcuHelper getGpsdbHelper() {
        return helper;
    }

    //插入信息
    public void add(GpsBeanFromMCU gpsBeanFromMCU) {
        // insertOrReplace overwrites the row with the same key when the entity has an id, and
        // inserts a new row otherwise.
        dao.insertOrReplace(gpsBeanFromMCU);
    }

    //删除信息
    public void delete(GpsBeanFromMCU gpsBeanFromMCU) {
        dao.delete(gpsBeanFromMCU);
    }

    //更新信息
    public void update(GpsBeanFromMCU gpsBeanFromMCU) {
        dao.update(gpsBeanFromMCU);
    }

    /**
     * 查询全部信息
     */
    public List<GpsBeanFromMCU> selectAll() {
        List<GpsBeanFromMCU> list = daoSession.queryBuilder(GpsBeanFromMCU.class).list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    //条件查询信息

    /**
     * 按时间查询
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public List<GpsBeanFromMCU> searchGpsInfoByTime(Date beginDate, Date endDate) {
        // Both bounds are inclusive; a range that holds no rows gives null, not an empty list.
        List<GpsBeanFromMCU> list = daoSession.queryBuilder(GpsBeanFromMCU.class)
                .where(Properties.CreateData.ge(beginDate))
                .where(Properties.CreateData.le(endDate)).build().list();
        if (list == null || list.size() <= 0)
            list = null;
        return list;
    }

    /**
     * 删除指定时间之前并且已经发送过的信息;
     *
     * @param time
     */
    public void deleteAllBeforeMinte(int time) {
        // The 60L makes the product a long, so large minute counts do not overflow int; for time =
        // 30 the cutoff is now minus 1,800,000 ms.
        Date endDate = new Date(System.currentTimeMillis() - time * 60L * 1000);
        // Only rows flagged as sent are removed; unsent rows stay no matter how old they are.
        List<GpsBeanFromMCU> list = daoSession.queryBuilder(GpsBeanFromMCU.class)
                .where(Properties.CreateData.le(endDate))
                .where(Properties.IsSend.eq(true)).build().list();
        // deleteInTx removes all matching rows in one transaction.
        if (list != null && list.size() > 0)
            dao.deleteInTx(list);
    }

    //删除所有信息
    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * 获取未发送信息
     *
     * @return
     */
    public List<GpsBeanFromMCU> searchUnSendInfo() {
        List<GpsBeanFromMCU> list = daoSession.queryBuilder(GpsBeanFromMCU.class)
                .where(Properties.IsSend.eq(false)).build().list();
        if (list == null || list.size() <= 0)
            list = null;
        return list;
    }


    /**
     * 添加list集合
     *
     * @param list 数据集合
     */
    public void addGPSList(List<GpsBeanFromMCU> list) {
        // Each item is inserted on its own, outside a shared transaction; an empty list does
        // nothing.
        for (int i = 0; i < list.size(); i++) {
            add(list.get(i));
        }
    }

    /**
     * 添加一条数据
     *
     * @param gpsBeanFromMCU 一条数据
     */
    public void addGPS(GpsBeanFromMCU gpsBeanFromMCU) {
        add(gpsBeanFromMCU);
    }

    /**
     * 更新一条数据
     *
     * @param gpsBeanFromMCU 一条数据
     */
    public void updateGps(GpsBeanFromMCU gpsBeanFromMCU) {
        update(gpsBeanFromMCU);
    }

    /**
     * 更新所有数据发送状态
     *
     * @param list
     */
    public void updateGpsList(List<GpsBeanFromMCU> list) {
        for (GpsBeanFromMCU gpsBeanFromMCU : list) {
            // Changes the caller's objects, setting isSend before each update so that the stored
            // row and the object agree.
            gpsBeanFromMCU.setIsSend(true);
            update(gpsBeanFromMCU);
        }
    }

    /**
     * 获取所有的gps数据
     *
     * @return
     */
    public List<GpsBeanFromMCU> getAllGPS() {
        return selectAll();
    }

    /**
     * 获取创建时间最新的一条数据
     *
     * @return
     */
    public GpsBeanFromMCU getLastGps() {
        // limit(1) keeps unique() to at most one row; it returns null when the table is empty.
        GpsBeanFromMCU gpsBeanFromMCU = (GpsBeanFromMCU) daoSession.queryBuilder(GpsBeanFromMCU.class)
                .orderDesc(Properties.CreateData)
                .limit(1)
                .build().unique();
        return gpsBeanFromMCU;
    }

    /**
     * 获取创建时间最新的一条数据，没有数据时返回null
     */
    public GpsBeanFromMCU getLastTurnOnGps() {
        // Loads every row sorted by newest CreateData and keeps the first, so it reads the whole
        // table to return one record.
        List<GpsBeanFromMCU> gpsBeanFromMCUS = daoSession.queryBuilder(GpsBeanFromMCU.class)
                .orderDesc(Properties.CreateData).build().list();
        if (gpsBeanFromMCUS != null && gpsBeanFromMCUS.size() > 0) {
            return gpsBeanFromMCUS.get(0);
        }
        return null;
    }

    /**
     * 获取创建时间最新的一条数据
     *
     * @return
     */
    public GpsBeanFromMCU getLastTurnOnGps1() {
        GpsBeanFromMCU gpsBeanFromMCU = daoSession.queryBuilder(GpsBeanFromMCU.class)
                .orderDesc(Properties.CreateData)
                .limit(1)
                .build().unique();
        return gpsBeanFromMCU;
    }
}
