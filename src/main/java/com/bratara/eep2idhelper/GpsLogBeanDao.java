/*
 * Maps GpsLogBean objects to rows of the GPS_LOG_BEAN table and back, for greenDAO's AbstractDao.
 * The property ordinals 0 to 4, the columns in createTable, the bind slots 1 to 5 and the cursor
 * offsets in readEntity all follow one order. Both times are stored as epoch milliseconds and may
 * be NULL, and the content is nullable text. The export flag is a NOT NULL 1 or 0, and the id is
 * copied onto the entity after an insert.
 */
package com.bratara.eep2idhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GPS_LOG_BEAN".
*/
public class GpsLogBeanDao extends AbstractDao<GpsLogBean, Long> {

    public static final String TABLENAME = "GPS_LOG_BEAN";

    /**
     * Properties of entity GpsLogBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SaveTime = new Property(1, Date.class, "saveTime", false, "SAVE_TIME");
        public final static Property GpsTime = new Property(2, Date.class, "gpsTime", false, "GPS_TIME");
        public final static Property Conent = new Property(3, String.class, "conent", false, "CONENT");
        /**
         * Primitive boolean, so the IS_EXPORT column is declared NOT NULL.
         */
        public final static Property IsExport = new Property(4, boolean.class, "isExport", false, "IS_EXPORT");
    };


    public GpsLogBeanDao(DaoConfig config) {
        super(config);
    }
    
    public GpsLogBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, IF NOT EXISTS is added, so a second call on an existing table
        // succeeds without changing it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GPS_LOG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SAVE_TIME\" INTEGER," + // 1: saveTime
                "\"GPS_TIME\" INTEGER," + // 2: gpsTime
                "\"CONENT\" TEXT," + // 3: conent
                "\"IS_EXPORT\" INTEGER NOT NULL );"); // 4: isExport
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GPS_LOG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GpsLogBean entity) {
        // Clears the reused statement so that skipped null fields bind as NULL instead of keeping
        // the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, the _id slot stays NULL and AUTOINCREMENT picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date saveTime = entity.getSaveTime();
        if (saveTime != null) {
            // Stored as milliseconds since the epoch; for example, a Date of 2,000 ms is bound as
            // 2000.
            stmt.bindLong(2, saveTime.getTime());
        }
 
        Date gpsTime = entity.getGpsTime();
        if (gpsTime != null) {
            stmt.bindLong(3, gpsTime.getTime());
        }
 
        String conent = entity.getConent();
        if (conent != null) {
            stmt.bindString(4, conent);
        }
        // Always bound: true as 1, false as 0.
        stmt.bindLong(5, entity.getIsExport() ? 1L: 0L);
    }

    /**
     * Does the same binding for a raw SQLiteStatement; both overloads must be kept in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GpsLogBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date saveTime = entity.getSaveTime();
        if (saveTime != null) {
            stmt.bindLong(2, saveTime.getTime());
        }
 
        Date gpsTime = entity.getGpsTime();
        if (gpsTime != null) {
            stmt.bindLong(3, gpsTime.getTime());
        }
 
        String conent = entity.getConent();
        if (conent != null) {
            stmt.bindString(4, conent);
        }
        stmt.bindLong(5, entity.getIsExport() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's range, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GpsLogBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the GpsLogBean constructor order. The nullable columns are checked with
        // isNull, so NULL times and content become null.
        GpsLogBean entity = new GpsLogBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // saveTime
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // gpsTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // conent
            cursor.getShort(offset + 4) != 0 // isExport
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GpsLogBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSaveTime(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setGpsTime(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setConent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any non-zero stored value reads as true.
        entity.setIsExport(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GpsLogBean entity, long rowId) {
        // Stores the SQLite rowid, which is the _id value, on the entity and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GpsLogBean entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GpsLogBean entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
