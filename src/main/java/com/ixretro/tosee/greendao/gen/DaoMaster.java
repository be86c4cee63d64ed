/*
 * Sets up a two-table database schema at version 21 and hands out sessions. createAllTables
 * creates the DEVICE and PUSH_MESSAGE tables through their DAOs, and DevOpenHelper calls it when a
 * new database is created. A DaoMaster wraps an open database and registers both DAO classes so
 * that their configs end up in daoConfigMap. Each newSession call then builds a DaoSession from
 * that shared map.
 */
package com.ixretro.tosee.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 21): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Neither CREATE statement refers to the other table, so the order is free. ifNotExists is
        // passed through, so when it is true, calling this on an existing schema does not fail.
        DeviceDao.createTable(db, ifNotExists);
        PushMessageDao.createTable(db, ifNotExists);
    }
    
    /**
     * This class is abstract, so a concrete subclass must be written before it can open a
     * database.
     */
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Version 21 must match the version that the DaoMaster constructor gives its
            // superclass.
            super(context, name, factory, 21);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 21");
            // Passes false because onCreate runs only when the database has just been created, so
            // a plain CREATE is expected to succeed.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 21);
        // Registering both DAO classes here puts their configs into daoConfigMap, which newSession
        // needs later.
        registerDaoClass(DeviceDao.class);
        registerDaoClass(PushMessageDao.class);
    }

    public DaoSession newSession() {
        // Session is the default identity scope; the overload below lets the caller pick another.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
