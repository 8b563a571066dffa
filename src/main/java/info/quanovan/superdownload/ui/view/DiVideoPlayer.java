/*
 * Wraps StandardGSYVideoPlayer so that playback resumes from the saved history position. play
 * looks up the record through a caller-supplied transformer, then calls setUp and starts. Progress
 * is written back by saveHistory on pause, completion and release, gated by the prepared flag that
 * onPrepared sets and release clears. A long press plays at longPressSpeed until the finger lifts.
 * Fullscreen changes, completion and video size go to the optional EventListener.
 */
package info.quanovan.superdownload.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.VideoInfo;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.PlayerErrorHandler;
import info.quanovan.superdownload.util.dao.PlayHistoryRepository;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;

import org.simple.eventbus.EventBus;

/**
 * 播放器: 从播放记录的位置继续播放并记录进度("UPDATE_PLAY_HISTORY"), 长按倍速, 出错时发出 "PLAY_ERROR"
 */
public class DiVideoPlayer extends StandardGSYVideoPlayer {

    /**
     * Every method has an empty default, so an implementer overrides only the callbacks it needs.
     */
    public interface EventListener {
        default void onFullscreenChange(boolean fullscreen) {
        }

        default void onComplete() {
        }

        default void onVideoSize(int width, int height) {
        }
    }

    protected EventListener eventListener;
    /**
     * Set when play's history lookup delivers and saved by saveHistory; it stays null until then,
     * which blocks saving.
     */
    private VideoInfo history;
    /**
     * True from onPrepared until release; while false, saveHistory does nothing, so a video that
     * never started cannot overwrite its stored position.
     */
    private boolean prepared;
    /**
     * Kept so that release can dispose a history lookup still in flight, which stops a late result
     * from calling setUp on a released player.
     */
    private BaseObserver<VideoInfo> pendingPlay;
    private float longPressSpeed = 1f;
    /**
     * True from an accepted long press until the touch ends; onTouchEvent swallows touches while
     * it is set.
     */
    private boolean speeding;
    private final GestureDetector gestureDetector;

    public DiVideoPlayer(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // 1.0 means long-press speed is off
                if (longPressSpeed != 1f && mCurrentState == CURRENT_STATE_PLAYING) {
                    speeding = true;
                    setSpeed(longPressSpeed);
                    showTip(longPressSpeed + "X 倍速播放中");
                }
            }
        });
    }

    /**
     * Plays url from where its play history stopped; the history lookup runs through transformer.
     * webSource is the page the video came from, kept from the history when empty.
     */
    public void play(String url, String webSource, String title, ObservableTransformer<VideoInfo, VideoInfo> transformer) {
        // Saves the progress of the current video and cancels any earlier pending lookup before
        // the new one starts.
        release();
        pendingPlay = new BaseObserver<VideoInfo>() {
            @Override
            public void onNext(@NonNull VideoInfo info) {
                // A non-empty title or webSource overrides the value stored in the history record.
                if (CollectionUtils.isNotEmpty(title)) info.setName(title);
                if (CollectionUtils.isNotEmpty(webSource)) info.setWebSource(webSource);
                history = info;
                setUp(url, info.getName());
                // a video watched to the end starts again
                setSeekOnStart(info.getDuration() < info.getTotal() ? info.getDuration() : 0);
                startPlayLogic();
            }
        };
        Observable.fromCallable(() -> {
            VideoInfo info = PlayHistoryRepository.getPlayHistoryByUrl(url);
            // When there is no history, a record with zero position, length and time is used, so
            // playback still starts.
            return info != null ? info : new VideoInfo(url, title, webSource, 0, 0, 0);
        }).compose(transformer).subscribe(pendingPlay);
    }

    /**
     * Stores the position reached and tells the play history list.
     */
    protected void saveHistory() {
        // Nothing is saved before the lookup delivers, before onPrepared, or while the player
        // reports no length.
        if (history == null || !prepared || getDuration() <= 0) return;
        history.setDuration(getCurrentPositionWhenPlaying());
        history.setTotal(getDuration());
        history.setUpdateTime(System.currentTimeMillis());
        PlayHistoryRepository.savePlayHistory(history);
        // The event carries the same object that this player keeps changing, so listeners see
        // later updates to it.
        EventBus.getDefault().post(history, "UPDATE_PLAY_HISTORY");
    }

    public boolean getPrepared() {
        return prepared;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setLongPressSpeed(float longPressSpeed) {
        this.longPressSpeed = longPressSpeed;
    }

    @Override
    public void onPrepared() {
        prepared = true;
        super.onPrepared();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        saveHistory();
        if (eventListener != null) eventListener.onComplete();
    }

    @Override
    public void onError(Exception ex) {
        super.onError(ex);
        EventBus.getDefault().post(PlayerErrorHandler.wrap(ex), "PLAY_ERROR");
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        if (eventListener != null) eventListener.onVideoSize(width, height);
    }

    @Override
    public void onVideoPause() {
        // The state is read before super changes it; only a pause from playing saves, so pausing
        // an already paused player writes nothing.
        boolean playing = mCurrentState == CURRENT_STATE_PLAYING;
        super.onVideoPause();
        if (playing) saveHistory();
    }

    /**
     * Records the position, then releases the player.
     */
    @Override
    public void release() {
        // Saving has to come before prepared is cleared, because saveHistory returns early once
        // prepared is false.
        saveHistory();
        prepared = false;
        if (pendingPlay != null) pendingPlay.dispose();
        super.release();
    }

    public void releasePlayer() {
        release();
    }

    /**
     * Stops and releases; the position is recorded only when saveHistory is true.
     */
    public void stopPlayback(boolean saveHistory) {
        // Clearing prepared first makes the saveHistory call inside release return without
        // writing.
        if (!saveHistory) prepared = false;
        release();
    }

    @Override
    public void startWindowFullscreen() {
        boolean wasFullscreen = isIfCurrentIsFullscreen();
        super.startWindowFullscreen();
        // Reports true only on a real change from windowed to fullscreen, and only if super
        // actually entered fullscreen.
        if (!wasFullscreen && isIfCurrentIsFullscreen() && eventListener != null) eventListener.onFullscreenChange(true);
    }

    @Override
    public void clearFullscreen() {
        boolean wasFullscreen = isIfCurrentIsFullscreen();
        super.clearFullscreen();
        // Reports false only if the player was fullscreen before the call.
        if (wasFullscreen && eventListener != null) eventListener.onFullscreenChange(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first, so it can detect the long press even while super
        // handles the touch.
        gestureDetector.onTouchEvent(ev);
        // While speeding, all events are consumed so the player's own seek and volume gestures
        // don't react. Up or cancel restores 1x speed and clears the tip.
        if (speeding) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                speeding = false;
                setSpeed(1f);
                showTip(null);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
