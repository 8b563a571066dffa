package info.quanovan.superdownload.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jeffmony.videocache.VideoCacheManager;

import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.AppConstants;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.dao.VideoCacheRepository;
import info.quanovan.superdownload.util.prefs.AppSettings;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Runs the stored download tasks through the video-cache engine, oldest first, at most
 * AppConstants.maxDownloadCount (the settings' download count) at once, into AppConfig.videoCachePath.
 * Every change of a task is stored and posted as "UPDATE_VIDEO_CACHE" on the main thread.
 */
public class DownloadService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    /**
     * Stores a new task and starts it. A url that is already a task is refused; a taken name gets
     * the count of names it starts, e.g. "Movie" becomes "Movie(1)".
     */
    public static boolean add(Context context, VideoCacheInfo info) {
        if (VideoCacheRepository.getVideoCache(info.getUrl()) != null) {
            ToastUtils.showWarning("该下载任务已存在");
            return false;
        }
        long count = VideoCacheRepository.countVideoCachesByName(info.getTaskName());
        if (count > 0) {
            info.setTaskName(info.getTaskName() + "(" + count + ")");
        }
        info.setTaskState(-1);
        info.setCreateTime(System.currentTimeMillis());
        info.setUpdateTime(System.currentTimeMillis());
        VideoCacheRepository.insertVideoCache(info);
        EventBus.getDefault().post(info, "UPDATE_VIDEO_CACHE");
        start(context);
        return true;
    }

    public static void pause(VideoCacheInfo info) {
        VideoCacheManager.getInstance().stop(info.getUrl());
        info.setTaskState(7);
        info.setSpeed(0);
        save(info);
    }

    /** Queues a paused or failed task again; a plain file goes on from where it stopped. */
    public static void resume(Context context, VideoCacheInfo info) {
        info.setTaskState(-1);
        info.setError(null);
        save(info);
        start(context);
    }

    /** Ends a live stream: what was fetched so far is the finished video. */
    public static void finish(VideoCacheInfo info) {
        if (VideoCacheManager.getInstance().isRunning(info.getUrl())) {
            VideoCacheManager.getInstance().finish(info.getUrl());
            return;
        }
        info.setTotalSize(info.getCachedSize());
        info.setPercent(100);
        info.setUpdateTime(System.currentTimeMillis());
        info.setTaskState(5);
        save(info);
    }

    /** Removes the task and its file; the lists learn of it by the task being no longer stored. */
    public static void delete(VideoCacheInfo info) {
        VideoCacheManager.getInstance().delete(info);
        VideoCacheRepository.deleteVideoCache(info);
        EventBus.getDefault().post(info, "UPDATE_VIDEO_CACHE");
    }

    private static void save(VideoCacheInfo info) {
        VideoCacheRepository.updateVideoCache(info);
        EventBus.getDefault().post(info, "UPDATE_VIDEO_CACHE");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The settings apply before the first task runs (MainActivity applies them again later).
        AppConstants.maxDownloadCount = AppSettings.getMaxDownloadCount();
        AppConfig.videoCachePath = AppSettings.getVideoSavePath() == 0 ? AppConfig.videoDir : AppConfig.downloadDir;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        schedule();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts waiting tasks, and those a previous run left unfinished, while slots are free. */
    private void schedule() {
        List<VideoCacheInfo> tasks = VideoCacheRepository.getVideoCachesNotInStateSortedByCreate(5);
        for (int i = tasks.size() - 1; i >= 0 && VideoCacheManager.getInstance().runningCount() < AppConstants.maxDownloadCount; i--) {
            VideoCacheInfo info = tasks.get(i);
            if (info.getTaskState() <= 4 && !VideoCacheManager.getInstance().isRunning(info.getUrl())) {
                VideoCacheManager.getInstance().start(info, AppConfig.videoCachePath, this::onChanged);
            }
        }
    }

    /**
     * Called on the engine's thread. The last report of a task that was stopped (paused or deleted)
     * is stale, and a deleted task is no longer stored or shown.
     */
    private void onChanged(VideoCacheInfo info) {
        handler.post(() -> {
            boolean running = VideoCacheManager.getInstance().isRunning(info.getUrl());
            if ((running || info.getTaskState() > 4) && VideoCacheRepository.getVideoCache(info.getUrl()) != null) {
                save(info);
            }
            if (!running) {
                schedule();
            }
        });
    }
}
