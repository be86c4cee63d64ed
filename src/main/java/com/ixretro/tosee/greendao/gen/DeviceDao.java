/*
 * Maps Device objects to rows of the DEVICE table and back. Each field in Properties has an
 * ordinal that is also its column position in createTable and its cursor offset in readEntity.
 * Both bindValues methods use the ordinal plus one as the 1-based statement index. attachEntity
 * gives each loaded entity the session, and findDevicesBySid keeps one lazily built query, of
 * which each thread gets its own copy.
 */
package com.ixretro.tosee.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixretro.tosee.bean.Device;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as the primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DevCode = new Property(1, String.class, "devCode", false, "DEV_CODE");
        public final static Property DevNickName = new Property(2, String.class, "devNickName", false, "DEV_NICK_NAME");
        public final static Property MacAddress = new Property(3, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property TimeZone = new Property(4, String.class, "timeZone", false, "TIME_ZONE");
        public final static Property SoftwareVersion = new Property(5, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
        public final static Property McuVer = new Property(6, String.class, "mcuVer", false, "MCU_VER");
        /**
         * The int properties that follow map to NOT NULL INTEGER columns, so they never read back
         * as null.
         */
        public final static Property SdTotal = new Property(7, int.class, "sdTotal", false, "SD_TOTAL");
        public final static Property SdUsed = new Property(8, int.class, "sdUsed", false, "SD_USED");
        public final static Property Pir = new Property(9, int.class, "pir", false, "PIR");
        public final static Property IntercomVolume = new Property(10, int.class, "intercomVolume", false, "INTERCOM_VOLUME");
        public final static Property RingVolume = new Property(11, int.class, "ringVolume", false, "RING_VOLUME");
        public final static Property Light = new Property(12, int.class, "light", false, "LIGHT");
        public final static Property Scene = new Property(13, int.class, "scene", false, "SCENE");
        public final static Property RecorderOn = new Property(14, int.class, "recorderOn", false, "RECORDER_ON");
        public final static Property DevType = new Property(15, int.class, "devType", false, "DEV_TYPE");
        public final static Property LowPower = new Property(16, int.class, "lowPower", false, "LOW_POWER");
        public final static Property UtnOpen = new Property(17, int.class, "utnOpen", false, "UTN_OPEN");
        public final static Property PushEventCH = new Property(18, int.class, "pushEventCH", false, "PUSH_EVENT_CH");
        public final static Property DeviceMode = new Property(19, int.class, "deviceMode", false, "DEVICE_MODE");
        /**
         * Boolean properties are stored as INTEGER 1 or 0.
         */
        public final static Property LedOn = new Property(20, boolean.class, "ledOn", false, "LED_ON");
        public final static Property DtimOn = new Property(21, boolean.class, "dtimOn", false, "DTIM_ON");
        /**
         * Sid is typed Long here, but its column is declared NOT NULL.
         */
        public final static Property Sid = new Property(22, Long.class, "sid", false, "SID");
    }

    /**
     * Kept so that attachEntity can give this session to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use in findDevicesBySid and reused after that; the build is guarded by this
     * DAO's monitor.
     */
    private Query<Device> devicesBySidQuery;

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes to both the table statement and the index statement, so with
        // ifNotExists true an existing table and index are left untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the offsets in readEntity. The
        // seven TEXT columns may hold NULL and all the others are NOT NULL. A unique index on
        // DEV_CODE follows, so inserting a second row with the same non-null devCode fails with a
        // constraint error, while SQLite still allows several rows whose code is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_CODE\" TEXT," + // 1: devCode
                "\"DEV_NICK_NAME\" TEXT," + // 2: devNickName
                "\"MAC_ADDRESS\" TEXT," + // 3: macAddress
                "\"TIME_ZONE\" TEXT," + // 4: timeZone
                "\"SOFTWARE_VERSION\" TEXT," + // 5: softwareVersion
                "\"MCU_VER\" TEXT," + // 6: mcuVer
                "\"SD_TOTAL\" INTEGER NOT NULL ," + // 7: sdTotal
                "\"SD_USED\" INTEGER NOT NULL ," + // 8: sdUsed
                "\"PIR\" INTEGER NOT NULL ," + // 9: pir
                "\"INTERCOM_VOLUME\" INTEGER NOT NULL ," + // 10: intercomVolume
                "\"RING_VOLUME\" INTEGER NOT NULL ," + // 11: ringVolume
                "\"LIGHT\" INTEGER NOT NULL ," + // 12: light
                "\"SCENE\" INTEGER NOT NULL ," + // 13: scene
                "\"RECORDER_ON\" INTEGER NOT NULL ," + // 14: recorderOn
                "\"DEV_TYPE\" INTEGER NOT NULL ," + // 15: devType
                "\"LOW_POWER\" INTEGER NOT NULL ," + // 16: lowPower
                "\"UTN_OPEN\" INTEGER NOT NULL ," + // 17: utnOpen
                "\"PUSH_EVENT_CH\" INTEGER NOT NULL ," + // 18: pushEventCH
                "\"DEVICE_MODE\" INTEGER NOT NULL ," + // 19: deviceMode
                "\"LED_ON\" INTEGER NOT NULL ," + // 20: ledOn
                "\"DTIM_ON\" INTEGER NOT NULL ," + // 21: dtimOn
                "\"SID\" INTEGER NOT NULL );"); // 22: sid
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DEVICE_DEV_CODE ON \"DEVICE\"" +
                " (\"DEV_CODE\" ASC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // The statement is reused, and null fields below are skipped rather than bound. Without
        // clearing first, a skipped field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When the id is null it stays unbound, so the insert gets NULL and AUTOINCREMENT
            // assigns a new id.
            stmt.bindLong(1, id);
        }
 
        String devCode = entity.getDevCode();
        if (devCode != null) {
            stmt.bindString(2, devCode);
        }
 
        String devNickName = entity.getDevNickName();
        if (devNickName != null) {
            stmt.bindString(3, devNickName);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
 
        String timeZone = entity.getTimeZone();
        if (timeZone != null) {
            stmt.bindString(5, timeZone);
        }
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(6, softwareVersion);
        }
 
        String mcuVer = entity.getMcuVer();
        if (mcuVer != null) {
            stmt.bindString(7, mcuVer);
        }
        // Primitive fields are bound without a null check. The index is the ordinal plus one, so
        // sdTotal, ordinal 7, goes to index 8.
        stmt.bindLong(8, entity.getSdTotal());
        stmt.bindLong(9, entity.getSdUsed());
        stmt.bindLong(10, entity.getPir());
        stmt.bindLong(11, entity.getIntercomVolume());
        stmt.bindLong(12, entity.getRingVolume());
        stmt.bindLong(13, entity.getLight());
        stmt.bindLong(14, entity.getScene());
        stmt.bindLong(15, entity.getRecorderOn());
        stmt.bindLong(16, entity.getDevType());
        stmt.bindLong(17, entity.getLowPower());
        stmt.bindLong(18, entity.getUtnOpen());
        stmt.bindLong(19, entity.getPushEventCH());
        stmt.bindLong(20, entity.getDeviceMode());
        // true binds 1 and false binds 0, which matches the nonzero check in readEntity.
        stmt.bindLong(21, entity.getLedOn() ? 1L : 0L);
        stmt.bindLong(22, entity.getDtimOn() ? 1L: 0L);
        stmt.bindLong(23, entity.getSid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        // Makes the same bindings as the DatabaseStatement overload, but for the platform
        // SQLiteStatement; any column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String devCode = entity.getDevCode();
        if (devCode != null) {
            stmt.bindString(2, devCode);
        }
 
        String devNickName = entity.getDevNickName();
        if (devNickName != null) {
            stmt.bindString(3, devNickName);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
 
        String timeZone = entity.getTimeZone();
        if (timeZone != null) {
            stmt.bindString(5, timeZone);
        }
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(6, softwareVersion);
        }
 
        String mcuVer = entity.getMcuVer();
        if (mcuVer != null) {
            stmt.bindString(7, mcuVer);
        }
        stmt.bindLong(8, entity.getSdTotal());
        stmt.bindLong(9, entity.getSdUsed());
        stmt.bindLong(10, entity.getPir());
        stmt.bindLong(11, entity.getIntercomVolume());
        stmt.bindLong(12, entity.getRingVolume());
        stmt.bindLong(13, entity.getLight());
        stmt.bindLong(14, entity.getScene());
        stmt.bindLong(15, entity.getRecorderOn());
        stmt.bindLong(16, entity.getDevType());
        stmt.bindLong(17, entity.getLowPower());
        stmt.bindLong(18, entity.getUtnOpen());
        stmt.bindLong(19, entity.getPushEventCH());
        stmt.bindLong(20, entity.getDeviceMode());
        stmt.bindLong(21, entity.getLedOn() ? 1L : 0L);
        stmt.bindLong(22, entity.getDtimOn() ? 1L: 0L);
        stmt.bindLong(23, entity.getSid());
    }

    @Override
    protected final void attachEntity(Device entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session after the base attach step has run.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, and the key is the first
        // of them. A NULL there reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Creates an empty Device and fills it through the three-argument readEntity.
        Device entity = new Device();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Nullable columns are checked with isNull first, so NULL becomes null instead of 0 or an
        // empty value, while NOT NULL columns are read directly. For example, with offset 0,
        // devCode comes from column 1 and sid from column 22.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMacAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeZone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSoftwareVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMcuVer(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSdTotal(cursor.getInt(offset + 7));
        entity.setSdUsed(cursor.getInt(offset + 8));
        entity.setPir(cursor.getInt(offset + 9));
        entity.setIntercomVolume(cursor.getInt(offset + 10));
        entity.setRingVolume(cursor.getInt(offset + 11));
        entity.setLight(cursor.getInt(offset + 12));
        entity.setScene(cursor.getInt(offset + 13));
        entity.setRecorderOn(cursor.getInt(offset + 14));
        entity.setDevType(cursor.getInt(offset + 15));
        entity.setLowPower(cursor.getInt(offset + 16));
        entity.setUtnOpen(cursor.getInt(offset + 17));
        entity.setPushEventCH(cursor.getInt(offset + 18));
        entity.setDeviceMode(cursor.getInt(offset + 19));
        // Any nonzero stored value reads as true.
        entity.setLedOn(cursor.getShort(offset + 20) != 0);
        entity.setDtimOn(cursor.getShort(offset + 21) != 0);
        entity.setSid(cursor.getLong(offset + 22));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowid is the _id value, so the new row id is
        // written back into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Device entity) {
        // Returns false for an entity that has not been inserted yet. Unlike getKey, this reads
        // entity directly, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks Device entities as updateable for the base DAO.
        return true;
    }
    
    /** Lists the devices with the given sid, ordered by id; the query is built once and reused. */
    public List<Device> findDevicesBySid(Long sid) {
        // Only the one-time build is synchronized; the finished query is read outside the lock.
        synchronized (this) {
            if (devicesBySidQuery == null) {
                QueryBuilder<Device> queryBuilder = queryBuilder();
                // eq(null) creates the single placeholder, parameter 0, whose value is set on each
                // call below.
                queryBuilder.where(Properties.Sid.eq(null));
                // T is the alias that the query builder gives the table.
                queryBuilder.orderRaw("T.'_id' ASC");
                devicesBySidQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query copy, so setting the parameter here does not race with
        // other callers.
        Query<Device> query = devicesBySidQuery.forCurrentThread();
        query.setParameter(0, sid);
        // Returns the matching rows as Device entities in ascending id order, or an empty list
        // when none match.
        return query.list();
    }

}
