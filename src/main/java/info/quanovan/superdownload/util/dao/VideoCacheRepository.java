package info.quanovan.superdownload.util.dao;

import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.db.VideoCacheInfoDao;
import info.quanovan.superdownload.util.AppContextHolder;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class VideoCacheRepository {
    public static void deleteVideoCache(VideoCacheInfo cacheInfo) {
        AppContextHolder.getInstance().getVideoCacheInfoDao().f(cacheInfo);
    }

    public static void deleteVideoCache(String url) {
        // Addressed by url alone, so no loaded cache object is needed.
        AppContextHolder.getInstance().getVideoCacheInfoDao().h(url);
    }

    public static void insertVideoCache(VideoCacheInfo cacheInfo) {
        AppContextHolder.getInstance().getVideoCacheInfoDao().u(cacheInfo);
    }

    public static List<VideoCacheInfo> getVideoCachesByState(int state) {
        QueryBuilder<VideoCacheInfo> videoCacheInfoQueryBuilder = AppContextHolder.getInstance().getVideoCacheInfoDao().queryBuilder();
        // Results are ordered by UpdateTime.
        videoCacheInfoQueryBuilder.where(VideoCacheInfoDao.Properties.TaskState.a(state));
        videoCacheInfoQueryBuilder.o(VideoCacheInfoDao.Properties.UpdateTime);
        return videoCacheInfoQueryBuilder.m();
    }

    public static VideoCacheInfo getVideoCache(String url) {
        return AppContextHolder.getInstance().getVideoCacheInfoDao().A(url);
    }

    public static long countVideoCachesByName(String name) {
        QueryBuilder<VideoCacheInfo> videoCacheInfoQueryBuilder = AppContextHolder.getInstance().getVideoCacheInfoDao().queryBuilder();
        // The pattern is name plus a trailing "%", so "Movie" becomes "Movie%". Any "%" or "_"
        // inside name is passed through unescaped.
        videoCacheInfoQueryBuilder.where(VideoCacheInfoDao.Properties.TaskName.b(name + "%"));
        return videoCacheInfoQueryBuilder.count();
    }

    public static List<VideoCacheInfo> getVideoCachesByStateSortedByCreate(int state) {
        QueryBuilder<VideoCacheInfo> videoCacheInfoQueryBuilder = AppContextHolder.getInstance().getVideoCacheInfoDao().queryBuilder();
        // Differs from getVideoCachesByState in the TaskState condition (d rather than a) and in
        // ordering by CreateTime.
        videoCacheInfoQueryBuilder.where(VideoCacheInfoDao.Properties.TaskState.d(state));
        videoCacheInfoQueryBuilder.o(VideoCacheInfoDao.Properties.CreateTime);
        return videoCacheInfoQueryBuilder.m();
    }

    public static void updateVideoCache(VideoCacheInfo cacheInfo) {
        AppContextHolder.getInstance().getVideoCacheInfoDao().L(cacheInfo);
    }
}
