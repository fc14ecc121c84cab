/*
 * Maps JsaltReportData to the SQLite table JSALT_REPORT_DATA for greenDAO. The Properties
 * ordinals, the 1-based bind indexes in bindValues and the 0-based cursor offsets in readEntity
 * all follow the same column order, so adding or moving a column means changing all three
 * together. The id column is the key. An entity with a null id is inserted without one so SQLite
 * assigns it, and updateKeyAfterInsert then copies the new row id back into the entity.
 */
package com.bratara.eep2idhelper.model.jsalt;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bratara.eep2idhelper.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class JsaltReportDataDao extends AbstractDao<JsaltReportData, Long> {

    public static final String TABLENAME = "JSALT_REPORT_DATA";

    /**
     * Properties of entity JsaltReportData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column names here must match those in createTable; Id maps to "_id" and is the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreateData = new Property(1, Date.class, "createData", false, "CREATE_DATA");
        public final static Property IsSend = new Property(2, boolean.class, "isSend", false, "IS_SEND");
        public final static Property ReprotData = new Property(3, byte[].class, "reprotData", false, "REPROT_DATA");
        public final static Property PeripheralNumber = new Property(4, int.class, "peripheralNumber", false, "PERIPHERAL_NUMBER");
        public final static Property FunctionCode = new Property(5, int.class, "functionCode", false, "FUNCTION_CODE");
    }


    public JsaltReportDataDao(DaoConfig config) {
        super(config);
    }
    
    public JsaltReportDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this again leaves an existing table alone instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"JSALT_REPORT_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_DATA\" INTEGER," + // 1: createData
                "\"IS_SEND\" INTEGER NOT NULL ," + // 2: isSend
                "\"REPROT_DATA\" BLOB," + // 3: reprotData
                "\"PERIPHERAL_NUMBER\" INTEGER NOT NULL ," + // 4: peripheralNumber
                "\"FUNCTION_CODE\" INTEGER NOT NULL );"); // 5: functionCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JSALT_REPORT_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Binds the columns for greenDAO's Database statement type; the SQLiteStatement overload below
     * does the same and must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, JsaltReportData entity) {
        // Clearing first matters because a null id, createData or reprotData is skipped below and
        // so goes in as NULL; without the clear, a value bound for the previous entity would stay
        // in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date createData = entity.getCreateData();
        if (createData != null) {
            // The time is stored as epoch milliseconds; for example, a Date of 1000 ms becomes
            // 1000.
            stmt.bindLong(2, createData.getTime());
        }
        // The boolean is stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(3, entity.getIsSend() ? 1L: 0L);
 
        byte[] reprotData = entity.getReprotData();
        if (reprotData != null) {
            stmt.bindBlob(4, reprotData);
        }
        stmt.bindLong(5, entity.getPeripheralNumber());
        stmt.bindLong(6, entity.getFunctionCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JsaltReportData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date createData = entity.getCreateData();
        if (createData != null) {
            stmt.bindLong(2, createData.getTime());
        }
        stmt.bindLong(3, entity.getIsSend() ? 1L: 0L);
 
        byte[] reprotData = entity.getReprotData();
        if (reprotData != null) {
            stmt.bindBlob(4, reprotData);
        }
        stmt.bindLong(5, entity.getPeripheralNumber());
        stmt.bindLong(6, entity.getFunctionCode());
    }

    /**
     * Reads the key at offset so the entity's columns can sit after other columns in a joined
     * cursor; a NULL id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    

    @Override
    public JsaltReportData readEntity(Cursor cursor, int offset) {
        // Columns are read in table order starting at offset; the nullable ones are checked with
        // isNull first, while the NOT NULL ones are read directly.
        JsaltReportData entity = new JsaltReportData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createData
            cursor.getShort(offset + 2) != 0, // isSend
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // reprotData
            cursor.getInt(offset + 4), // peripheralNumber
            cursor.getInt(offset + 5) // functionCode
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity with the row's values.
     */
    @Override
    public void readEntity(Cursor cursor, JsaltReportData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateData(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setIsSend(cursor.getShort(offset + 2) != 0);
        entity.setReprotData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setPeripheralNumber(cursor.getInt(offset + 4));
        entity.setFunctionCode(cursor.getInt(offset + 5));

    }
    
    /**
     * Writes the generated row id into the entity so later update or delete calls can find the
     * row.
     */
    @Override
    protected final Long updateKeyAfterInsert(JsaltReportData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(JsaltReportData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Decides whether greenDAO treats the entity as already stored; passing null throws, while
     * getKey returns null.
     */
    @Override
    public boolean hasKey(JsaltReportData entity) {
        return entity.getId() != null;
    }

    /**
     * Allows update() on stored entities, which JsaltReportDataHelper.update relies on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
