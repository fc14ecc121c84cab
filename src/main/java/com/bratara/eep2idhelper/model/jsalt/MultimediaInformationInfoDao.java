/*
 * Maps MultimediaInformationInfo objects to the MULTIMEDIA_INFORMATION_INFO table for greenDAO. It
 * creates and drops the table, binds entity fields to statement parameters on writes, and rebuilds
 * entities from cursor rows on reads. Properties fixes the column order, which must match the
 * CREATE TABLE columns, the bind indexes (ordinal plus one) and the cursor offsets in readEntity.
 * The id column is the key, and after an insert the database row id is copied back into the
 * entity.
 */
package com.bratara.eep2idhelper.model.jsalt;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bratara.eep2idhelper.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MULTIMEDIA_INFORMATION_INFO".
*/
public class MultimediaInformationInfoDao extends AbstractDao<MultimediaInformationInfo, Long> {

    public static final String TABLENAME = "MULTIMEDIA_INFORMATION_INFO";

    /**
     * Properties of entity MultimediaInformationInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0–3 are the cursor offsets used when reading. Only Id is flagged as the primary
         * key, and it is mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property State = new Property(2, boolean.class, "state", false, "STATE");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
    }


    public MultimediaInformationInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MultimediaInformationInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        // AUTOINCREMENT lets the database pick the id when none is bound.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MULTIMEDIA_INFORMATION_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"FILE_PATH\" TEXT);"); // 3: filePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MULTIMEDIA_INFORMATION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MultimediaInformationInfo entity) {
        // The statement may be reused, so bindings are cleared first. A skipped bind for a null id
        // or path then leaves NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        // The boolean is stored in the INTEGER column as 1 or 0, and readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(3, entity.getState() ? 1L: 0L);
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MultimediaInformationInfo entity) {
        // Same binding as the DatabaseStatement version, but for the plain Android statement type.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getState() ? 1L: 0L);
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the id sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MultimediaInformationInfo readEntity(Cursor cursor, int offset) {
        // A NULL path column comes back as a null filePath. Type and state are read directly
        // because their columns are NOT NULL.
        MultimediaInformationInfo entity = new MultimediaInformationInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.getShort(offset + 2) != 0, // state
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // filePath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MultimediaInformationInfo entity, int offset) {
        // Refills an existing object instead of creating one, using the same offsets as the
        // constructor-based read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setState(cursor.getShort(offset + 2) != 0);
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MultimediaInformationInfo entity, long rowId) {
        // An entity saved with a null id receives the id the database assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MultimediaInformationInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MultimediaInformationInfo entity) {
        // A null id means the entity has not been stored yet or its key was never set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
