package info.quanovan.superdownload.util;

import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.LogUtils;

/**
 * The bridge added to a WebView as "sd_cons": the scripts the app injects call these methods on the
 * WebView's bridge thread, and each hands on to the callback.
 */
public class JsInterface {

    private final WebCallback callback;

    public JsInterface(WebCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void getHtml(String html) {
        callback.onHtmlReceived(html);
        callback.onWebFinished(html);
        callback.onChapterFound(html);
    }

    @JavascriptInterface
    public void getAllImages(String images) {
        callback.onImagesFound(images);
    }

    /** The address of the page's player frame; no screen uses it beyond the log. */
    @JavascriptInterface
    public void getVideoIframe(String src) {
        LogUtils.d("video iframe: " + src);
    }

    /** The height of the page's header; no screen uses it beyond the log. */
    @JavascriptInterface
    public void getHeaderHeight(int height) {
        LogUtils.d("header height: " + height);
    }
}
