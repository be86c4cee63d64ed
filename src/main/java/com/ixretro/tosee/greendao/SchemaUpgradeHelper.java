/*
 * Migrates the DEVICE database on a version increase by rebuilding its two tables in place, so
 * their rows are kept. For PUSH_MESSAGE and then DEVICE, onUpgrade creates a copy table with the
 * new columns and probes which columns the old table has. It then copies rows with the widest
 * INSERT ... SELECT that fits, stepping down to a narrower copy when one throws. Finally it drops
 * the old table and renames the copy. Row ids are carried over, so DEV_ID links from messages and
 * SID links between devices still point at the right rows.
 */
package com.ixretro.tosee.greendao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.greendao.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Only onUpgrade is overridden; opening and creation come from the generated DaoMaster helper.
 */
public class SchemaUpgradeHelper extends DaoMaster.DevOpenHelper {

    public SchemaUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Nothing runs unless the version rises. Each copy table is created first, and the column
        // probes read the old tables, so both steps must come before the DROP TABLE statements.
        if (newVersion > oldVersion) {
            Logger.log("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables", true);
            // Create the new table with the current schema
            db.execSQL("CREATE TABLE "+ "\"PUSH_MESSAGE2\""+" ("+"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+"\"DEV_ID\" INTEGER,"+"\"PUSH_TYPE\" TEXT,"+"\"PUSH_TIME\" TEXT,"+"\"PUSH_TS\" TEXT,"+"\"PUSH_PTS\" INTEGER DEFAULT 0"+");");
            // copy the data to the new Table
            boolean hasPushTs = hasPushMessageColumn(db, "PUSH_TS");
            Logger.log("greenDAO", "PUSH_MESSAGE hasPushTs : " + (hasPushTs ? "true" : "false"), true);
            // Three tiers: with PUSH_TS and PUSH_PTS present, all six columns are copied. If that
            // throws, PUSH_PTS is left out and takes its default 0. If that also throws, or
            // PUSH_TS is absent, copyPushMessagesFallback fills PUSH_TS from PUSH_TIME.
            if (hasPushTs) {
                boolean hasPushPts = hasPushMessageColumn(db, "PUSH_PTS");
                Logger.log("greenDAO", "PUSH_MESSAGE hasPushPTS : " + (hasPushPts ? "true" : "false"), true);
                if (hasPushPts) {
                    try {
                        db.execSQL("INSERT INTO PUSH_MESSAGE2 (_id, DEV_ID, PUSH_TYPE, PUSH_TIME, PUSH_TS,PUSH_PTS )   SELECT _id, DEV_ID, PUSH_TYPE, PUSH_TIME,PUSH_TS,PUSH_PTS FROM PUSH_MESSAGE;");
                    } catch (Exception ie) {
                        Logger.log("greenDAO", "push message execSQL : " + ie.toString(), true);
                        try {
                            db.execSQL("INSERT INTO PUSH_MESSAGE2 (_id, DEV_ID, PUSH_TYPE, PUSH_TIME, PUSH_TS )   SELECT _id, DEV_ID, PUSH_TYPE, PUSH_TIME,PUSH_TS FROM PUSH_MESSAGE;");
                        } catch (Exception ie2) {
                            Logger.log("greenDAO", "push message execSQL : " + ie2.toString(), true);
                            copyPushMessagesFallback(db);
                        }
                    }
                } else {
                    try {
                        db.execSQL("INSERT INTO PUSH_MESSAGE2 (_id, DEV_ID, PUSH_TYPE, PUSH_TIME, PUSH_TS )   SELECT _id, DEV_ID, PUSH_TYPE, PUSH_TIME,PUSH_TS FROM PUSH_MESSAGE;");
                    } catch (Exception ie) {
                        Logger.log("greenDAO", "push message execSQL : " + ie.toString(), true);
                        copyPushMessagesFallback(db);
                    }
                }
            } else {
                copyPushMessagesFallback(db);
            }
            //Remove the old table
            db.execSQL("DROP TABLE PUSH_MESSAGE");
            // The copy is renamed only after the old table is gone, which avoids a name clash and
            // leaves the data under the name the DAO queries.
            db.execSQL("ALTER TABLE PUSH_MESSAGE2 RENAME TO PUSH_MESSAGE");

            // Every NOT NULL column here must get a value, so each device copy lists all 23
            // columns. It takes what the old table has and supplies constants for the rest.
            db.execSQL("CREATE TABLE "+ "\"DEVICE2\""+" ("+"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+"\"DEV_CODE\" TEXT,"+"\"DEV_NICK_NAME\" TEXT,"+"\"MAC_ADDRESS\" TEXT,"+"\"TIME_ZONE\" TEXT,"+
                    "\"SOFTWARE_VERSION\" TEXT,"+"\"SD_TOTAL\" INTEGER NOT NULL ,"+"\"SD_USED\" INTEGER NOT NULL ,"+"\"PIR\" INTEGER NOT NULL ,"+"\"INTERCOM_VOLUME\" INTEGER NOT NULL ,"+
                    "\"RING_VOLUME\" INTEGER NOT NULL ,"+"\"LIGHT\" INTEGER NOT NULL ,"+"\"SCENE\" INTEGER NOT NULL ,"+"\"RECORDER_ON\" INTEGER NOT NULL ,"+"\"LED_ON\" INTEGER NOT NULL ,"+
                    "\"DEV_TYPE\" INTEGER NOT NULL ,"+"\"LOW_POWER\" INTEGER NOT NULL ,"+"\"UTN_OPEN\" INTEGER NOT NULL ,"+"\"DTIM_ON\" INTEGER NOT NULL ,"+"\"MCU_VER\" TEXT ,"+
                    "\"PUSH_EVENT_CH\" INTEGER NOT NULL ,"+"\"DEVICE_MODE\" INTEGER NOT NULL ,"+"\"SID\" INTEGER NOT NULL"+");");
            boolean hasDevType = hasDeviceColumn(db, "DEV_TYPE");
            Logger.log("greenDAO", "DEVICE hasDevType : " + (hasDevType ? "true" : "false"), true);
            // Same stepping down as for messages. DEV_TYPE and PUSH_EVENT_CH are copied when both
            // are present; if that throws, PUSH_EVENT_CH becomes 0. Without PUSH_EVENT_CH the copy
            // starts at that second form. Without DEV_TYPE, or after a further failure,
            // copyDevicesFallback sets DEV_TYPE to 0 as well.
            if (hasDevType) {
                boolean hasPushEventChe = hasDeviceColumn(db, "PUSH_EVENT_CH");
                Logger.log("greenDAO", "DEVICE hasPushEventChe : " + (hasPushEventChe ? "true" : "false"), true);
                if (hasPushEventChe) {
                    try {
                        // Only _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, SOFTWARE_VERSION,
                        // SD_TOTAL, SD_USED, DEV_TYPE and PUSH_EVENT_CH come from old rows. The
                        // settings columns get fixed constants whatever the device had. SID -1
                        // makes each migrated device a top-level entry for getAllDevices, and
                        // DEVICE_MODE starts at 0.
                        db.execSQL("INSERT INTO DEVICE2 (_id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, TIME_ZONE , SOFTWARE_VERSION ,  SD_TOTAL, SD_USED, PIR , INTERCOM_VOLUME , RING_VOLUME , LIGHT , SCENE , " +
                                "RECORDER_ON, LED_ON , DEV_TYPE , LOW_POWER , UTN_OPEN , DTIM_ON , MCU_VER , PUSH_EVENT_CH , DEVICE_MODE , SID)   SELECT _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, \"\" , " +
                                "SOFTWARE_VERSION , SD_TOTAL, SD_USED, 2 , 5 , 5 , 8 , 1 , 1 , 1 , DEV_TYPE , 2 , -1 , 1 , \"\" , PUSH_EVENT_CH , 0 , -1 FROM DEVICE;");
                    } catch (Exception ie) {
                        Logger.log("greenDAO", "device execSQL : " + ie.toString(), true);
                        try {
                            db.execSQL("INSERT INTO DEVICE2 (_id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, TIME_ZONE , SOFTWARE_VERSION ,  SD_TOTAL, SD_USED, PIR , INTERCOM_VOLUME , RING_VOLUME , LIGHT , SCENE , " +
                                    "RECORDER_ON, LED_ON , DEV_TYPE , LOW_POWER , UTN_OPEN , DTIM_ON , MCU_VER , PUSH_EVENT_CH , DEVICE_MODE , SID)   SELECT _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, \"\" , " +
                                    "SOFTWARE_VERSION , SD_TOTAL, SD_USED, 2 , 5 , 5 , 8 , 1 , 1 , 1 , DEV_TYPE , 2 , -1 , 1 , \"\" , 0 , 0 , -1 FROM DEVICE;");
                        } catch (Exception ie2) {
                            Logger.log("greenDAO", "device execSQL : " + ie2.toString(), true);
                            copyDevicesFallback(db);
                        }
                    }
                } else {
                    try {
                        db.execSQL("INSERT INTO DEVICE2 (_id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, TIME_ZONE , SOFTWARE_VERSION ,  SD_TOTAL, SD_USED, PIR , INTERCOM_VOLUME , RING_VOLUME , LIGHT , SCENE , " +
                                "RECORDER_ON, LED_ON , DEV_TYPE , LOW_POWER , UTN_OPEN , DTIM_ON , MCU_VER , PUSH_EVENT_CH , DEVICE_MODE , SID)   SELECT _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, \"\" , " +
                                "SOFTWARE_VERSION , SD_TOTAL, SD_USED, 2 , 5 , 5 , 8 , 1 , 1 , 1 , DEV_TYPE , 2 , -1 , 1 , \"\" , 0 , 0 , -1 FROM DEVICE;");
                    } catch (Exception ie) {
                        Logger.log("greenDAO", "device execSQL : " + ie.toString(), true);
                        copyDevicesFallback(db);
                    }
                }
            } else {
                copyDevicesFallback(db);
            }

            db.execSQL("DROP TABLE DEVICE");
            // The DEVICE swap follows the PUSH_MESSAGE one and ends the same way, with the new
            // table under the old name.
            db.execSQL("ALTER TABLE DEVICE2 RENAME TO DEVICE");
        }
    }

    /**
     * Detects a column without reading rows: SELECT * with LIMIT 0 yields a cursor that still
     * carries the column names, and getColumnIndex returns -1 for an absent one. Any error, such
     * as a missing table, is logged and reported as false, which sends the caller to the fallback
     * copy.
     */
    private boolean hasPushMessageColumn(Database db, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM PUSH_MESSAGE LIMIT 0", null);
            return cursor != null && cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            Logger.log("greenDAO", "PUSH_MESSAGE getColumnIndex : " + e.toString(), true);
            return false;
        } finally {
            // Closes the cursor on both the return path and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Same probe as hasPushMessageColumn, run against DEVICE.
     */
    private boolean hasDeviceColumn(Database db, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM DEVICE LIMIT 0", null);
            return cursor != null && cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            Logger.log("greenDAO", "DEVICE getColumnIndex : " + e.toString(), true);
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Needs only five old columns and writes PUSH_TIME into PUSH_TS as well, while PUSH_PTS takes
     * its default 0. Nothing catches an exception from here, so it propagates out of onUpgrade.
     */
    private void copyPushMessagesFallback(Database db) {
        db.execSQL("INSERT INTO PUSH_MESSAGE2 (_id, DEV_ID, PUSH_TYPE, PUSH_TIME,PUSH_TS )   SELECT _id, DEV_ID, PUSH_TYPE, PUSH_TIME,PUSH_TIME FROM PUSH_MESSAGE;");
    }

    /**
     * Reads only _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, SOFTWARE_VERSION, SD_TOTAL and
     * SD_USED. DEV_TYPE and PUSH_EVENT_CH become 0, and the other columns take the same constants
     * as the fuller copies.
     */
    private void copyDevicesFallback(Database db) {
        db.execSQL("INSERT INTO DEVICE2 (_id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, TIME_ZONE , SOFTWARE_VERSION ,  SD_TOTAL, SD_USED, PIR , INTERCOM_VOLUME , RING_VOLUME , LIGHT , SCENE , " +
                "RECORDER_ON, LED_ON , DEV_TYPE , LOW_POWER , UTN_OPEN , DTIM_ON , MCU_VER , PUSH_EVENT_CH , DEVICE_MODE , SID)   SELECT _id, DEV_CODE, DEV_NICK_NAME, MAC_ADDRESS, \"\" , " +
                "SOFTWARE_VERSION , SD_TOTAL, SD_USED, 2 , 5 , 5 , 8 , 1 , 1 , 1 , 0 , 2 , -1 , 1 ," +
                "\"\" , 0 , 0 , -1 FROM DEVICE;");
    }
}
