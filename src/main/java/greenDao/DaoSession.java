/*
 * Builds one session's set of DAOs from the master's shared config map. Each DAO gets its own
 * cloned config with an identity scope of the requested type, and each entity class is mapped to
 * its DAO so the base session's generic calls can find it. clearAllCaches empties those three
 * scopes, and the getters hand out the same DAO instances for the session's lifetime.
 */
package greenDao;

import com.ralrevel.price.data.db.OfflineCarImg;
import com.ralrevel.price.data.db.OfflineCheckItem;
import com.ralrevel.price.data.db.OfflineOrder;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding the DAOs of the offline order tables.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig orderDaoConfig;
    private final DaoConfig checkItemDaoConfig;
    private final DaoConfig carImgDaoConfig;

    private final OfflineOrderDao offlineOrderDao;
    private final OfflineCheckItemDao offlineCheckItemDao;
    private final OfflineCarImgDao offlineCarImgDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold all three DAO classes, as the DaoMaster constructor ensures; a missing
        // entry makes get return null and the clone call throw. Cloning keeps initIdentityScope
        // from touching the master's shared entry.
        orderDaoConfig = daoConfigMap.get(OfflineOrderDao.class).clone();
        orderDaoConfig.initIdentityScope(type);
        checkItemDaoConfig = daoConfigMap.get(OfflineCheckItemDao.class).clone();
        checkItemDaoConfig.initIdentityScope(type);
        carImgDaoConfig = daoConfigMap.get(OfflineCarImgDao.class).clone();
        carImgDaoConfig.initIdentityScope(type);

        offlineOrderDao = new OfflineOrderDao(orderDaoConfig, this);
        offlineCheckItemDao = new OfflineCheckItemDao(checkItemDaoConfig, this);
        offlineCarImgDao = new OfflineCarImgDao(carImgDaoConfig, this);

        registerDao(OfflineOrder.class, offlineOrderDao);
        registerDao(OfflineCheckItem.class, offlineCheckItemDao);
        registerDao(OfflineCarImg.class, offlineCarImgDao);
    }
    
    /**
     * Clears the three scopes so later loads read the database again rather than reusing objects
     * cached by this session.
     */
    public void clearAllCaches() {
        orderDaoConfig.clearIdentityScope();
        checkItemDaoConfig.clearIdentityScope();
        carImgDaoConfig.clearIdentityScope();
    }

    public OfflineOrderDao getOfflineOrderDao() {
        return offlineOrderDao;
    }

    public OfflineCheckItemDao getOfflineCheckItemDao() {
        return offlineCheckItemDao;
    }

    public OfflineCarImgDao getOfflineCarImgDao() {
        return offlineCarImgDao;
    }

}
