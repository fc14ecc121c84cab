/*
 * Maps EEP2 entities to the SQLite table EEP2 for greenDAO, which calls these methods to create
 * and drop the table, bind an entity into insert and update statements, and rebuild entities from
 * query cursors. The seven columns keep one fixed order everywhere: Properties ordinals and cursor
 * offsets count from 0, statement bind positions from 1, so a column added or moved must change
 * all of them together. EEPId is the _id primary key; when it is null on insert the database
 * assigns the row id and updateKeyAfterInsert writes it back.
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
 * DAO for table "EEP2".
 */
public class EEP2Dao extends AbstractDao<EEP2, Long> {

    public static final String TABLENAME = "EEP2";

    /**
     * Properties of entity EEP2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The last argument is the database column name; only EEPId is the primary key, and its
         * column is named _id.
         */
        public final static Property EEPId = new Property(0, Long.class, "EEPId", true, "_id");
        public final static Property Expression = new Property(1, String.class, "expression", false, "EXPRESSION");
        public final static Property Maxlen = new Property(2, int.class, "maxlen", false, "MAXLEN");
        public final static Property EEPData = new Property(3, byte[].class, "EEPData", false, "EEPDATA");
        public final static Property UpdateTime = new Property(4, java.util.Date.class, "UpdateTime", false, "UPDATE_TIME");
        public final static Property NeedUpdate = new Property(5, boolean.class, "NeedUpdate", false, "NEED_UPDATE");
        public final static Property Writeable = new Property(6, boolean.class, "Writeable", false, "WRITEABLE");
    }


    public EEP2Dao(DaoConfig config) {
        super(config);
    }

    public EEP2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the key, MAXLEN and the two boolean columns are NOT NULL; the others may hold NULL,
        // which is how absent Java values are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"EEP2\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: EEPId
                "\"EXPRESSION\" TEXT," + // 1: expression
                "\"MAXLEN\" INTEGER NOT NULL ," + // 2: maxlen
                "\"EEPDATA\" BLOB," + // 3: EEPData
                "\"UPDATE_TIME\" INTEGER," + // 4: UpdateTime
                "\"NEED_UPDATE\" INTEGER NOT NULL ," + // 5: NeedUpdate
                "\"WRITEABLE\" INTEGER NOT NULL );"); // 6: Writeable
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EEP2\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EEP2 entity) {
        // Clearing first matters because statements are reused: a null field is skipped rather
        // than bound, so without this it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long EEPId = entity.getEEPId();
        if (EEPId != null) {
            stmt.bindLong(1, EEPId);
        }

        String expression = entity.getExpression();
        if (expression != null) {
            stmt.bindString(2, expression);
        }
        stmt.bindLong(3, entity.getMaxlen());

        byte[] EEPData = entity.getEEPData();
        if (EEPData != null) {
            stmt.bindBlob(4, EEPData);
        }

        java.util.Date UpdateTime = entity.getUpdateTime();
        if (UpdateTime != null) {
            // Dates are stored as epoch milliseconds and booleans as 1 or 0.
            stmt.bindLong(5, UpdateTime.getTime());
        }
        stmt.bindLong(6, entity.getNeedUpdate() ? 1L : 0L);
        stmt.bindLong(7, entity.getWriteable() ? 1L : 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload, for the raw Android statement type; the two
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EEP2 entity) {
        stmt.clearBindings();

        Long EEPId = entity.getEEPId();
        if (EEPId != null) {
            stmt.bindLong(1, EEPId);
        }

        String expression = entity.getExpression();
        if (expression != null) {
            stmt.bindString(2, expression);
        }
        stmt.bindLong(3, entity.getMaxlen());

        byte[] EEPData = entity.getEEPData();
        if (EEPData != null) {
            stmt.bindBlob(4, EEPData);
        }

        java.util.Date UpdateTime = entity.getUpdateTime();
        if (UpdateTime != null) {
            stmt.bindLong(5, UpdateTime.getTime());
        }
        stmt.bindLong(6, entity.getNeedUpdate() ? 1L : 0L);
        stmt.bindLong(7, entity.getWriteable() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code works when
        // the row is part of a wider result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public EEP2 readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; nullable columns are checked with isNull first, while NOT
        // NULL booleans are read as a short and any non-zero value is true.
        EEP2 entity = new EEP2( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // EEPId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // expression
                cursor.getInt(offset + 2), // maxlen
                cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // EEPData
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // UpdateTime
                cursor.getShort(offset + 5) != 0, // NeedUpdate
                cursor.getShort(offset + 6) != 0 // Writeable
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, EEP2 entity, int offset) {
        // Refills an existing entity from the cursor instead of allocating one, with the same
        // per-column rules as the constructor path.
        entity.setEEPId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExpression(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMaxlen(cursor.getInt(offset + 2));
        entity.setEEPData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setNeedUpdate(cursor.getShort(offset + 5) != 0);
        entity.setWriteable(cursor.getShort(offset + 6) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(EEP2 entity, long rowId) {
        // Copies the database-assigned row id into the entity so later updates and deletes find
        // the row.
        entity.setEEPId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(EEP2 entity) {
        if (entity != null) {
            return entity.getEEPId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(EEP2 entity) {
        // An entity with a null EEPId counts as having no key yet, which is the case before its
        // first insert.
        return entity.getEEPId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
