/*
 * Keeps one shared helper that stores and queries FtpEvidenceBean rows through greenDAO. It
 * inserts and updates single beans, deletes by entity, key, file name, age, finished state or
 * folder, and builds upload queues. Those queues select unfinished, auto-upload rows, order them
 * by Priority and then CreateDate, newest first, and cap them at 10 or 20 rows. The DAO and the
 * session are both taken from BaseDbHelper.getDaoSession() once, in the private constructor, and
 * every method uses them after that. Most list queries return an empty ArrayList rather than null.
 * selectByName, getFtpBeanByPath and getFtpBeanByPicName return null when no row matches.
 */
package com.bratara.eep2idhelper;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class FtpEvidenceHelper {
    /**
     * The instance is built eagerly when the class initializes, so the constructor asks
     * BaseDbHelper for its session at that moment and holds it for the rest of the process.
     */
    private static FtpEvidenceHelper ftpdbHelper = new FtpEvidenceHelper();

    FtpEvidenceBeanDao ftpEvidenceBeanDao;
    DaoSession daoSession;

    private FtpEvidenceHelper() {
        ftpEvidenceBeanDao = BaseDbHelper.getDaoSession().getFtpEvidenceBeanDao();
        daoSession = BaseDbHelper.getDaoSession();
    }

    public static FtpEvidenceHelper getFtpdbHelper() {
        return ftpdbHelper;
    }

    /**
     * greenDAO's insert returns the row id of the new record. A bean whose key already exists
     * makes the insert fail, unlike GPSDBHelper.add, which replaces the row.
     */
    public long add(FtpEvidenceBean ftpBean) {
        return ftpEvidenceBeanDao.insert(ftpBean);
    }

    public void delete(FtpEvidenceBean ftpBean) {

        long start = System.currentTimeMillis();
        ftpEvidenceBeanDao.delete(ftpBean);
        Log.e("FTPHelper","delete1 time="+ (System.currentTimeMillis()-start)+" path="+ftpBean.getFileName());
    }
    /**
     * Each file name is logged first. All beans are then removed in one transaction, so the batch
     * is deleted completely or not at all.
     */
    public void delete(List<FtpEvidenceBean> ftpBeanList){
        for(FtpEvidenceBean file:ftpBeanList){
            Log.e("FTPHelper","delete3333333 "+" path="+file.getFileName());
        }

        long start = System.currentTimeMillis();
        ftpEvidenceBeanDao.deleteInTx(ftpBeanList);
        Log.e("FTPHelper","delete2 time="+ (System.currentTimeMillis()-start));

    }

    /**
     * Only positive keys reach deleteByKey. A null uid is unboxed by the comparison and throws
     * NullPointerException before anything is logged.
     */
    public void delete(Long uid) {
        long start = System.currentTimeMillis();
        if(uid > 0){
            Log.e("FtpEvidenceHelper", "准备删除ftp中的记录");
            ftpEvidenceBeanDao.deleteByKey(uid);
            Log.e("FtpEvidenceHelper", "删除了ftp中的记录:" + uid);
        }else {
            Log.e("FtpEvidenceHelper", "找不到可以删除的记录");
        }
        Log.e("FTPHelper","delete3 time="+ (System.currentTimeMillis()-start));
    }

    public void deleteByKeyList(List<Long> keyList) {
        ftpEvidenceBeanDao.deleteByKeyInTx(keyList);
    }

    /**
     * This takes two round trips: selectByName fetches the first row with this name, and then that
     * row's id is deleted. If several rows share the name, only that first one goes.
     */
    public void deleteByFilename(String filename) {
        long start = System.currentTimeMillis();
        FtpEvidenceBean fileBean = selectByName(filename);
        Log.e("FtpEvidenceHelper", "fileName:" + filename);
        if (fileBean != null) {
            Log.e("FtpEvidenceHelper", "准备删除ftp中的记录");

            ftpEvidenceBeanDao.deleteByKey(fileBean.getId());
            Log.e("FtpEvidenceHelper", "删除了ftp中的记录");
        }else {
            Log.e("FtpEvidenceHelper", "找不到可以删除的记录");
        }
        Log.e("FTPHelper","deleteByFilename time="+ (System.currentTimeMillis()-start));
    }

    public void deleteAllFinishedFtp() {
        long start = System.currentTimeMillis();
        // Loads every row whose IsFinish is true and deletes the whole set in a single
        // transaction. No age limit is applied.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class).where(FtpEvidenceBeanDao.Properties.IsFinish.eq(true)).build().list();
        if (null == list || list.size() <= 0) {
        } else {
            Log.e("deleteAllFinishedFtp", "list=" + list.size());
            for(FtpEvidenceBean bean :list){

                Log.e("deleteAllFinishedFtp", "delete222 bean="+ bean.getFileName());
            }
            ftpEvidenceBeanDao.deleteInTx(list);
        }
        Log.e("FTPHelper","deleteAllFinishedFtp time="+ (System.currentTimeMillis()-start));
    }

    public void deleteAllFinishedFtpBeforeDays() {
        long days = 7;
        // days is a long, so the product stays in long arithmetic: 7 * 24 * 60 * 60 * 1000 =
        // 604,800,000 ms.
        long before = days * 24 * 60 * 60 * 1000;
        //一周前
        Date beforeDate = new Date(System.currentTimeMillis() - before);
        // greenDAO ANDs the two whereOr groups: (AutoUpload false OR created ≤ cutoff) AND
        // (IsFinish true OR created ≤ cutoff). That reduces to: any row created at or before the
        // cutoff, plus finished rows that were not auto-uploaded, whatever their age.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .whereOr(FtpEvidenceBeanDao.Properties.AutoUpload.eq(false), FtpEvidenceBeanDao.Properties.CreateDate.le(beforeDate))
                .whereOr(FtpEvidenceBeanDao.Properties.IsFinish.eq(true), FtpEvidenceBeanDao.Properties.CreateDate.le(beforeDate))
                .build()
                .list();
        if (null == list || list.size() <= 0) {
        } else {
            Log.e("deleteAllFinishedFtp", "list=" + list.size());
            ftpEvidenceBeanDao.deleteInTx(list);
        }

    }

    public void deleteAllBeforeMinte(int minute) {
        long start = System.currentTimeMillis();
        // minute * 60 * 1000 is evaluated in int and only then widened. For example, 30 gives
        // 1,800,000 ms, and minute must stay at or below 35791 for the product to fit in an int.
        long before = minute * 60 * 1000;
        Date beforeDate = new Date(System.currentTimeMillis() - before);
        // le keeps rows whose CreateDate is at or before the cutoff, so a bigger minute deletes
        // fewer rows.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class).where(FtpEvidenceBeanDao.Properties.CreateDate.le(beforeDate)).build().list();
        if (null == list || list.size() <= 0) {

            Log.e("deleteAllFinishedFtp", minute+"分钟前的数据没找到");
        } else {
            for(FtpEvidenceBean bean :list){
                Log.e("deleteAllFinishedFtp", "delete111 bean="+ bean.getFileName());
            }

            Log.e("deleteAllFinishedFtp", "list=" + list.size());
            ftpEvidenceBeanDao.deleteInTx(list);
        }
        Log.e("FTPHelper","deleteAllBeforeMinte time="+ (System.currentTimeMillis()-start));
    }

    public void deleteAllBeforeMinteAndFolderName(int minute, String folderName) {
        long before = minute * 60 * 1000;
        Date beforeDate = new Date(System.currentTimeMillis() - before);
        // The two where calls are ANDed: a row must be at least that old and have exactly this
        // FolderName.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.CreateDate.le(beforeDate))
                .where(FtpEvidenceBeanDao.Properties.FolderName.eq(folderName))
                .build().list();
        if (null == list || list.size() <= 0) {

            Log.e("deleteAllFinishedFtp", minute+"分钟前的数据没找到");
        } else {
            for(FtpEvidenceBean bean :list){
                Log.e("deleteAllFinishedFtp", "delete111 bean="+ bean.getFileName());
            }

            Log.e("deleteAllFinishedFtp", "list=" + list.size());
            ftpEvidenceBeanDao.deleteInTx(list);
        }
    }

    /**
     * greenDAO finds the row to overwrite by the bean's key, so the bean must come from, or have
     * been inserted into, this table.
     */
    public void update(FtpEvidenceBean ftpBean) {
        long start = System.currentTimeMillis();
        ftpEvidenceBeanDao.update(ftpBean);
        Log.e("FTPHelper","update time="+ (System.currentTimeMillis()-start));
    }

    public List<FtpEvidenceBean> selectAll() {
        long start = System.currentTimeMillis();
        // No filter at all, so this loads the whole table into memory.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class).list();
        Log.e("FTPHelper","selectAll time="+ (System.currentTimeMillis()-start));
        return list == null ? new ArrayList<FtpEvidenceBean>() : list;
    }

    public List<FtpEvidenceBean> selectAll1() {
        long start = System.currentTimeMillis();
        QueryBuilder<FtpEvidenceBean> builder = daoSession.queryBuilder(FtpEvidenceBean.class);
        // Same as selectAll, but limited to rows whose FileType is "VIDEO".
        builder.where(FtpEvidenceBeanDao.Properties.FileType.eq("VIDEO"));
        List<FtpEvidenceBean> list = builder.list();
        Log.e("FTPHelper","selectAll1 time="+ (System.currentTimeMillis()-start));
        return list == null ? new ArrayList<FtpEvidenceBean>() : list;
    }

    public List<FtpEvidenceBean> selectAllByDateAndAlarm(int channel, Date startDate, Date endDate, HashSet<String> alarms, boolean isEqualDate) {
        long start = System.currentTimeMillis();
        QueryBuilder<FtpEvidenceBean> builder = daoSession.queryBuilder(FtpEvidenceBean.class);
        // A channel of 0 means no channel filter at all, not channel number zero.
        if (channel != 0) {
            builder.where(FtpEvidenceBeanDao.Properties.Channnel.eq(channel));
        }
        builder.where(FtpEvidenceBeanDao.Properties.FileType.eq("VIDEO"));
        List<Integer> alaramsInt = new ArrayList<>();
        List<Integer> alarmsExt = new ArrayList<>();
        // Each entry must look like "a|b" with two integers. "a" goes into the AlarmType set, and
        // "b" goes into the ExtAlarmType set only when it is above zero. For {"3|0", "5|2"} this
        // gives AlarmType in (3,5) and ExtAlarmType in (2). An entry without '|' or with
        // non-numeric parts throws here.
        for (String alarm : alarms) {
            alaramsInt.add(Integer.valueOf(alarm.split("\\|")[0]));
            if (Integer.valueOf(alarm.split("\\|")[1]) > 0) {
                alarmsExt.add(Integer.valueOf(alarm.split("\\|")[1]));
            }
        }
        // The two IN filters are applied separately, so the pairing is lost: a row with AlarmType
        // 3 and ExtAlarmType 2 also matches the example above.
        if (alaramsInt.size() > 0) {
            builder.where(FtpEvidenceBeanDao.Properties.AlarmType.in(alaramsInt));
        }
        if (alarmsExt.size() > 0) {
            builder.where(FtpEvidenceBeanDao.Properties.ExtAlarmType.in(alarmsExt));
        }
        // When false, the clip must lie inside the window (StartDate ≥ startDate and EndDate ≤
        // endDate). When true, the clip must start at or before startDate and end exactly at
        // endDate.
        if(!isEqualDate) {
            builder.where(FtpEvidenceBeanDao.Properties.StartDate.ge(startDate), FtpEvidenceBeanDao.Properties.EndDate.le(endDate));
        }else{
            builder.where(FtpEvidenceBeanDao.Properties.StartDate.le(startDate),FtpEvidenceBeanDao.Properties.EndDate.eq(endDate));

        }
        List<FtpEvidenceBean> list = builder.list();
        Log.e("FTPHelper","selectAllByDateAndAlarm time="+ (System.currentTimeMillis()-start));
        return list == null ? new ArrayList<FtpEvidenceBean>() : list;
    }


    public List<FtpEvidenceBean> selectByDate(Date startDate, Date endDate, boolean isAlarm) {
        long start = System.currentTimeMillis();
        QueryBuilder<FtpEvidenceBean> builder = daoSession.queryBuilder(FtpEvidenceBean.class);
        // isAlarm false keeps only rows with AlarmType 0. true keeps every non-zero AlarmType.
        if (isAlarm == false) {
            builder.where(FtpEvidenceBeanDao.Properties.AlarmType.eq(0));

        }else {
            builder.where(FtpEvidenceBeanDao.Properties.AlarmType.notEq(0));
        }
        builder.where(FtpEvidenceBeanDao.Properties.FileType.eq("VIDEO"));
        // Both bounds are inclusive, and the record's whole interval must fit inside [startDate,
        // endDate].
        builder.where(FtpEvidenceBeanDao.Properties.StartDate.ge(startDate), FtpEvidenceBeanDao.Properties.EndDate.le(endDate));
        List<FtpEvidenceBean> list = builder.list();
        Log.e("FTPHelper","selectByDate time="+ (System.currentTimeMillis()-start));
        return list == null ? new ArrayList<FtpEvidenceBean>() : list;
    }

    public FtpEvidenceBean selectByName(String filename) {

        long start = System.currentTimeMillis();
        QueryBuilder<FtpEvidenceBean> builder = daoSession.queryBuilder(FtpEvidenceBean.class);
        // No ordering is set, so with duplicate names the row returned is simply the first one
        // SQLite yields.
        List<FtpEvidenceBean> list = builder.where(FtpEvidenceBeanDao.Properties.FileName.eq(filename)).build().list();
        Log.e("FTPHelper","selectByName time="+ (System.currentTimeMillis()-start));
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public void deleteAll() {
        long start = System.currentTimeMillis();
        ftpEvidenceBeanDao.deleteAll();
        Log.e("FTPHelper","deleteAll time="+ (System.currentTimeMillis()-start));
    }

    public List<FtpEvidenceBean> searchUnSendFtpFiles1() {
        // Every unfinished row, newest CreateDate first, with no row limit.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.IsFinish.eq(false))
                .orderDesc(FtpEvidenceBeanDao.Properties.CreateDate)
                .build()
                .forCurrentThread()
                .list();


        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return new ArrayList<FtpEvidenceBean>();
    }

    public List<FtpEvidenceBean> searchUnSendFtpFiles22() {
        // Same rows and order as searchUnSendFtpFiles1, built without forCurrentThread.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.IsFinish.eq(false))
                .orderDesc(FtpEvidenceBeanDao.Properties.CreateDate)
                .build()
                .list();

        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return new ArrayList<FtpEvidenceBean>();
    }

    public List<FtpEvidenceBean> searchUnSendFtpFilesTop10(String filetype) {
        // greenDAO writes ORDER BY before LIMIT in the SQL, so calling limit before orderDesc
        // still returns the 10 newest matching rows.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.IsFinish.eq(false))
                .where(FtpEvidenceBeanDao.Properties.FileType.eq(filetype))
                .where(FtpEvidenceBeanDao.Properties.AutoUpload.eq(true))
                .limit(10)
                .orderDesc(FtpEvidenceBeanDao.Properties.CreateDate)
                .build()
                .list();

        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return new ArrayList<FtpEvidenceBean>();
    }

    public List<FtpEvidenceBean> searchUnSendFtpFilesTop10(int option) {
        long start = System.currentTimeMillis();
        // Every row in this queue must be unfinished, complete, auto-upload, and have AlarmType
        // above zero.
        QueryBuilder<FtpEvidenceBean> builder = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.IsFinish.eq(false))
                .where(FtpEvidenceBeanDao.Properties.IsCompelete.eq(true))
                .where(FtpEvidenceBeanDao.Properties.AutoUpload.eq(true))
                .where(FtpEvidenceBeanDao.Properties.AlarmType.gt(0));
        // option 0 limits to "VIDEO" and 1 to "PIC". Any other value adds no FileType filter, so
        // all types are mixed.
        switch (option) {
            case 0:
                builder.where(FtpEvidenceBeanDao.Properties.FileType.eq("VIDEO"));
                break;
            case 1:
                builder.where(FtpEvidenceBeanDao.Properties.FileType.eq("PIC"));
                break;
            default:
                break;

        }
        // Higher Priority comes first. Ties are broken by the newest CreateDate, and at most 20
        // rows come back.
        List<FtpEvidenceBean> list = builder.limit(20)
                .orderDesc(FtpEvidenceBeanDao.Properties.Priority, FtpEvidenceBeanDao.Properties.CreateDate)
                .build()
                .list();

        Log.e("FTPHelper","searchUnSendFtpFilesTop10 time="+ (System.currentTimeMillis()-start));

        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return new ArrayList<FtpEvidenceBean>();
    }

    public List<FtpEvidenceBean> searchUnSendFtpFilesTop10Plus(boolean isSendAlarmOnly) {
        QueryBuilder<FtpEvidenceBean> builder = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.IsFinish.eq(false))
                .where(FtpEvidenceBeanDao.Properties.IsCompelete.eq(true))
                .where(FtpEvidenceBeanDao.Properties.AutoUpload.eq(true))
                .where(FtpEvidenceBeanDao.Properties.AlarmType.gt(0));
        // true restricts the queue to "PIC_EVENT" rows. false leaves FileType open, within the
        // same alarm and completion filters.
        if (isSendAlarmOnly) {
            builder.where(FtpEvidenceBeanDao.Properties.FileType.eq("PIC_EVENT"));
        }

        List<FtpEvidenceBean> list = builder.limit(10)
                .orderDesc(FtpEvidenceBeanDao.Properties.Priority, FtpEvidenceBeanDao.Properties.CreateDate)
                .build()
                .list();

        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return new ArrayList<FtpEvidenceBean>();
    }

    public List<FtpEvidenceBean> searchUnSendFtpEventPictureTop10() {

        long start = System.currentTimeMillis();

        // Unlike searchUnMarkFtpEventPictureTop5, IsCompelete is not checked here, so complete and
        // incomplete "PIC_EVENT" rows with AlarmType 126 both appear, up to 20.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.IsFinish.eq(false))
                .where(FtpEvidenceBeanDao.Properties.AutoUpload.eq(true))
                .where(FtpEvidenceBeanDao.Properties.AlarmType.eq(126))
                .where(FtpEvidenceBeanDao.Properties.FileType.eq("PIC_EVENT"))
                .limit(20)
                .orderDesc(FtpEvidenceBeanDao.Properties.Priority, FtpEvidenceBeanDao.Properties.CreateDate)
                .build()
                .list();


        Log.e("FTPHelper","searchUnSendFtpEventPictureTop10 time="+ (System.currentTimeMillis()-start));

        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return new ArrayList<FtpEvidenceBean>();
    }

    public List<FtpEvidenceBean> searchUnMarkFtpEventPictureTop5() {
        // Only rows not yet complete are selected, up to 10, in Priority-then-date order.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.IsFinish.eq(false))
                .where(FtpEvidenceBeanDao.Properties.IsCompelete.eq(false))
                .where(FtpEvidenceBeanDao.Properties.AutoUpload.eq(true))
                .where(FtpEvidenceBeanDao.Properties.AlarmType.eq(126))
                .where(FtpEvidenceBeanDao.Properties.FileType.eq("PIC_EVENT"))
                .limit(10)
                .orderDesc(FtpEvidenceBeanDao.Properties.Priority, FtpEvidenceBeanDao.Properties.CreateDate)
                .build()
                .list();


        if (null == list || list.size() <= 0) {
        } else {
            return list;
        }
        return new ArrayList<FtpEvidenceBean>();
    }


    public void addFtpList(List<FtpEvidenceBean> ftpBeanList) {

        long start = System.currentTimeMillis();
        // Each bean goes through add as its own insert, outside a shared transaction. If one
        // insert throws, the beans before it stay stored.
        for (int i = 0; i < ftpBeanList.size(); i++) {
            add(ftpBeanList.get(i));
        }
        Log.e("FTPHelper","addFtpList time="+ (System.currentTimeMillis()-start));
    }

    public void addFtpEvidence(FtpEvidenceBean ftpBean) {

        add(ftpBean);
    }

    public void updateFtpEvidence(FtpEvidenceBean ftpBean) {
        update(ftpBean);
    }

    public void updateList(List<FtpEvidenceBean> ftpList) {

        // IsFinish is set on the caller's bean objects before each one is written, so the list
        // passed in is changed as well.
        for (FtpEvidenceBean ftpEvidenceBean : ftpList) {
            ftpEvidenceBean.setIsFinish(true);
            update(ftpEvidenceBean);
        }

    }

    public FtpEvidenceBean getFtpBeanByPath(String path) {
        long start = System.currentTimeMillis();
        FtpEvidenceBean ftpBean;
        // limit(1) keeps unique() from failing on duplicate file names. unique() then returns that
        // row, or null when there is none.
        ftpBean = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.FileName.eq(path))
                .limit(1)
                .build()
                .unique();
        Log.e("FTPHelper","getFtpBeanByPath time="+ (System.currentTimeMillis()-start));
        return ftpBean;
    }

    public FtpEvidenceBean getFtpBeanByPicName(String filenamenew) {
        FtpEvidenceBean ftpBean;
        // Looks the row up by the NewName column instead of FileName. limit(1) gives the same
        // null-or-single-row result.
        ftpBean = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.NewName.eq(filenamenew))
                .limit(1)
                .build()
                .unique();
        return ftpBean;
    }

    public void removeFtpList(List<String> plist) {
        long start = System.currentTimeMillis();
        // A single IN query gathers every row whose FileName is in plist. delete(List) then logs
        // each one and removes them in one transaction.
        delete(daoSession.queryBuilder(FtpEvidenceBean.class).where(FtpEvidenceBeanDao.Properties.FileName.in(plist)).build().list());
        Log.e("FTPHelper","removeFtpList time="+ (System.currentTimeMillis()-start));
    }

    public List<FtpEvidenceBean> getAllList() {
        return selectAll();
    }

    public List<FtpEvidenceBean> getAllListErrorExit() {
        // Selects "VIDEO" rows with AlarmType 0 whose LastWriteDate has been set. Rows with a null
        // LastWriteDate are left out.
        List<FtpEvidenceBean> list = daoSession.queryBuilder(FtpEvidenceBean.class)
                .where(FtpEvidenceBeanDao.Properties.LastWriteDate.isNotNull())
                .where(FtpEvidenceBeanDao.Properties.FileType.eq("VIDEO"))
                .where(FtpEvidenceBeanDao.Properties.AlarmType.eq(0))
                .list();
        return list == null ? new ArrayList<FtpEvidenceBean>() : list;
    }

    public List<FtpEvidenceBean> getAllList1() {
        return selectAll1();
    }


}
