package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.Surface;

/**
 * Stand-in for GSYVideoPlayer's player manager contract: one media engine playing one url onto a
 * surface. Callbacks arrive on the main thread.
 */
public abstract class BasePlayerManager {

    public interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height);
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading url (a local path or a uri); listener.onPrepared follows when it can play.
     */
    public abstract void prepare(Context context, String url);

    public abstract void setSurface(Surface surface);

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long positionMs);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setSpeed(float speed);

    public abstract void release();
}
