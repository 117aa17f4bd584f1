/*
 * Gives one session its own instances of the three DAOs. The constructor clones each DaoConfig
 * that the master registered and initialises an identity scope of the requested type on the clone.
 * It then builds the DAO on that clone and registers it under its entity class. Cloning leaves the
 * master's configs untouched, so two sessions never share an entity cache. The getters return the
 * same DAO instances for the session's whole life.
 */
package net.caltarix.senior;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import net.caltarix.senior.database.model.KeyIntegerValue;
import net.caltarix.senior.database.model.KeyStringValue;
import net.caltarix.senior.database.model.VideoPlayRecord;

/**
 * Holds the DAOs of one session; they share the session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig keyIntegerValueDaoConfig;
    private final DaoConfig keyStringValueDaoConfig;
    private final DaoConfig videoPlayRecordDaoConfig;

    private final KeyIntegerValueDao keyIntegerValueDao;
    private final KeyStringValueDao keyStringValueDao;
    private final VideoPlayRecordDao videoPlayRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // If DaoMaster never registered this DAO class, get returns null and clone throws
        // NullPointerException, so every DAO built here must also be registered there.
        keyIntegerValueDaoConfig = daoConfigMap.get(KeyIntegerValueDao.class).clone();
        keyIntegerValueDaoConfig.initIdentityScope(type);

        keyStringValueDaoConfig = daoConfigMap.get(KeyStringValueDao.class).clone();
        keyStringValueDaoConfig.initIdentityScope(type);

        videoPlayRecordDaoConfig = daoConfigMap.get(VideoPlayRecordDao.class).clone();
        videoPlayRecordDaoConfig.initIdentityScope(type);

        keyIntegerValueDao = new KeyIntegerValueDao(keyIntegerValueDaoConfig, this);
        keyStringValueDao = new KeyStringValueDao(keyStringValueDaoConfig, this);
        videoPlayRecordDao = new VideoPlayRecordDao(videoPlayRecordDaoConfig, this);

        // Registering by entity class lets the session's generic entity calls pick the right DAO
        // from an entity's type.
        registerDao(KeyIntegerValue.class, keyIntegerValueDao);
        registerDao(KeyStringValue.class, keyStringValueDao);
        registerDao(VideoPlayRecord.class, videoPlayRecordDao);
    }

    public KeyIntegerValueDao getKeyIntegerValueDao() {
        return keyIntegerValueDao;
    }

    public KeyStringValueDao getKeyStringValueDao() {
        return keyStringValueDao;
    }

    public VideoPlayRecordDao getVideoPlayRecordDao() {
        return videoPlayRecordDao;
    }

}
