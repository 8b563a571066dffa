package tv.danmaku.ijk.media.exo2;

/**
 * Stand-in for GSYVideoPlayer's exo2 ExoSourceManager: holds the app-wide media source intercept
 * listener that ExoPlayer-based player managers ask first.
 */
public class ExoSourceManager {
    private static ExoMediaSourceInterceptListener interceptListener;

    public static void setExoMediaSourceInterceptListener(ExoMediaSourceInterceptListener listener) {
        interceptListener = listener;
    }

    public static ExoMediaSourceInterceptListener getExoMediaSourceInterceptListener() {
        return interceptListener;
    }
}
