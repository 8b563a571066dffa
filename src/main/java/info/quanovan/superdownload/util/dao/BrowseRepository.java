/*
 * Static helpers for two greenDAO tables, browse tags and browse history, each getting its DAO
 * from the AppContextHolder singleton on every call, so no state is kept here. Tags are matched by
 * their Url column, and insertTagIfAbsent and hasTag run the same equality query. History writes
 * go through recordHistory, which compares against the two newest rows by Id; its async wrapper
 * runs the write on RxJava's io scheduler and observes on the Android main thread with empty
 * callbacks. Some deletes and updates catch any exception and return false, while the other writes
 * let exceptions reach the caller.
 */
package info.quanovan.superdownload.util.dao;

import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.db.BrowseHistoryDao;
import info.quanovan.superdownload.db.BrowseTagDao;
import info.quanovan.superdownload.util.AppContextHolder;
import info.quanovan.superdownload.util.CollectionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class BrowseRepository {
    /**
     * Runs an equality query on Url and inserts only when it returns no rows. It returns true for
     * an insert and false when a tag with that URL already exists, even if the other fields
     * differ.
     */
    public static boolean insertTagIfAbsent(BrowseTag browseTag) {
        QueryBuilder<BrowseTag> browseTagQueryBuilder = AppContextHolder.getInstance().getBrowseTagDao().queryBuilder();
        browseTagQueryBuilder.where(BrowseTagDao.Properties.Url.eq(browseTag.getUrl()));
        if (CollectionUtils.isNotEmpty(browseTagQueryBuilder.list())) {
            return false;
        }
        AppContextHolder.getInstance().getBrowseTagDao().insert(browseTag);
        return true;
    }

    /**
     * Loads at most the two newest history rows by descending Id. If the newest has the same URL,
     * only its title is updated; if the second newest matches, nothing changes; otherwise a new
     * row is inserted. Example: with rows 7 (url b) and 6 (url a), recording a writes nothing,
     * while recording c inserts a third row.
     */
    public static void recordHistory(String title, String url) {
        QueryBuilder<BrowseHistory> browseHistoryQueryBuilder = AppContextHolder.getInstance().getBrowseHistoryDao().queryBuilder();
        browseHistoryQueryBuilder.orderDesc(BrowseHistoryDao.Properties.Id);
        browseHistoryQueryBuilder.limit(2);
        List<BrowseHistory> browseHistoryList = browseHistoryQueryBuilder.list();

        // Skip recording when the URL is one of the two latest entries; the latest one gets its title refreshed
        if (CollectionUtils.isNotEmpty(browseHistoryList)) {
            BrowseHistory firHistory = browseHistoryList.get(0);
            if (firHistory.getUrl().equals(url)) {
                if (!firHistory.getTitle().equals(title)) {
                    firHistory.setTitle(title);
                    AppContextHolder.getInstance().getBrowseHistoryDao().update(firHistory);
                }
            }
            if (firHistory.getUrl().equals(url)) {
                return;
            }
            // limit(2) may return a single row, so get(1) is reached only when two exist; without
            // this check a one-row history would throw IndexOutOfBoundsException.
            if (browseHistoryList.size() >= 2) {
                BrowseHistory secHistory = browseHistoryList.get(1);
                if (secHistory.getUrl().equals(url)) {
                    return;
                }
            }
        }
        BrowseHistory browseHistory = new BrowseHistory();
        browseHistory.setTitle(title);
        browseHistory.setUrl(url);
        // Stored as epoch milliseconds, the unit deleteHistoryBefore compares against.
        browseHistory.setCreateTime(System.currentTimeMillis());
        AppContextHolder.getInstance().getBrowseHistoryDao().insert(browseHistory);
    }

    /**
     * Drops the call when CollectionUtils.isEmpty says the title is empty; the URL is passed on
     * unchecked. The method returns before the write, which runs later on an io thread, so the row
     * may not exist yet when it returns.
     */
    public static void recordHistoryAsync(String title, String url) {
        if (CollectionUtils.isEmpty(title)) {
            return;
        }
        Observable
                .just(title)
                .doOnNext(s -> recordHistory(s, url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {

                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    /**
     * Selects every row whose createTime is strictly less than the date's millisecond value and
     * deletes them in one transaction. Returns true even when no row matched, and false for any
     * exception, including the NullPointerException from a null date.
     */
    public static boolean deleteHistoryBefore(Date date) {
        try {
            QueryBuilder<BrowseHistory> browseHistoryQueryBuilder = AppContextHolder.getInstance().getBrowseHistoryDao().queryBuilder();
            browseHistoryQueryBuilder.where(BrowseHistoryDao.Properties.CreateTime.lt(date.getTime()));
            List<BrowseHistory> browseHistoryList = browseHistoryQueryBuilder.list();
            if (CollectionUtils.isNotEmpty(browseHistoryList)) {
                AppContextHolder.getInstance().getBrowseHistoryDao().deleteInTx(browseHistoryList);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes every history row; any exception is printed and turned into false.
     */
    public static boolean clearHistory() {
        try {
            AppContextHolder.getInstance().getBrowseHistoryDao().deleteAll();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteTag(BrowseTag tag) {
        try {
            AppContextHolder.getInstance().getBrowseTagDao().delete(tag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * There is no try block here, so a failing delete throws to the caller, unlike deleteTag.
     */
    public static void deleteHistoryEntry(BrowseHistory history) {
        AppContextHolder.getInstance().getBrowseHistoryDao().delete(history);
    }

    public static void deleteHistoryEntryAsync(BrowseHistory history) {
        // Observable.just rejects null, so a null history throws NullPointerException on the
        // calling thread before any scheduling.
        Observable
                .just(history)
                .doOnNext(BrowseRepository::deleteHistoryEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BrowseHistory>() {
                    @Override
                    public void onNext(@NonNull BrowseHistory browseHistory) {

                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    public static boolean hasTag(String tagUrl) {
        QueryBuilder<BrowseTag> browseTagQueryBuilder = AppContextHolder.getInstance().getBrowseTagDao().queryBuilder();
        browseTagQueryBuilder.where(BrowseTagDao.Properties.Url.eq(tagUrl));
        if (CollectionUtils.isNotEmpty(browseTagQueryBuilder.list())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only sortMode 0 takes the Id branch. Every other value, negatives included, orders by
     * CreateTime and passes 50 to limit.
     */
    public static List<BrowseHistory> getHistory(int sortMode) {
        // Mode 0 returns every row, newest Id first, with no limit, so its size grows with the
        // table; other modes return at most 50 rows.
        if (sortMode == 0) {
            QueryBuilder<BrowseHistory> browseHistoryQueryBuilder = AppContextHolder.getInstance().getBrowseHistoryDao().queryBuilder();
            browseHistoryQueryBuilder.orderDesc(BrowseHistoryDao.Properties.Id);
            return browseHistoryQueryBuilder.list();
        } else {
            QueryBuilder<BrowseHistory> browseHistoryQueryBuilder = AppContextHolder.getInstance().getBrowseHistoryDao().queryBuilder();
            browseHistoryQueryBuilder.orderDesc(BrowseHistoryDao.Properties.CreateTime);
            browseHistoryQueryBuilder.limit(50);
            return browseHistoryQueryBuilder.list();
        }
    }

    /**
     * No order clause is set, so rows come back in whatever order the database returns them.
     */
    public static List<BrowseTag> getAllTags() {
        return AppContextHolder.getInstance().getBrowseTagDao().queryBuilder().list();
    }

    public static boolean updateTag(BrowseTag tag) {
        try {
            AppContextHolder.getInstance().getBrowseTagDao().update(tag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes every tag row, inserts the given list in one transaction, then detaches all cached
     * tag entities from the DAO so later reads build fresh objects. Returns true whenever it
     * completes; an exception from any of the three steps reaches the caller.
     */
    public static boolean replaceAllTags(List<BrowseTag> tags) {
        AppContextHolder.getInstance().getBrowseTagDao().deleteAll();
        AppContextHolder.getInstance().getBrowseTagDao().insertInTx(tags);
        AppContextHolder.getInstance().getBrowseTagDao().detachAll();
        return true;
    }
}
