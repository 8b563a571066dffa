/*
 * Builds one DAO per table for a single session. The constructor copies each DaoConfig from the
 * master's map and gives the copy its own identity scope of the requested type. It then creates
 * the DAO from that copy and registers it under its entity class, so the base session's generic
 * methods can find it by entity type. Because the configs are cloned, two sessions from the same
 * DaoMaster keep separate entity caches.
 */
package info.quanovan.superdownload.db;

import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.bean.VideoInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per table, owned by this session and never handed back to the master's map.
     */
    private final DaoConfig videoCacheInfoDaoConfig;
    private final DaoConfig browseHistoryDaoConfig;
    private final DaoConfig browseTagDaoConfig;
    private final DaoConfig playHistoryDaoConfig;

    private final VideoCacheInfoDao videoCacheInfoDao;
    private final BrowseHistoryDao browseHistoryDao;
    private final BrowseTagDao browseTagDao;
    private final PlayHistoryDao playHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone comes before initIdentityScope so the scope is set on this session's copy, not on
        // the master's shared config.
        videoCacheInfoDaoConfig = daoConfigMap.get(VideoCacheInfoDao.class).clone();
        videoCacheInfoDaoConfig.initIdentityScope(type);

        browseHistoryDaoConfig = daoConfigMap.get(BrowseHistoryDao.class).clone();
        browseHistoryDaoConfig.initIdentityScope(type);

        browseTagDaoConfig = daoConfigMap.get(BrowseTagDao.class).clone();
        browseTagDaoConfig.initIdentityScope(type);

        playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        playHistoryDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each one receives this
        // session as its owner.
        videoCacheInfoDao = new VideoCacheInfoDao(videoCacheInfoDaoConfig, this);
        browseHistoryDao = new BrowseHistoryDao(browseHistoryDaoConfig, this);
        browseTagDao = new BrowseTagDao(browseTagDaoConfig, this);
        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);

        registerDao(VideoCacheInfo.class, videoCacheInfoDao);
        registerDao(BrowseHistory.class, browseHistoryDao);
        registerDao(BrowseTag.class, browseTagDao);
        // The play-history DAO is registered under VideoInfo, so generic session calls on a
        // VideoInfo object go to PlayHistoryDao.
        registerDao(VideoInfo.class, playHistoryDao);
    }
    
    public BrowseHistoryDao getBrowseHistoryDao() {
        return browseHistoryDao;
    }

    public BrowseTagDao getBrowseTagDao() {
        return browseTagDao;
    }

    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

    public VideoCacheInfoDao getVideoCacheInfoDao() {
        return videoCacheInfoDao;
    }

}
