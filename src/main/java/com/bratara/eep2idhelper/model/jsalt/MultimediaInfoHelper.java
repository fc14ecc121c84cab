/*
 * Wraps the MultimediaInformationInfo table in one shared helper for insert, delete, update and
 * lookups by id or file path. The single instance is created when the class is initialized and
 * takes its DAO and session from BaseDbHelper at that moment. The database session therefore has
 * to be ready before this class is first touched. Writes go through the DAO, while queries are
 * built on the session's query builder.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.BaseDbHelper;
import com.bratara.eep2idhelper.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class MultimediaInfoHelper {

    private static MultimediaInfoHelper multimediaInfoHelper = new MultimediaInfoHelper();

    MultimediaInformationInfoDao multimediaInformationInfoDao;

    DaoSession daoSession;

    private MultimediaInfoHelper() {
        multimediaInformationInfoDao = BaseDbHelper.getDaoSession().getMultimediaInformationInfoDao();
        daoSession = BaseDbHelper.getDaoSession();
    }

    public static MultimediaInfoHelper getMultimediaInfoHelper() {
        return multimediaInfoHelper;
    }

    /**
     * insertOrReplace overwrites a row with the same id instead of failing, and returns the row
     * id.
     */
    public long add(MultimediaInformationInfo multimediaInformationInfo) {
        return multimediaInformationInfoDao.insertOrReplace(multimediaInformationInfo);
    }

    public void delete(MultimediaInformationInfo multimediaInformationInfo) {
        multimediaInformationInfoDao.delete(multimediaInformationInfo);
    }

    public void update(MultimediaInformationInfo multimediaInformationInfo) {
        multimediaInformationInfoDao.update(multimediaInformationInfo);
    }

    public List<MultimediaInformationInfo> selectAll() {
        // Never returns null, so callers can iterate the result directly.
        List<MultimediaInformationInfo> list = daoSession.queryBuilder(MultimediaInformationInfo.class).list();
        if (list == null) {
            list = new ArrayList<MultimediaInformationInfo>();
        }
        return list;
    }

    /**
     * Only the first match is returned, and null when no row has this id.
     */
    public MultimediaInformationInfo selectbyId(Long id) {
        List<MultimediaInformationInfo> list = daoSession.queryBuilder(MultimediaInformationInfo.class).where(MultimediaInformationInfoDao.Properties.Id.eq(id)).build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * Sets state on every row whose path matches and saves each one through update. Returns true
     * if at least one row matched. Returns false when none matched, or when any exception was
     * thrown, because the catch block discards it.
     */
    public boolean updateStateByPath(String path, boolean state) {

        try {
            List<MultimediaInformationInfo> list = daoSession.queryBuilder(MultimediaInformationInfo.class).where(MultimediaInformationInfoDao.Properties.FilePath.eq(path)).build().list();
            if (list != null && list.size() > 0) {
                for (MultimediaInformationInfo multimediaInformationInfo : list) {
                    multimediaInformationInfo.setState(state);
                    update(multimediaInformationInfo);
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    public void deleteAll() {
        multimediaInformationInfoDao.deleteAll();
    }

    /**
     * Inserts the items one by one through add, so each gets insert-or-replace behaviour.
     */
    public void addList(List<MultimediaInformationInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            add(list.get(i));
        }
    }

}
