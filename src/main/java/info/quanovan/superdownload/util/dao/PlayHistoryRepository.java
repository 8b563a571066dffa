/*
 * Static wrappers over the play-history DAO, whose rows are VideoInfo objects keyed by URL: delete
 * and load both pass the URL as the primary key. Saving is an upsert, so each URL holds one row,
 * and the list comes back newest UpdateTime first. The async save skips a null object or an empty
 * URL, then writes on RxJava's io scheduler and observes on the main thread with empty callbacks.
 */
package info.quanovan.superdownload.util.dao;

import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.VideoInfo;
import info.quanovan.superdownload.db.PlayHistoryDao;
import info.quanovan.superdownload.util.AppContextHolder;
import info.quanovan.superdownload.util.CollectionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PlayHistoryRepository {
    /**
     * Deletes by the URL key rather than by entity, so any VideoInfo with the same URL removes the
     * stored row.
     */
    public static void deletePlayHistory(VideoInfo video) {
        AppContextHolder.getInstance().getPlayHistoryDao().deleteByKey(video.getUrl());
    }

    public static List<VideoInfo> getPlayHistory() {
        QueryBuilder<VideoInfo> queryBuilder = AppContextHolder.getInstance().getPlayHistoryDao().queryBuilder();
        queryBuilder.orderDesc(PlayHistoryDao.Properties.UpdateTime);
        return queryBuilder.list();
    }

    public static VideoInfo getPlayHistoryByUrl(String url) {
        return AppContextHolder.getInstance().getPlayHistoryDao().load(url);
    }

    /**
     * insertOrReplace overwrites an existing row with the same URL instead of failing.
     */
    public static void savePlayHistory(VideoInfo videoInfo) {
        AppContextHolder.getInstance().getPlayHistoryDao().insertOrReplace(videoInfo);
    }

    public static void savePlayHistoryAsync(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        if (CollectionUtils.isEmpty(videoInfo.getUrl())) {
            return;
        }
        Observable
                .just(videoInfo)
                .doOnNext(PlayHistoryRepository::savePlayHistory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VideoInfo>() {
                    @Override
                    public void onNext(@NonNull VideoInfo videoInfo) {

                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }
}
