/*
 * Static wrappers over the DAO holding VideoCacheInfo rows keyed by URL, as the String passed to
 * deleteByKey and load shows. Reads filter on TaskState, either equal or not equal to the given
 * state, and sort newest first by UpdateTime or CreateTime; no exception is caught here.
 */
package info.quanovan.superdownload.util.dao;

import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.db.VideoCacheInfoDao;
import info.quanovan.superdownload.util.AppContextHolder;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class VideoCacheRepository {
    public static void deleteVideoCache(VideoCacheInfo cacheInfo) {
        AppContextHolder.getInstance().getVideoCacheInfoDao().delete(cacheInfo);
    }

    public static void deleteVideoCache(String url) {
        AppContextHolder.getInstance().getVideoCacheInfoDao().deleteByKey(url);
    }

    /**
     * A plain insert, not an upsert: a row whose URL key already exists makes it fail, so existing
     * entries go through updateVideoCache.
     */
    public static void insertVideoCache(VideoCacheInfo cacheInfo) {
        AppContextHolder.getInstance().getVideoCacheInfoDao().insert(cacheInfo);
    }

    /**
     * Returns only rows whose TaskState equals the given state, newest UpdateTime first.
     */
    public static List<VideoCacheInfo> getVideoCachesByState(int state) {
        QueryBuilder<VideoCacheInfo> videoCacheInfoQueryBuilder = AppContextHolder.getInstance().getVideoCacheInfoDao().queryBuilder();
        videoCacheInfoQueryBuilder.where(VideoCacheInfoDao.Properties.TaskState.eq(state));
        videoCacheInfoQueryBuilder.orderDesc(VideoCacheInfoDao.Properties.UpdateTime);
        return videoCacheInfoQueryBuilder.list();
    }

    public static VideoCacheInfo getVideoCache(String url) {
        return AppContextHolder.getInstance().getVideoCacheInfoDao().load(url);
    }

    public static long countVideoCachesByName(String name) {
        QueryBuilder<VideoCacheInfo> videoCacheInfoQueryBuilder = AppContextHolder.getInstance().getVideoCacheInfoDao().queryBuilder();
        // Prefix match with SQL LIKE: the name "movie" counts movie, movie(1) and movie_2. A % or
        // _ inside name also acts as a wildcard.
        videoCacheInfoQueryBuilder.where(VideoCacheInfoDao.Properties.TaskName.like(name + "%"));
        return videoCacheInfoQueryBuilder.count();
    }

    public static List<VideoCacheInfo> getVideoCachesNotInStateSortedByCreate(int state) {
        QueryBuilder<VideoCacheInfo> videoCacheInfoQueryBuilder = AppContextHolder.getInstance().getVideoCacheInfoDao().queryBuilder();
        // Differs from getVideoCachesByState in the TaskState condition (notEq rather than eq) and in
        // ordering by CreateTime.
        videoCacheInfoQueryBuilder.where(VideoCacheInfoDao.Properties.TaskState.notEq(state));
        videoCacheInfoQueryBuilder.orderDesc(VideoCacheInfoDao.Properties.CreateTime);
        return videoCacheInfoQueryBuilder.list();
    }

    public static void updateVideoCache(VideoCacheInfo cacheInfo) {
        AppContextHolder.getInstance().getVideoCacheInfoDao().update(cacheInfo);
    }
}
