/*
 * Maps GpsBeen objects to rows of the GPS_BEEN SQLite table and back, for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. The Properties ordinals, the column order in the
 * CREATE statement, the 1-based bind slots in bindValues and the cursor offsets in readEntity all
 * follow the same 0 to 25 sequence, so a column must be added or moved in all of them together.
 * Dates travel as epoch milliseconds and booleans as 1 or 0, and the row id is written back onto
 * the entity after an insert.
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
 * DAO for table "GPS_BEEN".
*/
public class GpsBeenDao extends AbstractDao<GpsBeen, Long> {

    /**
     * The createTable and dropTable statements spell the table name out again in quotes, so a
     * rename must change all three places.
     */
    public static final String TABLENAME = "GPS_BEEN";

    /**
     * Properties of entity GpsBeen.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the cursor offset used in readEntity and is one less than the
         * bind slot in bindValues. Id is the only key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SnImeiId = new Property(1, String.class, "snImeiId", false, "SN_IMEI_ID");
        public final static Property EventCode = new Property(2, int.class, "eventCode", false, "EVENT_CODE");
        /**
         * A Date property is stored as INTEGER milliseconds, so query conditions on GpsTime
         * compare epoch millisecond values.
         */
        public final static Property GpsTime = new Property(3, Date.class, "gpsTime", false, "GPS_TIME");
        public final static Property Latitude = new Property(4, float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, float.class, "longitude", false, "LONGITUDE");
        public final static Property Speed = new Property(6, float.class, "speed", false, "SPEED");
        public final static Property Altitude = new Property(7, float.class, "altitude", false, "ALTITUDE");
        public final static Property Azimuth = new Property(8, float.class, "azimuth", false, "AZIMUTH");
        public final static Property Hdop = new Property(9, float.class, "hdop", false, "HDOP");
        public final static Property Pdop = new Property(10, float.class, "pdop", false, "PDOP");
        public final static Property Journey = new Property(11, int.class, "journey", false, "JOURNEY");
        public final static Property RunTime = new Property(12, int.class, "runTime", false, "RUN_TIME");
        public final static Property SatelliteNumber = new Property(13, int.class, "satelliteNumber", false, "SATELLITE_NUMBER");
        public final static Property GsmSignal = new Property(14, int.class, "gsmSignal", false, "GSM_SIGNAL");
        public final static Property EepId = new Property(15, int.class, "eepId", false, "EEP_ID");
        public final static Property TrackerState = new Property(16, String.class, "trackerState", false, "TRACKER_STATE");
        /**
         * Boxed Boolean rather than boolean, so GpsValid may be null; its column is the only flag
         * column here without NOT NULL.
         */
        public final static Property GpsValid = new Property(17, Boolean.class, "gpsValid", false, "GPS_VALID");
        public final static Property GsmStationID = new Property(18, String.class, "gsmStationID", false, "GSM_STATION_ID");
        /**
         * Primitive boolean, stored in a NOT NULL INTEGER column as 1 or 0.
         */
        public final static Property IsSend = new Property(19, boolean.class, "isSend", false, "IS_SEND");
        public final static Property Auxiliary = new Property(20, String.class, "auxiliary", false, "AUXILIARY");
        public final static Property CpuTem = new Property(21, float.class, "cpuTem", false, "CPU_TEM");
        public final static Property CpuUseage = new Property(22, int.class, "cpuUseage", false, "CPU_USEAGE");
        public final static Property EventId = new Property(23, int.class, "eventId", false, "EVENT_ID");
        /**
         * The field names of RoamFlag and NetStatus start with a capital letter, unlike the
         * others; queries use the columns ROAM_FLAG and NET_STATUS.
         */
        public final static Property RoamFlag = new Property(24, int.class, "RoamFlag", false, "ROAM_FLAG");
        public final static Property NetStatus = new Property(25, int.class, "NetStatus", false, "NET_STATUS");
    };


    /**
     * Constructor without a session; the second form also hands the DaoSession to the base class.
     */
    public GpsBeenDao(DaoConfig config) {
        super(config);
    }
    
    public GpsBeenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "GPS_BEEN", so
        // calling it when the table exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, while object-typed fields (id, the Strings, the
        // Date and the Boolean) get nullable ones. _id uses AUTOINCREMENT, so a row inserted
        // without a bound id receives a new key that SQLite does not reuse.
        db.execSQL("CREATE TABLE " + constraint + "\"GPS_BEEN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SN_IMEI_ID\" TEXT," + // 1: snImeiId
                "\"EVENT_CODE\" INTEGER NOT NULL ," + // 2: eventCode
                "\"GPS_TIME\" INTEGER," + // 3: gpsTime
                "\"LATITUDE\" REAL NOT NULL ," + // 4: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 5: longitude
                "\"SPEED\" REAL NOT NULL ," + // 6: speed
                "\"ALTITUDE\" REAL NOT NULL ," + // 7: altitude
                "\"AZIMUTH\" REAL NOT NULL ," + // 8: azimuth
                "\"HDOP\" REAL NOT NULL ," + // 9: hdop
                "\"PDOP\" REAL NOT NULL ," + // 10: pdop
                "\"JOURNEY\" INTEGER NOT NULL ," + // 11: journey
                "\"RUN_TIME\" INTEGER NOT NULL ," + // 12: runTime
                "\"SATELLITE_NUMBER\" INTEGER NOT NULL ," + // 13: satelliteNumber
                "\"GSM_SIGNAL\" INTEGER NOT NULL ," + // 14: gsmSignal
                "\"EEP_ID\" INTEGER NOT NULL ," + // 15: eepId
                "\"TRACKER_STATE\" TEXT," + // 16: trackerState
                "\"GPS_VALID\" INTEGER," + // 17: gpsValid
                "\"GSM_STATION_ID\" TEXT," + // 18: gsmStationID
                "\"IS_SEND\" INTEGER NOT NULL ," + // 19: isSend
                "\"AUXILIARY\" TEXT," + // 20: auxiliary
                "\"CPU_TEM\" REAL NOT NULL ," + // 21: cpuTem
                "\"CPU_USEAGE\" INTEGER NOT NULL ," + // 22: cpuUseage
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 23: eventId
                "\"ROAM_FLAG\" INTEGER NOT NULL ," + // 24: RoamFlag
                "\"NET_STATUS\" INTEGER NOT NULL );"); // 25: NetStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GPS_BEEN\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement for one entity; bind slot n holds the property with
     * ordinal n - 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GpsBeen entity) {
        // Statements are reused across entities, so old values are cleared first. Without this, a
        // null field below, which is simply not bound, would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the column gets NULL and AUTOINCREMENT chooses the key;
        // updateKeyAfterInsert then copies that key back onto the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String snImeiId = entity.getSnImeiId();
        if (snImeiId != null) {
            stmt.bindString(2, snImeiId);
        }
        stmt.bindLong(3, entity.getEventCode());
 
        Date gpsTime = entity.getGpsTime();
        if (gpsTime != null) {
            // Dates are stored as milliseconds since the epoch; for example, a Date of 1,500 ms is
            // bound as 1500.
            stmt.bindLong(4, gpsTime.getTime());
        }
        // The float getters widen to double for binding, and readEntity narrows them back with
        // getFloat, which restores the same float value.
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
        stmt.bindDouble(7, entity.getSpeed());
        stmt.bindDouble(8, entity.getAltitude());
        stmt.bindDouble(9, entity.getAzimuth());
        stmt.bindDouble(10, entity.getHdop());
        stmt.bindDouble(11, entity.getPdop());
        stmt.bindLong(12, entity.getJourney());
        stmt.bindLong(13, entity.getRunTime());
        stmt.bindLong(14, entity.getSatelliteNumber());
        stmt.bindLong(15, entity.getGsmSignal());
        stmt.bindLong(16, entity.getEepId());
 
        String trackerState = entity.getTrackerState();
        if (trackerState != null) {
            stmt.bindString(17, trackerState);
        }
 
        Boolean gpsValid = entity.getGpsValid();
        if (gpsValid != null) {
            // A null value stays NULL, true becomes 1 and false becomes 0, so the column keeps
            // three states.
            stmt.bindLong(18, gpsValid ? 1L: 0L);
        }
 
        String gsmStationID = entity.getGsmStationID();
        if (gsmStationID != null) {
            stmt.bindString(19, gsmStationID);
        }
        // isSend is primitive and is always bound, as 1 or 0.
        stmt.bindLong(20, entity.getIsSend() ? 1L: 0L);
 
        String auxiliary = entity.getAuxiliary();
        if (auxiliary != null) {
            stmt.bindString(21, auxiliary);
        }
        stmt.bindDouble(22, entity.getCpuTem());
        stmt.bindLong(23, entity.getCpuUseage());
        stmt.bindLong(24, entity.getEventId());
        stmt.bindLong(25, entity.getRoamFlag());
        stmt.bindLong(26, entity.getNetStatus());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android
     * SQLiteStatement. The two bodies must stay identical so that both paths write the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GpsBeen entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String snImeiId = entity.getSnImeiId();
        if (snImeiId != null) {
            stmt.bindString(2, snImeiId);
        }
        stmt.bindLong(3, entity.getEventCode());
 
        Date gpsTime = entity.getGpsTime();
        if (gpsTime != null) {
            stmt.bindLong(4, gpsTime.getTime());
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
        stmt.bindDouble(7, entity.getSpeed());
        stmt.bindDouble(8, entity.getAltitude());
        stmt.bindDouble(9, entity.getAzimuth());
        stmt.bindDouble(10, entity.getHdop());
        stmt.bindDouble(11, entity.getPdop());
        stmt.bindLong(12, entity.getJourney());
        stmt.bindLong(13, entity.getRunTime());
        stmt.bindLong(14, entity.getSatelliteNumber());
        stmt.bindLong(15, entity.getGsmSignal());
        stmt.bindLong(16, entity.getEepId());
 
        String trackerState = entity.getTrackerState();
        if (trackerState != null) {
            stmt.bindString(17, trackerState);
        }
 
        Boolean gpsValid = entity.getGpsValid();
        if (gpsValid != null) {
            stmt.bindLong(18, gpsValid ? 1L: 0L);
        }
 
        String gsmStationID = entity.getGsmStationID();
        if (gsmStationID != null) {
            stmt.bindString(19, gsmStationID);
        }
        stmt.bindLong(20, entity.getIsSend() ? 1L: 0L);
 
        String auxiliary = entity.getAuxiliary();
        if (auxiliary != null) {
            stmt.bindString(21, auxiliary);
        }
        stmt.bindDouble(22, entity.getCpuTem());
        stmt.bindLong(23, entity.getCpuUseage());
        stmt.bindLong(24, entity.getEventId());
        stmt.bindLong(25, entity.getRoamFlag());
        // Slot 26 is the last column, NET_STATUS; the number of slots must equal the 26 columns of
        // createTable.
        stmt.bindLong(26, entity.getNetStatus());
    }

    /**
     * Reads only the primary key, at offset + 0. The offset lets this entity's columns start
     * partway through a wider cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GpsBeen readEntity(Cursor cursor, int offset) {
        // Arguments are read by position, so their order must match both the column order and the
        // GpsBeen constructor parameters. Nullable columns are checked with isNull first, while
        // NOT NULL columns are read directly.
        GpsBeen entity = new GpsBeen( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // snImeiId
            cursor.getInt(offset + 2), // eventCode
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // gpsTime
            cursor.getFloat(offset + 4), // latitude
            cursor.getFloat(offset + 5), // longitude
            cursor.getFloat(offset + 6), // speed
            cursor.getFloat(offset + 7), // altitude
            cursor.getFloat(offset + 8), // azimuth
            cursor.getFloat(offset + 9), // hdop
            cursor.getFloat(offset + 10), // pdop
            cursor.getInt(offset + 11), // journey
            cursor.getInt(offset + 12), // runTime
            cursor.getInt(offset + 13), // satelliteNumber
            cursor.getInt(offset + 14), // gsmSignal
            cursor.getInt(offset + 15), // eepId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // trackerState
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // gpsValid
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // gsmStationID
            cursor.getShort(offset + 19) != 0, // isSend
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // auxiliary
            cursor.getFloat(offset + 21), // cpuTem
            cursor.getInt(offset + 22), // cpuUseage
            cursor.getInt(offset + 23), // eventId
            cursor.getInt(offset + 24), // RoamFlag
            cursor.getInt(offset + 25) // NetStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GpsBeen entity, int offset) {
        // Refills an existing entity from the cursor, using the same offsets and null handling as
        // the constructor form and overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSnImeiId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventCode(cursor.getInt(offset + 2));
        entity.setGpsTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setLatitude(cursor.getFloat(offset + 4));
        entity.setLongitude(cursor.getFloat(offset + 5));
        entity.setSpeed(cursor.getFloat(offset + 6));
        entity.setAltitude(cursor.getFloat(offset + 7));
        entity.setAzimuth(cursor.getFloat(offset + 8));
        entity.setHdop(cursor.getFloat(offset + 9));
        entity.setPdop(cursor.getFloat(offset + 10));
        entity.setJourney(cursor.getInt(offset + 11));
        entity.setRunTime(cursor.getInt(offset + 12));
        entity.setSatelliteNumber(cursor.getInt(offset + 13));
        entity.setGsmSignal(cursor.getInt(offset + 14));
        entity.setEepId(cursor.getInt(offset + 15));
        entity.setTrackerState(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Any non-zero stored value reads as true: 1 gives true, 0 gives false, and NULL gives
        // null.
        entity.setGpsValid(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setGsmStationID(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIsSend(cursor.getShort(offset + 19) != 0);
        entity.setAuxiliary(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCpuTem(cursor.getFloat(offset + 21));
        entity.setCpuUseage(cursor.getInt(offset + 22));
        entity.setEventId(cursor.getInt(offset + 23));
        entity.setRoamFlag(cursor.getInt(offset + 24));
        entity.setNetStatus(cursor.getInt(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GpsBeen entity, long rowId) {
        // Because an INTEGER PRIMARY KEY column aliases the SQLite rowid, the rowid returned by
        // the insert is the _id value. It is stored on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GpsBeen entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GpsBeen entity) {
        // True once the entity has an id, whether the caller set it or updateKeyAfterInsert filled
        // it in.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that GpsBeen entities can be updated.
        return true;
    }
    
}
