/*
 * Maps PushMessage objects to rows of the PUSH_MESSAGE table and back, in the same way as
 * DeviceDao. Property ordinals give the column positions and cursor offsets, and statement indexes
 * are the ordinal plus one. A row is linked to a device only through its DEV_ID value, which has
 * no index or constraint. findPushMessagesByDevId reuses one lazily built query and hands each
 * thread its own copy of it.
 */
package com.ixretro.tosee.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixretro.tosee.bean.PushMessage;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "PUSH_MESSAGE".
*/
public class PushMessageDao extends AbstractDao<PushMessage, Long> {

    public static final String TABLENAME = "PUSH_MESSAGE";

    /**
     * Properties of entity PushMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * DevId is a plain nullable number, and nothing in the schema ties it to a DEVICE row.
         */
        public final static Property DevId = new Property(1, Long.class, "devId", false, "DEV_ID");
        public final static Property PushType = new Property(2, String.class, "pushType", false, "PUSH_TYPE");
        public final static Property PushTime = new Property(3, String.class, "pushTime", false, "PUSH_TIME");
        public final static Property PushTs = new Property(4, String.class, "pushTs", false, "PUSH_TS");
        public final static Property PushPts = new Property(5, int.class, "pushPts", false, "PUSH_PTS");
    }

    /**
     * Kept so that attachEntity can give this session to each loaded message.
     */
    private DaoSession daoSession;

    /**
     * Built once, on the first call of findPushMessagesByDevId, under this DAO's lock.
     */
    private Query<PushMessage> pushMessagesByDevIdQuery;

    public PushMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix makes the CREATE a no-op when the table already exists and ifNotExists is
        // true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only PUSH_PTS is NOT NULL; the other data columns may hold NULL. Column order must match
        // Properties and the read offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_ID\" INTEGER," + // 1: devId
                "\"PUSH_TYPE\" TEXT," + // 2: pushType
                "\"PUSH_TIME\" TEXT," + // 3: pushTime
                "\"PUSH_TS\" TEXT," + // 4: pushTs
                "\"PUSH_PTS\" INTEGER NOT NULL );"); // 5: pushPts
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushMessage entity) {
        // Cleared first so that fields skipped as null become NULL instead of keeping the previous
        // entity's bindings.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(2, devId);
        }
 
        String pushType = entity.getPushType();
        if (pushType != null) {
            stmt.bindString(3, pushType);
        }
 
        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(4, pushTime);
        }
 
        String pushTs = entity.getPushTs();
        if (pushTs != null) {
            stmt.bindString(5, pushTs);
        }
        // pushPts is a primitive int, so it is always bound; its index 6 is ordinal 5 plus one.
        stmt.bindLong(6, entity.getPushPts());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMessage entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement, so both must change
        // together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(2, devId);
        }
 
        String pushType = entity.getPushType();
        if (pushType != null) {
            stmt.bindString(3, pushType);
        }
 
        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(4, pushTime);
        }
 
        String pushTs = entity.getPushTs();
        if (pushTs != null) {
            stmt.bindString(5, pushTs);
        }
        stmt.bindLong(6, entity.getPushPts());
    }

    @Override
    protected final void attachEntity(PushMessage entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session after the base attach step.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor, and a NULL reads as a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PushMessage readEntity(Cursor cursor, int offset) {
        // Builds the entity in one constructor call, with the arguments in column order. pushPts
        // at offset+5 is read without a NULL check because its column is NOT NULL.
        PushMessage entity = new PushMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // devId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pushType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pushTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pushTs
            cursor.getInt(offset + 5) // pushPts
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PushMessage entity, int offset) {
        // Refills an existing entity using the same column-to-field mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPushType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushTs(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPushPts(cursor.getInt(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PushMessage entity, long rowId) {
        // The SQLite rowid equals the _id key here, so it becomes the entity's id and is returned
        // as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PushMessage entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PushMessage entity) {
        // Returns false for an entity that has not been inserted yet. Unlike getKey, a null entity
        // throws here.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Lists the push messages with the given device id, ordered by push time; the query is built once and reused. */
    public List<PushMessage> findPushMessagesByDevId(Long devId) {
        // Only the one-time build is locked; later calls read the finished query without
        // contention.
        synchronized (this) {
            if (pushMessagesByDevIdQuery == null) {
                QueryBuilder<PushMessage> queryBuilder = queryBuilder();
                // eq(null) only creates placeholder 0, which is filled on every call.
                queryBuilder.where(Properties.DevId.eq(null));
                // PUSH_TIME is TEXT, so ascending order is string order; for example, "10:00"
                // sorts before "9:00".
                queryBuilder.orderRaw("T.'PUSH_TIME' ASC");
                pushMessagesByDevIdQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps one caller's parameter 0 from affecting another's.
        Query<PushMessage> query = pushMessagesByDevIdQuery.forCurrentThread();
        query.setParameter(0, devId);
        // Returns the matching messages, or an empty list when no row has that DEV_ID.
        return query.list();
    }

}
