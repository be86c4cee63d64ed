package com.ixretro.tosee.greendao;

import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.greendao.gen.DaoMaster;
import com.ixretro.tosee.greendao.gen.DaoSession;
import com.ixretro.tosee.greendao.gen.DeviceDao;
import com.ixretro.tosee.greendao.gen.PushMessageDao;

import java.util.List;

import org.greenrobot.a.d.f;
import org.greenrobot.a.d.h;

/**
 * One shared instance owns a single DaoSession on the database file "DEVICE". The database is
 * opened through SchemaUpgradeHelper, so the first getInstance call may copy and rebuild both
 * tables.
 */
public class DeviceDbManager {

    private static volatile DeviceDbManager sInstance = null;
    private DaoSession daoSession;

    private DeviceDbManager() {
        synchronized (DeviceDbManager.class) {
            if (daoSession == null) {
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
                    // These two static flags are set once, just before the only construction, so
                    // they are in place before any query runs.
                    f.a = true;
                    f.b = true;
                    sInstance = new DeviceDbManager();
                }
            }
        }

        return sInstance;
    }

    public List<Device> getAllDevices() {
        daoSession.getDeviceDao().f();
        f<Device> qb = daoSession.getDeviceDao().g();
        // SID holds the id of a parent device, since deleteDevice removes rows whose SID equals a
        // device id. -1 marks a top-level device, and the migration gives every copied row SID -1.
        qb.a(DeviceDao.Properties.sid.a(-1));
        qb.a(DeviceDao.Properties.id);
        List<Device> devices = qb.a().b().c();
        return devices;
    }

    /**
     * 设备类型不为 3 的设备
     */
    public List<Device> getDevicesOfType() {
        daoSession.getDeviceDao().f();
        f<Device> qb = daoSession.getDeviceDao().g();
        qb.a(DeviceDao.Properties.devType.b(3));
        qb.a(DeviceDao.Properties.id);
        List<Device> devices = qb.a().b().c();
        return devices;
    }

    public List<Device> getDevicesBySid(long sid) {
        daoSession.getDeviceDao().f();
        f<Device> qb = daoSession.getDeviceDao().g();
        qb.a(DeviceDao.Properties.sid.a(sid));
        qb.a(DeviceDao.Properties.id);
        List<Device> devices = qb.a().b().c();
        return devices;
    }

    public Device getDeviceById(long id) {
        daoSession.getDeviceDao().f();
        f<Device> qb = daoSession.getDeviceDao().g();
        qb.a(DeviceDao.Properties.id.a(id));
        qb.a(DeviceDao.Properties.id);
        List<Device> devices = qb.a().b().c();
        // Returns null when no row has this id; otherwise returns the first entry of the list.
        if (devices == null || devices.size() == 0) {
            return null;
        }

        return devices.get(0);
    }

    /**
     * 保存设备
     */
    public void saveDevice(Device device) {
        // If a device with the same devCode is already stored, the argument takes that row's id
        // before the write. With no match, the id stays as the caller set it.
        Device deviceTemp = getDeviceByCode(device.devCode);
        if (deviceTemp != null) {
            device.setId(deviceTemp.id);
        }
        daoSession.getDeviceDao().f(device);
        List<Device> list = getAllDevices();
        list.add(device);
    }

    /**
     * 通过设备编号找到设备
     */
    public Device getDeviceByCode(String devCode) {
        Device device = daoSession.getDeviceDao().g().a(DeviceDao.Properties.devCode.a(devCode)).a(DeviceDao.Properties.devCode).a().d();

        return device;
    }

    /**
     * 删除设备
     */
    public void deleteDevice(Device device) {
        // 先删除关联的消息
        String str = "DELETE FROM PUSH_MESSAGE WHERE DEV_ID = " + device.id;
        daoSession.getPushMessageDao().i().a(str);
        // 再删除关联的子设备
        str = "DELETE FROM DEVICE WHERE SID = " + device.id;
        daoSession.getDeviceDao().i().a(str);
        // 再删除该设备
        daoSession.getDeviceDao().g(device);
        List<Device> list = getAllDevices();
        list.remove(device);
    }

    /**
     * 获取消息
     */
    public List<PushMessage> getPushMessages(int page) {
        daoSession.getPushMessageDao().f();
        f<PushMessage> qb = daoSession.getPushMessageDao().g();
        qb.a(PushMessageDao.Properties.devId, Device.class);
        // page counts from 0 in steps of 25: page 0 passes 0 and page 3 passes 75. page * 25 is
        // int arithmetic, so any page above 85899345 wraps to a negative value.
        qb.b(page * 25);
        qb.a(25);
        qb.a(PushMessageDao.Properties.pushTs);
        List<PushMessage> messages = qb.a().b().c();
        return messages;
    }

    /**
     * 保存消息
     */
    public void savePushMessage(PushMessage message) {
        // Only pushTs, pushType and pushTime of the argument take part in the lookup. A found
        // message lends its id, so the write reuses that row's id.
        PushMessage pushMessage = findPushMessage(message);
        if (pushMessage != null) {
            message.setId(pushMessage.id);
        }
        daoSession.getPushMessageDao().f(message);
    }

    /**
     * 通过时间找到消息
     */
    public PushMessage findPushMessage(PushMessage message) {
        f<PushMessage> qb = daoSession.getPushMessageDao().g();
        qb.a(PushMessageDao.Properties.pushTs.a(message.pushTs));
        qb.a(PushMessageDao.Properties.pushType.a(message.pushType),
                PushMessageDao.Properties.pushTime.a(message.pushTime), new h[0]);

        return qb.a(PushMessageDao.Properties.id).a().d();
    }

    /**
     * 删除消息
     */
    public void deletePushMessage(PushMessage message) {
        daoSession.getPushMessageDao().g(message);
    }

}
