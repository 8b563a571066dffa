/*
 * Adapts one SimpleExoPlayer to GSY's BasePlayerManager. prepare builds the player, registers this
 * class as its listener and loads a media source. That source comes from ExoSourceManager's
 * interceptor when it supplies one, and from createMediaSource otherwise. The player field stays
 * null until prepare, so every other method needs prepare first. Player state changes, errors and
 * size changes are handed on to the inherited listener.
 */
package info.quanovan.superdownload.util;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

import tv.danmaku.ijk.media.exo2.ExoMediaSourceInterceptListener;
import tv.danmaku.ijk.media.exo2.ExoSourceManager;

/**
 * 基于 ExoPlayer 的播放管理类, 本地文件或网络地址, m3u8 走 HLS
 */
public class ExoPlayerManager extends BasePlayerManager implements Player.Listener {
    private SimpleExoPlayer player;
    /**
     * Set on the first READY state that reaches a listener, so later READY states (after a seek or
     * a rebuffer) do not call onPrepared again.
     */
    private boolean prepared;

    @Override
    public void prepare(Context context, String url) {
        // Each call builds a new player; the previous one is not released here.
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
        ExoMediaSourceInterceptListener interceptor = ExoSourceManager.getExoMediaSourceInterceptListener();
        // A null interceptor, or a null source from it, falls through to this class's own source.
        MediaSource source = interceptor == null ? null : interceptor.getMediaSource(url, false, false, false, null);
        if (source == null) source = createMediaSource(context, url, interceptor);
        player.setMediaSource(source);
        player.prepare();
    }

    private MediaSource createMediaSource(Context context, String url, ExoMediaSourceInterceptListener interceptor) {
        String userAgent = Util.getUserAgent(context, "SuperDownload");
        DataSource.Factory httpFactory = interceptor == null ? null
                : interceptor.getHttpDataSourceFactory(userAgent, null, 8000, 8000, null, true);
        if (httpFactory == null) {
            // Fallback factory; cross-protocol redirects are allowed, so an http address that
            // redirects to https still loads.
            httpFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setAllowCrossProtocolRedirects(true);
        }
        // The default data source opens local files and content uris itself and hands network
        // addresses to the http factory.
        DataSource.Factory factory = new DefaultDataSourceFactory(context, httpFactory);
        Uri uri = Uri.parse(url);
        MediaItem item = MediaItem.fromUri(uri);
        // inferContentType works from the uri's path, so a ".m3u8" address gets an HLS source and
        // anything else is read progressively.
        if (Util.inferContentType(uri) == C.TYPE_HLS) {
            return new HlsMediaSource.Factory(factory).createMediaSource(item);
        }
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(item);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * C.TIME_UNSET is negative, so callers see 0 until the duration is known.
     */
    @Override
    public long getDuration() {
        // C.TIME_UNSET until the duration is known
        return Math.max(0, player.getDuration());
    }

    @Override
    public void setSpeed(float speed) {
        player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // With no listener, the event is dropped and prepared stays false, so a later READY can
        // still report onPrepared.
        if (listener == null) return;
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            listener.onPrepared();
        } else if (state == Player.STATE_ENDED) {
            listener.onCompletion();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (listener != null) listener.onError(error);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Forwards only the width and height in pixels.
        if (listener != null) listener.onVideoSizeChanged(videoSize.width, videoSize.height);
    }
}
