/*
 * Opens the app's greenDAO database and handles schema version changes: an upgrade passes the
 * listed tables to MigrationHelper so their rows can be carried over, while a downgrade discards
 * all data by dropping and recreating every table.
 */
package com.bratara.eep2idhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bratara.eep2idhelper.model.jsalt.JsaltReportDataDao;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfoDao;

import org.greenrobot.greendao.database.Database;

public class MyOpenHelper extends DaoMaster.OpenHelper {


    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.e("update_dao", "readyupdate");
        // Every table's rows are handed to the migration; the listener lets it drop and
        // recreate every table through DaoMaster.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, EEP2Dao.class, FtpEvidenceBeanDao.class, GpsBeanFromMCUDao.class, GpsBeenDao.class,
                GpsLogBeanDao.class, JsaltReportDataDao.class, MultimediaInformationInfoDao.class);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("Updata_dao", "onDowngrade");
        // wrap adapts the Android SQLiteDatabase to the greenDAO Database type these calls need;
        // passing true lets the drop skip tables that are missing and the create skip tables that
        // already exist.
        DaoMaster.dropAllTables(wrap(db), true);
        DaoMaster.createAllTables(wrap(db), true);
    }

}
