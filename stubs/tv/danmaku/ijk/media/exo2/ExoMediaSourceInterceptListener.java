package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's exo2 ExoMediaSourceInterceptListener: lets the app build the media
 * source (or the http data source factory) a player manager on ExoPlayer uses. A null answer means
 * "use the default".
 */
public interface ExoMediaSourceInterceptListener {
    MediaSource getMediaSource(String dataSource, boolean preview, boolean cacheEnable, boolean isLooping, File cacheDir);

    DataSource.Factory getHttpDataSourceFactory(String userAgent, TransferListener transferListener, int connectTimeout,
                                                int readTimeout, Map<String, String> headers, boolean allowCrossProtocolRedirects);
}
