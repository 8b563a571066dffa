/*
 * Turns any playback error into an ExoPlaybackException and chooses the error toast from its type
 * and cause.
 */
package info.quanovan.superdownload.util;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

/**
 * 播放错误提示, 播放器出错时以 "PLAY_ERROR" 事件发出
 */
public class PlayerErrorHandler {

    /**
     * Wraps any playback error as the ExoPlaybackException that "PLAY_ERROR" carries.
     */
    public static ExoPlaybackException wrap(Exception e) {
        if (e instanceof ExoPlaybackException) return (ExoPlaybackException) e;
        // A cause that is not an IOException is wrapped in one, making it a source error. It then
        // gets the generic source message unless the cause is an http failure.
        return ExoPlaybackException.createForSource(e instanceof IOException ? (IOException) e : new IOException(e));
    }

    /**
     * @param local 播放的是已下载的本地文件
     */
    public static void handle(ExoPlaybackException e, boolean local) {
        ToastUtils.showError(getMessage(e, local));
    }

    private static String getMessage(ExoPlaybackException e, boolean local) {
        if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException cause = e.getSourceException();
            // Checked before HttpDataSourceException because it is a subclass of it; in the other
            // order, an HTTP status would show as a network failure.
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                return "视频地址已失效(" + ((HttpDataSource.InvalidResponseCodeException) cause).responseCode + ")";
            }
            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                return "网络连接失败, 请检查网络";
            }
            // Any other source error, such as a parse failure, is worded according to whether the
            // file was local.
            return local ? "视频文件不存在或已损坏" : "无法播放该视频地址";
        }
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            return "当前内核无法解码该视频, 请在设置中切换播放器内核";
        }
        return "播放出错: " + e.getMessage();
    }
}
