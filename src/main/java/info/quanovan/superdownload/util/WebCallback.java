package info.quanovan.superdownload.util;

/**
 * What a page reports through JsInterface (the "sd_cons" bridge), and what the activities that show
 * pages implement. The browser and the comics reader each use a part of it, so every method has an
 * empty default.
 */
public interface WebCallback {

    /** The html of the page that finished loading. */
    default void onHtmlReceived(String html) {
    }

    /** The same html, for the comics reader's hidden WebView. */
    default void onWebFinished(String html) {
    }

    /** The same html, for the browser to open it as a comics chapter where a parser knows the site. */
    default void onChapterFound(String html) {
    }

    /** "url^width^height|..." of every image on the page. */
    default void onImagesFound(String images) {
    }

    default void onUrlSelected(String queryStr) {
    }

    default void onRetry() {
    }

    default void openLink(String link) {
    }

    default void closeWindow() {
    }

    default void showMessage(String message) {
    }

    default void copyText(String text) {
    }
}
