/*
 * Exercises DeviceDbManager, the singleton store for devices and their push messages, against a
 * fresh database in each test. The tests cover saving, lookup by code and by id, reuse of a row
 * for a repeated code, relay devices and the devices behind them, message paging, and the upgrade
 * from schema version 20. Both upgrade tests build an old database file by hand before the first
 * getInstance call, so that opening the manager runs the upgrade on that file. The helpers device
 * and message build rows the way the tests need them.
 */
package com.ixretro.tosee.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DeviceDbManagerTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes each test open its database anew; the upgrade tests depend
        // on this so that their hand-built file is the one opened.
        TestSupport.resetSingletons();
    }

    /**
     * Builds an unsaved device whose nickname is the middle part of the code, so
     * TOSEE-000001-ABCDE gets 000001. sid is passed through unchanged; the tests pass -1 for a
     * top-level device and the relay's id for a device behind it.
     */
    static Device device(String code, long sid) {
        Device device = new Device();
        device.devCode = code;
        device.devNickName = code.split("-")[1];
        device.sid = sid;
        return device;
    }

    /**
     * Reads device.id, so it is only called after saveDevice; the first constructor argument is
     * left null and pushTs is the field the paging test checks.
     */
    static PushMessage message(Device device, String pushTs) {
        return new PushMessage(null, device.id, "Online", "00000000000000", pushTs, 0);
    }

    @Test
    public void savesFindsListsAndDeletesDevicesAndMessages() {
        DeviceDbManager db = DeviceDbManager.getInstance();
        Device door = device("TOSEE-000001-ABCDE", -1);
        // saveDevice fills door.id, which both the message below and the id lookup read.
        db.saveDevice(door);
        db.savePushMessage(message(door, "20261216100000"));

        assertEquals("000001", db.getDeviceByCode("TOSEE-000001-ABCDE").devNickName);
        assertEquals(door.id, db.getDeviceById(door.id).id);
        assertEquals(1, db.getAllDevices().size());
        List<PushMessage> messages = db.getPushMessages(0);
        assertEquals(1, messages.size());
        // getDevice on a loaded message resolves its owning device, here back to the code saved
        // above.
        assertEquals("TOSEE-000001-ABCDE", messages.get(0).getDevice().devCode);

        db.deletePushMessage(messages.get(0));
        assertEquals(0, db.getPushMessages(0).size());
        db.deleteDevice(door);
        assertNull(db.getDeviceByCode("TOSEE-000001-ABCDE"));
    }

    @Test
    public void theSameCodeReusesItsRow() {
        DeviceDbManager db = DeviceDbManager.getInstance();
        Device first = device("TOSEE-000001-ABCDE", -1);
        db.saveDevice(first);
        // A second object with the same code is saved; the manager is expected to give it the
        // first row's id and overwrite the nickname rather than add a row.
        Device again = device("TOSEE-000001-ABCDE", -1);
        again.devNickName = "Front door";
        db.saveDevice(again);

        assertEquals(first.id, again.id);
        assertEquals(1, db.getAllDevices().size());
        assertEquals("Front door", db.getDeviceById(first.id).devNickName);
    }

    @Test
    public void devicesBehindARelayAreListedUnderItAndGoWithIt() {
        DeviceDbManager db = DeviceDbManager.getInstance();
        Device relay = device("TOSEE-000100-RELAY", -1);
        // devType 3 is the relay type in this test; the device behind the relay stores the relay's
        // id as its sid.
        relay.devType = 3;
        db.saveDevice(relay);
        Device behind = device("TOSEE-000101-RELAY", relay.id);
        db.saveDevice(behind);
        db.savePushMessage(message(relay, "20261216100000"));

        // getAllDevices lists only the top-level relay, while getDevicesBySid returns the device
        // behind it.
        assertEquals(1, db.getAllDevices().size());
        assertEquals(behind.id, db.getDevicesBySid(relay.id).get(0).id);
        // relays take no push messages
        assertEquals(1, db.getDevicesOfType().size());

        // Deleting the relay is expected to remove the device behind it and the relay's messages
        // as well.
        db.deleteDevice(relay);
        assertNull(db.getDeviceByCode("TOSEE-000101-RELAY"));
        assertEquals(0, db.getPushMessages(0).size());
    }

    @Test
    public void messagesComeInPagesOf25() {
        DeviceDbManager db = DeviceDbManager.getInstance();
        Device door = device("TOSEE-000001-ABCDE", -1);
        db.saveDevice(door);
        // Saves 30 messages with pushTs ending 00 to 29. Page 0 must hold 25 and page 1 the other
        // 5, with page 1 starting at the 26th saved message, which ends in 25.
        for (int i = 0; i < 30; i++) {
            db.savePushMessage(message(door, String.format("202612161000%02d", i)));
        }
        assertEquals(25, db.getPushMessages(0).size());
        assertEquals(5, db.getPushMessages(1).size());
        assertEquals("20261216100025", db.getPushMessages(1).get(0).pushTs);
    }

    /** An old database of schema 20 whose tables have all of today's copied columns. */
    @Test
    public void upgradeKeepsRowsOfAFullOldSchema() {
        // The old file must exist before getInstance, which then opens it at version 20 and
        // upgrades it.
        SQLiteDatabase old = oldDatabase();
        old.execSQL("CREATE TABLE DEVICE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEV_CODE TEXT, DEV_NICK_NAME TEXT, MAC_ADDRESS TEXT, SOFTWARE_VERSION TEXT, SD_TOTAL INTEGER, SD_USED INTEGER, DEV_TYPE INTEGER, PUSH_EVENT_CH INTEGER)");
        // Row id 7 carries DEV_TYPE 2 and PUSH_EVENT_CH 5, which must survive the copy into the
        // new table.
        old.execSQL("INSERT INTO DEVICE VALUES (7, 'TOSEE-000007-ABCDE', 'Gate', '', 'V1', 100, 10, 2, 5)");
        old.execSQL("CREATE TABLE PUSH_MESSAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEV_ID INTEGER, PUSH_TYPE TEXT, PUSH_TIME TEXT, PUSH_TS TEXT, PUSH_PTS INTEGER)");
        old.execSQL("INSERT INTO PUSH_MESSAGE VALUES (3, 7, 'Online', '20261216090000', '20261216090001', 4)");
        old.close();

        DeviceDbManager db = DeviceDbManager.getInstance();
        Device gate = db.getDeviceById(7);
        assertEquals(2, gate.devType);
        assertEquals(5, gate.pushEventCH);
        // The old table has no sid column, so the upgraded row is expected to carry the default of
        // -1.
        assertEquals(-1L, (long) gate.sid);
        PushMessage kept = db.getPushMessages(0).get(0);
        assertEquals("20261216090001", kept.pushTs);
        assertEquals(4, kept.pushPts);
    }

    /** Without DEV_TYPE and PUSH_TS the fallback copies keep the rows with defaults. */
    @Test
    public void upgradeFallsBackForAnOlderSchema() {
        // This older layout has no DEV_TYPE or PUSH_EVENT_CH, and its messages have no PUSH_TS or
        // PUSH_PTS, so the fallback copy is used.
        SQLiteDatabase old = oldDatabase();
        old.execSQL("CREATE TABLE DEVICE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEV_CODE TEXT, DEV_NICK_NAME TEXT, MAC_ADDRESS TEXT, SOFTWARE_VERSION TEXT, SD_TOTAL INTEGER, SD_USED INTEGER)");
        old.execSQL("INSERT INTO DEVICE VALUES (7, 'TOSEE-000007-ABCDE', 'Gate', '', 'V1', 100, 10)");
        old.execSQL("CREATE TABLE PUSH_MESSAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEV_ID INTEGER, PUSH_TYPE TEXT, PUSH_TIME TEXT)");
        old.execSQL("INSERT INTO PUSH_MESSAGE VALUES (3, 7, 'Online', '20261216090000')");
        old.close();

        DeviceDbManager db = DeviceDbManager.getInstance();
        assertEquals(0, db.getDeviceById(7).devType);
        PushMessage kept = db.getPushMessages(0).get(0);
        // With no PUSH_TS column, pushTs is expected to take PUSH_TIME's value and pushPts to fall
        // back to 0.
        assertEquals("20261216090000", kept.pushTs);
        assertEquals(0, kept.pushPts);
        // The upgraded file is opened again read-only to count the columns of the DEVICE table,
        // which must total 23 after the upgrade.
        Cursor columns = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("DEVICE").getPath(), null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("SELECT * FROM DEVICE LIMIT 0", null);
        assertEquals(23, columns.getColumnCount());
    }

    /**
     * Opens or creates the app's DEVICE database file, creating its directory first in case it
     * does not exist yet. It stamps the file as schema 20 so the manager's later open sees an old
     * version.
     */
    private static SQLiteDatabase oldDatabase() {
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("DEVICE");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(20);
        return old;
    }
}
