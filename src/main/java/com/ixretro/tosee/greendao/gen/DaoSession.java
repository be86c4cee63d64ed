/*
 * Holds one DeviceDao and one PushMessageDao bound to a database and an identity-scope type. The
 * constructor copies each DAO's config from the master's map and sets the scope on the copy. It
 * then builds the DAO on that copy and registers it by entity class, so the session can route
 * entity operations to the right DAO.
 */
package com.ixretro.tosee.greendao.gen;

import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceDaoConfig;
    private final DaoConfig pushMessageDaoConfig;

    private final DeviceDao deviceDao;
    private final PushMessageDao pushMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set below out of the shared map entry, so sessions with
        // different scope types never share one. If the map lacks DeviceDao.class, get returns
        // null and clone throws NullPointerException.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).clone();
        pushMessageDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs are scoped, because each DAO takes its
        // config here.
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);

        // Maps each entity class to its DAO so the session can find the right DAO for an entity.
        registerDao(Device.class, deviceDao);
        registerDao(PushMessage.class, pushMessageDao);
    }
    
    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public PushMessageDao getPushMessageDao() {
        return pushMessageDao;
    }

}
