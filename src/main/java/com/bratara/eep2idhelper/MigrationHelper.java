package com.bratara.eep2idhelper;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema upgrade that keeps the rows of the listed tables: each is copied to a temp table, all
 * tables are dropped and recreated through the listener, then the columns the old and new table
 * share are copied back (new NOT NULL columns get 0).
 */
public class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            configs.add(new DaoConfig(db, c));
        }
        for (DaoConfig cfg : configs) {
            if (tableExists(db, cfg.tablename)) {
                // Clears a snapshot left over from an earlier run, because CREATE TABLE without IF
                // NOT EXISTS fails when the name is already taken.
                db.execSQL("DROP TABLE IF EXISTS \"" + cfg.tablename + "_TEMP\"");
                // CREATE TABLE AS copies rows and column names only, so the snapshot has no keys
                // or NOT NULL rules.
                db.execSQL("CREATE TABLE \"" + cfg.tablename + "_TEMP\" AS SELECT * FROM \"" + cfg.tablename + "\"");
            }
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (DaoConfig cfg : configs) {
            String temp = cfg.tablename + "_TEMP";
            // A table that did not exist before the upgrade has no snapshot, so its new table
            // stays empty.
            if (!tableExists(db, temp)) {
                continue;
            }
            List<String> oldColumns = columns(db, temp);
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + cfg.tablename + "\")", null)) {
                while (c.moveToNext()) {
                    String column = c.getString(c.getColumnIndex("name"));
                    boolean notNull = c.getInt(c.getColumnIndex("notnull")) != 0;
                    // a column the old table lacks gets 0 where it may not be NULL
                    if (!oldColumns.contains(column) && !notNull) {
                        continue;
                    }
                    if (into.length() > 0) {
                        into.append(',');
                        select.append(',');
                    }
                    into.append('"').append(column).append('"');
                    // Example: old (A, B) and new (A, B, C NOT NULL, D nullable) build INSERT INTO
                    // (A,B,C) SELECT A,B,0, and D is left out of the insert.
                    select.append(oldColumns.contains(column) ? "\"" + column + "\"" : "0");
                }
            }
            // When no column is shared and none is NOT NULL there is nothing to insert, but the
            // snapshot is still dropped below.
            if (into.length() > 0) {
                db.execSQL("INSERT INTO \"" + cfg.tablename + "\" (" + into + ") SELECT " + select
                        + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table})) {
            // COUNT(*) returns a single row, and a count above 0 means sqlite_master lists a table
            // of exactly that name.
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> list = new ArrayList<>();
        // LIMIT 0 returns no rows, but the cursor still reports the snapshot's column names.
        try (Cursor c = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            for (String name : c.getColumnNames()) list.add(name);
        }
        return list;
    }
}
