/*
 * Maps FtpEvidenceBean objects to the FTP_EVIDENCE_BEAN table through greenDAO's AbstractDao,
 * keyed by the Long row id. The static schema methods create or drop the table. The two bindValues
 * overloads copy an entity's 21 fields into an insert or update statement, and the two readEntity
 * methods copy a cursor row back, either into a new object or into an existing one. The same field
 * order runs through Properties, the CREATE TABLE text, the bind indices and the cursor offsets,
 * so a column added or moved has to change in all four places together.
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
 * DAO for table "FTP_EVIDENCE_BEAN".
 */
public class FtpEvidenceBeanDao extends AbstractDao<FtpEvidenceBean, Long> {

    /**
     * Table name for code that refers to the table by name; it matches the literal used in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "FTP_EVIDENCE_BEAN";

    /**
     * Property descriptors used by greenDAO and in query conditions. Each takes the ordinal, Java
     * type, field name, whether it is the primary key and the column name, and the ordinal is both
     * the column position in the table and the cursor offset used in readEntity.
     */
    public static class Properties {
        /**
         * Only Id is marked as primary key, and it maps to the column _id rather than an
         * upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property NewName = new Property(2, String.class, "newName", false, "NEW_NAME");
        public final static Property FileType = new Property(3, String.class, "fileType", false, "FILE_TYPE");
        public final static Property FolderName = new Property(4, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property BackupPic = new Property(5, String.class, "backupPic", false, "BACKUP_PIC");
        public final static Property EventName = new Property(6, String.class, "eventName", false, "EVENT_NAME");
        /**
         * Date properties are declared as java.util.Date but live in INTEGER columns as epoch
         * milliseconds, converted in bindValues and readEntity.
         */
        public final static Property CreateDate = new Property(7, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property StartDate = new Property(8, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(9, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property LastWriteDate = new Property(10, java.util.Date.class, "lastWriteDate", false, "LAST_WRITE_DATE");
        /**
         * Boolean and int properties use primitive types, matching the NOT NULL columns created
         * below, so they never read back as null.
         */
        public final static Property IsFinish = new Property(11, boolean.class, "isFinish", false, "IS_FINISH");
        public final static Property IsCompelete = new Property(12, boolean.class, "isCompelete", false, "IS_COMPELETE");
        public final static Property IsExist = new Property(13, boolean.class, "isExist", false, "IS_EXIST");
        public final static Property AutoUpload = new Property(14, boolean.class, "autoUpload", false, "AUTO_UPLOAD");
        public final static Property UploadIndex = new Property(15, int.class, "uploadIndex", false, "UPLOAD_INDEX");
        public final static Property AlarmType = new Property(16, int.class, "alarmType", false, "ALARM_TYPE");
        public final static Property ExtAlarmType = new Property(17, int.class, "extAlarmType", false, "EXT_ALARM_TYPE");
        public final static Property Channnel = new Property(18, int.class, "channnel", false, "CHANNNEL");
        public final static Property Priority = new Property(19, int.class, "priority", false, "PRIORITY");
        public final static Property FileSize = new Property(20, long.class, "fileSize", false, "FILE_SIZE");
    }

    public FtpEvidenceBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor used when the DAO belongs to a DaoSession; the single-argument one above takes
     * only the config.
     */
    public FtpEvidenceBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false,
        // SQLite raises an error if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Reference-typed fields (id, strings, dates) get columns that allow NULL, while primitive
        // fields get NOT NULL columns; _id is AUTOINCREMENT, so a NULL id on insert gets a new row
        // id that SQLite does not reuse from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"FTP_EVIDENCE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_NAME\" TEXT ," + // 1: fileName
                "\"NEW_NAME\" TEXT ," + // 2: newName
                "\"FILE_TYPE\" TEXT ," + // 3: fileType
                "\"FOLDER_NAME\" TEXT ," + // 4: folderName
                "\"BACKUP_PIC\" TEXT ," + // 5: backupPic
                "\"EVENT_NAME\" TEXT ," + // 6: eventName
                "\"CREATE_DATE\" INTEGER ," + // 7: createDate
                "\"START_DATE\" INTEGER ," + // 8: startDate
                "\"END_DATE\" INTEGER ," + // 9: endDate
                "\"LAST_WRITE_DATE\" INTEGER ," + // 10: lastWriteDate
                "\"IS_FINISH\" INTEGER NOT NULL ," + // 11: isFinish
                "\"IS_COMPELETE\" INTEGER NOT NULL ," + // 12: isCompelete
                "\"IS_EXIST\" INTEGER NOT NULL ," + // 13: isExist
                "\"AUTO_UPLOAD\" INTEGER NOT NULL ," + // 14: autoUpload
                "\"UPLOAD_INDEX\" INTEGER NOT NULL ," + // 15: uploadIndex
                "\"ALARM_TYPE\" INTEGER NOT NULL ," + // 16: alarmType
                "\"EXT_ALARM_TYPE\" INTEGER NOT NULL ," + // 17: extAlarmType
                "\"CHANNNEL\" INTEGER NOT NULL ," + // 18: channnel
                "\"PRIORITY\" INTEGER NOT NULL ," + // 19: priority
                "\"FILE_SIZE\" INTEGER NOT NULL );"); // 20: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table together with all stored evidence rows; ifExists avoids an error when
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FTP_EVIDENCE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity on greenDAO's Database wrapper
     * path; parameter n + 1 holds property n, e.g. FileSize (property 20) binds at 21.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FtpEvidenceBean entity) {
        // The statement object is reused between calls, so old bindings are cleared first;
        // otherwise a null field would keep the value bound for the previous entity instead of
        // becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so the insert sends NULL and SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String newName = entity.getNewName();
        if (newName != null) {
            stmt.bindString(3, newName);
        }
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(4, fileType);
        }
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(5, folderName);
        }
        String backupPic = entity.getBackupPic();
        if (backupPic != null) {
            stmt.bindString(6, backupPic);
        }
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(7, eventName);
        }
        Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Dates are stored as milliseconds since the epoch; a Date 1.5 seconds after the epoch
            // is bound as 1500.
            stmt.bindLong(8, createDate.getTime());
        }
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(9, startDate.getTime());
        }
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(10, endDate.getTime());
        }
        Date lastWriteDate = entity.getLastWriteDate();
        if (lastWriteDate != null) {
            stmt.bindLong(11, lastWriteDate.getTime());
        }
        // Booleans are bound as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(12, entity.getIsFinish() ? 1L : 0L);
        stmt.bindLong(13, entity.getIsCompelete() ? 1L : 0L);
        stmt.bindLong(14, entity.getIsExist() ? 1L : 0L);
        stmt.bindLong(15, entity.getAutoUpload() ? 1L : 0L);
        // Int fields are widened to long for binding, so negative values keep their sign.
        stmt.bindLong(16, entity.getUploadIndex());
        stmt.bindLong(17, entity.getAlarmType());
        stmt.bindLong(18, entity.getExtAlarmType());
        stmt.bindLong(19, entity.getChannnel());
        stmt.bindLong(20, entity.getPriority());
        // fileSize is bound as a long directly, so sizes beyond the int range are kept whole.
        stmt.bindLong(21, entity.getFileSize());
    }

    /**
     * Same binding as the overload above, for the raw Android SQLiteStatement path; both bodies
     * must stay identical or the two paths would store different values.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FtpEvidenceBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String newName = entity.getNewName();
        if (newName != null) {
            stmt.bindString(3, newName);
        }
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(4, fileType);
        }
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(5, folderName);
        }
        String backupPic = entity.getBackupPic();
        if (backupPic != null) {
            stmt.bindString(6, backupPic);
        }
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(7, eventName);
        }
        Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(8, createDate.getTime());
        }
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(9, startDate.getTime());
        }
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(10, endDate.getTime());
        }
        Date lastWriteDate = entity.getLastWriteDate();
        if (lastWriteDate != null) {
            stmt.bindLong(11, lastWriteDate.getTime());
        }
        stmt.bindLong(12, entity.getIsFinish() ? 1L : 0L);
        stmt.bindLong(13, entity.getIsCompelete() ? 1L : 0L);
        stmt.bindLong(14, entity.getIsExist() ? 1L : 0L);
        stmt.bindLong(15, entity.getAutoUpload() ? 1L : 0L);
        stmt.bindLong(16, entity.getUploadIndex());
        stmt.bindLong(17, entity.getAlarmType());
        stmt.bindLong(18, entity.getExtAlarmType());
        stmt.bindLong(19, entity.getChannnel());
        stmt.bindLong(20, entity.getPriority());
        stmt.bindLong(21, entity.getFileSize());
    }

    /**
     * offset is the index of this entity's first column in the cursor, which is nonzero when other
     * columns come first, so _id is read at offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so that a NULL _id becomes null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FtpEvidenceBean readEntity(Cursor cursor, int offset) {
        // Values are passed by position to the 21-argument constructor, so this list must follow
        // the constructor's parameter order exactly; two fields of the same type in the wrong
        // places would still compile and would silently swap.
        return new FtpEvidenceBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // newName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // folderName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // backupPic
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // eventName
                cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // createDate
                cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // startDate
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // endDate
                cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // lastWriteDate
                cursor.getShort(offset + 11) != 0, // isFinish
                cursor.getShort(offset + 12) != 0, // isCompelete
                cursor.getShort(offset + 13) != 0, // isExist
                cursor.getShort(offset + 14) != 0, // autoUpload
                cursor.getInt(offset + 15), // uploadIndex
                cursor.getInt(offset + 16), // alarmType
                cursor.getInt(offset + 17), // extAlarmType
                cursor.getInt(offset + 18), // channnel
                cursor.getInt(offset + 19), // priority
                cursor.getLong(offset + 20) // fileSize
        );
    }

    /**
     * Overwrites every field of an existing entity, the id included, from the row at offset, so
     * the object ends up equal to one built by the other readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, FtpEvidenceBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNewName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFolderName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBackupPic(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEventName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL date column becomes a null Date; any stored number, even 0, becomes a Date that
        // many milliseconds after the epoch.
        entity.setCreateDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setStartDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setEndDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setLastWriteDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setIsFinish(cursor.getShort(offset + 11) != 0);
        entity.setIsCompelete(cursor.getShort(offset + 12) != 0);
        entity.setIsExist(cursor.getShort(offset + 13) != 0);
        entity.setAutoUpload(cursor.getShort(offset + 14) != 0);
        entity.setUploadIndex(cursor.getInt(offset + 15));
        entity.setAlarmType(cursor.getInt(offset + 16));
        entity.setExtAlarmType(cursor.getInt(offset + 17));
        entity.setChannnel(cursor.getInt(offset + 18));
        entity.setPriority(cursor.getInt(offset + 19));
        entity.setFileSize(cursor.getLong(offset + 20));
    }

    /**
     * Called with the row id SQLite returned for the insert; the id is written into the entity so
     * that later updates and deletes by key find the same row.
     */
    @Override
    protected final Long updateKeyAfterInsert(FtpEvidenceBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one not inserted yet.
     */
    @Override
    public Long getKey(FtpEvidenceBean entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * greenDAO's save uses this to choose between update (id present) and insert (id null).
     */
    @Override
    public boolean hasKey(FtpEvidenceBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true because the entity is mutable; greenDAO relies on this to write the generated
     * key back through updateKeyAfterInsert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
