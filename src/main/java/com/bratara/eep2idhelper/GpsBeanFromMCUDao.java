/*
 * Maps GpsBeanFromMCU objects to the GPS_BEAN_FROM_MCU table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an object's six fields into a prepared statement
 * in column order, and the two readEntity methods rebuild an object from a cursor row. Column n in
 * the table, Properties index n, statement parameter n + 1 and cursor column offset + n all refer
 * to the same field, so a new field has to go in at the same position in each.
 */
package com.bratara.eep2idhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "GPS_BEAN_FROM_MCU".
 */
public class GpsBeanFromMCUDao extends AbstractDao<GpsBeanFromMCU, Long> {

    public static final String TABLENAME = "GPS_BEAN_FROM_MCU";

    /**
     * Ordinal n is both the column position and the cursor column offset + n read in readEntity;
     * only Id is the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * createData is a Date kept in an INTEGER column as epoch milliseconds, and gpsData is
         * held whole in a BLOB column.
         */
        public final static Property CreateData = new Property(1, java.util.Date.class, "createData", false, "CREATE_DATA");
        public final static Property GpsData = new Property(2, byte[].class, "gpsData", false, "GPS_DATA");
        public final static Property IsSend = new Property(3, boolean.class, "isSend", false, "IS_SEND");
        public final static Property EventId = new Property(4, int.class, "eventId", false, "EVENT_ID");
        public final static Property EventIdExt = new Property(5, int.class, "eventIdExt", false, "EVENT_ID_EXT");
    }

    public GpsBeanFromMCUDao(DaoConfig config) {
        super(config);
    }

    public GpsBeanFromMCUDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the create does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GPS_BEAN_FROM_MCU\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_DATA\" INTEGER ," + // 1: createData
                "\"GPS_DATA\" BLOB ," + // 2: gpsData
                "\"IS_SEND\" INTEGER NOT NULL ," + // 3: isSend
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 4: eventId
                "\"EVENT_ID_EXT\" INTEGER NOT NULL );"); // 5: eventIdExt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GPS_BEAN_FROM_MCU\"";
        db.execSQL(sql);
    }

    /**
     * Copies the entity into a prepared insert or update statement; parameter n + 1 holds property
     * n, e.g. eventIdExt (property 5) binds at 6.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GpsBeanFromMCU entity) {
        // Cleared first because the statement is reused, so a null id, date or array becomes NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Date createData = entity.getCreateData();
        if (createData != null) {
            stmt.bindLong(2, createData.getTime());
        }
        byte[] gpsData = entity.getGpsData();
        if (gpsData != null) {
            // A null array is skipped and stored as NULL; otherwise the bytes go in as a BLOB.
            stmt.bindBlob(3, gpsData);
        }
        // isSend is stored as 1 or 0 and read back as true for any nonzero value.
        stmt.bindLong(4, entity.getIsSend() ? 1L : 0L);
        stmt.bindLong(5, entity.getEventId());
        stmt.bindLong(6, entity.getEventIdExt());
    }

    /**
     * Same binding for the raw SQLiteStatement path; it must stay identical to the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GpsBeanFromMCU entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Date createData = entity.getCreateData();
        if (createData != null) {
            stmt.bindLong(2, createData.getTime());
        }
        byte[] gpsData = entity.getGpsData();
        if (gpsData != null) {
            stmt.bindBlob(3, gpsData);
        }
        stmt.bindLong(4, entity.getIsSend() ? 1L : 0L);
        stmt.bindLong(5, entity.getEventId());
        stmt.bindLong(6, entity.getEventIdExt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GpsBeanFromMCU readEntity(Cursor cursor, int offset) {
        // Arguments go by position into the six-argument constructor in column order; the two int
        // event fields would silently swap if reordered.
        return new GpsBeanFromMCU( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createData
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // gpsData
                cursor.getShort(offset + 3) != 0, // isSend
                cursor.getInt(offset + 4), // eventId
                cursor.getInt(offset + 5) // eventIdExt
        );
    }

    /**
     * Overwrites every field of an existing object, the id included, from the row starting at
     * offset.
     */
    @Override
    public void readEntity(Cursor cursor, GpsBeanFromMCU entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateData(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setGpsData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setIsSend(cursor.getShort(offset + 3) != 0);
        entity.setEventId(cursor.getInt(offset + 4));
        entity.setEventIdExt(cursor.getInt(offset + 5));
    }

    /**
     * Stores the row id SQLite returned for the insert into the entity and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(GpsBeanFromMCU entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GpsBeanFromMCU entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * greenDAO's save uses this to choose between update (id set) and insert (id null).
     */
    @Override
    public boolean hasKey(GpsBeanFromMCU entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO write the generated key back into the object after an insert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
