/*
 * Gives one shared access point to the greenDAO database named DEVICE, which holds devices and the
 * push messages attached to them. getInstance builds the single instance on first use. Its
 * constructor opens the database through SchemaUpgradeHelper and keeps one DaoSession, which every
 * query and write then uses. Devices form a tree through the SID column: rows read as top level
 * carry SID -1, and child rows carry their parent's id. Messages point at their device through
 * DEV_ID. The save methods look up an existing row by a natural key and reuse its id, so
 * insertOrReplace overwrites that row instead of adding a duplicate.
 */
package com.ixretro.tosee.greendao;

import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.greendao.gen.DaoMaster;
import com.ixretro.tosee.greendao.gen.DaoSession;
import com.ixretro.tosee.greendao.gen.DeviceDao;
import com.ixretro.tosee.greendao.gen.PushMessageDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DeviceDbManager {

    private static volatile DeviceDbManager sInstance = null;
    /**
     * Created once in the constructor; every DAO used below comes from this session.
     */
    private DaoSession daoSession;

    private DeviceDbManager() {
        synchronized (DeviceDbManager.class) {
            if (daoSession == null) {
                // getWritableDatabase runs SchemaUpgradeHelper.onUpgrade when the stored schema
                // version is older, so migration finishes before the session is built on top of
                // it.
                SchemaUpgradeHelper helper = new SchemaUpgradeHelper(AppContext.getContext(), "DEVICE", null);
                DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
                daoSession = daoMaster.newSession();
            }
        }
    }

    public static synchronized DeviceDbManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceDbManager.class) {
                if (sInstance == null) {
                    // Turns on greenDAO logging of generated SQL and bound values for the whole
                    // process, once, before the first instance exists.
                    QueryBuilder.LOG_SQL = true;
                    QueryBuilder.LOG_VALUES = true;
                    sInstance = new DeviceDbManager();
                }
            }
        }

        return sInstance;
    }

    public List<Device> getAllDevices() {
        // Clearing the identity scope first makes the query build entities from the table rows
        // instead of handing back cached instances.
        daoSession.getDeviceDao().detachAll();
        QueryBuilder<Device> qb = daoSession.getDeviceDao().queryBuilder();
        // SID -1 selects top-level devices; children hold their parent's id in SID, which is how
        // deleteDevice finds them.
        qb.where(DeviceDao.Properties.Sid.eq(-1));
        qb.orderAsc(DeviceDao.Properties.Id);
        return qb.build().forCurrentThread().list();
    }

    /**
     * 设备类型不为 3 的设备
     */
    public List<Device> getDevicesOfType() {
        daoSession.getDeviceDao().detachAll();
        QueryBuilder<Device> qb = daoSession.getDeviceDao().queryBuilder();
        qb.where(DeviceDao.Properties.DevType.notEq(3));
        qb.orderAsc(DeviceDao.Properties.Id);
        return qb.build().forCurrentThread().list();
    }

    public List<Device> getDevicesBySid(long sid) {
        daoSession.getDeviceDao().detachAll();
        QueryBuilder<Device> qb = daoSession.getDeviceDao().queryBuilder();
        qb.where(DeviceDao.Properties.Sid.eq(sid));
        qb.orderAsc(DeviceDao.Properties.Id);
        return qb.build().forCurrentThread().list();
    }

    public Device getDeviceById(long id) {
        daoSession.getDeviceDao().detachAll();
        QueryBuilder<Device> qb = daoSession.getDeviceDao().queryBuilder();
        qb.where(DeviceDao.Properties.Id.eq(id));
        qb.orderAsc(DeviceDao.Properties.Id);
        // Id is the primary key, so at most one row matches; an empty result gives null.
        List<Device> devices = qb.build().forCurrentThread().list();
        if (devices == null || devices.size() == 0) {
            return null;
        }

        return devices.get(0);
    }

    /**
     * 保存设备
     */
    public void saveDevice(Device device) {
        // Copying the id of the row with the same devCode makes insertOrReplace overwrite it; with
        // no match, the device is stored under whatever id it already holds.
        Device storedDevice = getDeviceByCode(device.devCode);
        if (storedDevice != null) {
            device.setId(storedDevice.id);
        }
        daoSession.getDeviceDao().insertOrReplace(device);
        List<Device> list = getAllDevices();
        list.add(device);
    }

    /**
     * 通过设备编号找到设备
     */
    public Device getDeviceByCode(String devCode) {
        // unique() returns null when no device has this code and throws if several do, so DEV_CODE
        // has to stay unique.
        return daoSession.getDeviceDao().queryBuilder().where(DeviceDao.Properties.DevCode.eq(devCode)).orderAsc(DeviceDao.Properties.DevCode).build().unique();
    }

    /**
     * 删除设备
     */
    public void deleteDevice(Device device) {
        // 先删除关联的消息
        String sql = "DELETE FROM PUSH_MESSAGE WHERE DEV_ID = " + device.id;
        // Order matters: messages and child devices that refer to this id are removed before the
        // device row itself. These raw DELETEs bypass the DAO, so cached entities are not touched.
        daoSession.getPushMessageDao().getDatabase().execSQL(sql);
        // 再删除关联的子设备
        sql = "DELETE FROM DEVICE WHERE SID = " + device.id;
        daoSession.getDeviceDao().getDatabase().execSQL(sql);
        // 再删除该设备
        daoSession.getDeviceDao().delete(device);
        List<Device> list = getAllDevices();
        list.remove(device);
    }

    /**
     * 获取消息
     */
    public List<PushMessage> getPushMessages(int page) {
        daoSession.getPushMessageDao().detachAll();
        QueryBuilder<PushMessage> qb = daoSession.getPushMessageDao().queryBuilder();
        // The join keeps only messages whose DEV_ID matches an existing device row.
        qb.join(PushMessageDao.Properties.DevId, Device.class);
        // Pages are zero-based with 25 rows each: page 2 gives offset 50, which is rows 51 to 75
        // in PUSH_TS order.
        qb.offset(page * 25);
        qb.limit(25);
        qb.orderAsc(PushMessageDao.Properties.PushTs);
        return qb.build().forCurrentThread().list();
    }

    /**
     * 保存消息
     */
    public void savePushMessage(PushMessage message) {
        // Same id reuse as saveDevice, with findPushMessage as the key lookup.
        PushMessage pushMessage = findPushMessage(message);
        if (pushMessage != null) {
            message.setId(pushMessage.id);
        }
        daoSession.getPushMessageDao().insertOrReplace(message);
    }

    /**
     * 通过时间找到消息
     */
    public PushMessage findPushMessage(PushMessage message) {
        QueryBuilder<PushMessage> qb = daoSession.getPushMessageDao().queryBuilder();
        // A match needs the same PUSH_TS and also the same PUSH_TYPE or the same PUSH_TIME,
        // because the where and whereOr conditions are ANDed together.
        qb.where(PushMessageDao.Properties.PushTs.eq(message.pushTs));
        qb.whereOr(PushMessageDao.Properties.PushType.eq(message.pushType),
                PushMessageDao.Properties.PushTime.eq(message.pushTime), new WhereCondition[0]);

        // unique() yields null when nothing matches and throws if more than one row does.
        return qb.orderAsc(PushMessageDao.Properties.Id).build().unique();
    }

    /**
     * 删除消息
     */
    public void deletePushMessage(PushMessage message) {
        // Deletes the row with this entity's key.
        daoSession.getPushMessageDao().delete(message);
    }

}
