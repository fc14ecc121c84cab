/*
 * Builds on greenDAO's AbstractDaoMaster for a schema of seven tables. The static methods create
 * or drop every table in one fixed order. The constructor registers each DAO class, so
 * daoConfigMap holds one config per DAO, which each new DaoSession clones. OpenHelper creates the
 * tables when the database file is first made.
 */
package com.bratara.eep2idhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.bratara.eep2idhelper.model.jsalt.JsaltReportDataDao;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfoDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs of the "etracker.db" schema.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to the open helper. Android's open helper compares it with the
     * stored version to decide whether to run an upgrade.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each CREATE uses IF NOT EXISTS, so calling this again on an
        // existing database does not fail.
        EEP2Dao.createTable(db, ifNotExists);
        FtpEvidenceBeanDao.createTable(db, ifNotExists);
        GpsBeanFromMCUDao.createTable(db, ifNotExists);
        GpsBeenDao.createTable(db, ifNotExists);
        GpsLogBeanDao.createTable(db, ifNotExists);
        JsaltReportDataDao.createTable(db, ifNotExists);
        MultimediaInformationInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        EEP2Dao.dropTable(db, ifExists);
        FtpEvidenceBeanDao.dropTable(db, ifExists);
        GpsBeanFromMCUDao.dropTable(db, ifExists);
        GpsBeenDao.dropTable(db, ifExists);
        GpsLogBeanDao.dropTable(db, ifExists);
        JsaltReportDataDao.dropTable(db, ifExists);
        MultimediaInformationInfoDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the platform SQLiteDatabase in greenDAO's Database interface.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO that DaoSession reads from daoConfigMap must be registered here; otherwise the
        // lookup there returns null and its clone throws.
        registerDaoClass(EEP2Dao.class);
        registerDaoClass(FtpEvidenceBeanDao.class);
        registerDaoClass(GpsBeanFromMCUDao.class);
        registerDaoClass(GpsBeenDao.class);
        registerDaoClass(GpsLogBeanDao.class);
        registerDaoClass(JsaltReportDataDao.class);
        registerDaoClass(MultimediaInformationInfoDao.class);
    }

    /**
     * Session scope caches loaded entities per session, so loading the same key twice returns the
     * same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false because the tables cannot exist yet in a newly created database.
            createAllTables(db, false);
        }
    }
}
