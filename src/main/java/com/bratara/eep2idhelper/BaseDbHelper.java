/*
 * Builds and holds one static database session. Either init method opens a writable database
 * through MyOpenHelper, wraps it in a DaoMaster and stores a new session, which getDaoSession
 * returns (null before any init).
 */
package com.bratara.eep2idhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDbHelper {
    private static String NAME = "etracker.db";
    private final int VERSION = 1;
    /**
     * Shared by every caller; each init call replaces it.
     */
    private static DaoSession daoSession;

    private BaseDbHelper() {
    }

    static public void initDb(Context context) {
        //直接调用我们自定义的类，传入context，数据库名称
        DatabaseContext databaseContext = new DatabaseContext(context);
        // Passing DatabaseContext rather than the raw context is initDb's only difference from
        // initDb1.
        MyOpenHelper myOpenHelper = new MyOpenHelper(databaseContext, NAME, null);
        SQLiteDatabase db = myOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    static public void initDb1(Context context) {
        MyOpenHelper myOpenHelper = new MyOpenHelper(context, NAME, null);
        SQLiteDatabase db = myOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    static public DaoSession getDaoSession() {
        return daoSession;
    }
}
