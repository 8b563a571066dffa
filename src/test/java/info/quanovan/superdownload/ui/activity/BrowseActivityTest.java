/*
 * Robolectric tests drive BrowseActivity through its own views and the shadowed WebView, then
 * check the WebView shadow's counters, the stored BrowseSettings, the history in BrowseRepository
 * and the next activity started. The static helpers stand in for user actions and WebView
 * callbacks: they open the browser from the main screen, type into the address bar, simulate a
 * page load, open the more sheet and pick dialog items. The other browser tests reuse these
 * helpers. History is written off the main thread, so tests poll with waitFor before reading it.
 */
package info.quanovan.superdownload.ui.activity;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.util.JsInterface;
import info.quanovan.superdownload.util.dao.BrowseRepository;
import info.quanovan.superdownload.util.prefs.BrowseSettings;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static info.quanovan.superdownload.ui.activity.ShellTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseActivityTest extends BrowserTestBase {

    /** Opens the browser from the browse tab's input, as the user does. */
    static BrowseActivity openBrowser() throws InterruptedException {
        startApp().findViewById(R.id.tv_input).performClick();
        // next is expected to hand back the BrowseActivity started by the click on the main
        // screen's input, so callers get a live browser and not just an intent.
        return next(BrowseActivity.class);
    }

    /** Types into the address bar and presses go; returns the url the WebView was asked to load. */
    static String type(BrowseActivity browser, String text) {
        browser.et_input.requestFocus();
        browser.et_input.setText(text);
        browser.et_input.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The return value is whatever the address bar turned the text into, either a normalized
        // url or a search url, because the WebView shadow keeps the last url passed to loadUrl.
        return shadowOf(web(browser)).getLastLoadedUrl();
    }

    static WebView web(BrowseActivity browser) {
        return browser.agentWeb.getWebCreator().getWebView();
    }

    /**
     * What the WebView does as a page loads: history entry, title, then full progress, some time apart
     * (each of the two events records the page on an io thread).
     */
    static void pageLoaded(BrowseActivity browser, String title) throws InterruptedException {
        WebView view = web(browser);
        // The entry is pushed before the title arrives, so the activity already sees a page url
        // when it records the title.
        shadowOf(view).pushEntryToHistory(view.getUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        // Without these pauses the title and progress events could race on the io thread, and the
        // history row could be written before its title is known.
        Thread.sleep(100);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        Thread.sleep(100);
    }

    static void more(BrowseActivity browser, int button) {
        // Runs pending main-looper work first, so a sheet or dialog left by an earlier step does
        // not catch this click.
        idle();
        browser.iv_more.performClick();
        // The bottom sheet menu is only read after iv_more is clicked, so the click must come
        // first.
        browser.bottomSheetMenu.findViewById(button).performClick();
    }

    /** Taps an item of a choice dialog (some items' texts are hidden as empty strings). */
    static void choose(MaterialDialog dialog, int position) throws InterruptedException {
        ViewGroup list = dialog.getRecyclerView();
        // Waits for the row that shows the second item's text so the list is laid out. The click
        // then goes by child position, which still works for items whose text is empty.
        row(list, dialog.getItems().get(1).toString());
        list.getChildAt(position).performClick();
    }

    static List<String> historyUrls() {
        List<String> urls = new java.util.ArrayList<>();
        // Reads page 0 of the stored history, and other tests assume that page lists entries
        // newest first.
        for (BrowseHistory history : BrowseRepository.getHistory(0)) urls.add(history.getUrl());
        return urls;
    }

    @Test
    public void searchOpenUrlGoBackAndForwardAndUseAddressBarHistory() throws Exception {
        BrowseActivity browser = openBrowser();
        idle();
        browser.iv_back.performClick(); // no page yet: nothing to go back or forward to, bookmark or reload
        idle();
        browser.iv_go.performClick();
        // With no page loaded, bookmark, reload and user-agent are tapped only to show they do not
        // throw. The user-agent choice must still be saved, as the next assertion checks.
        more(browser, R.id.btn_bookmark);
        more(browser, R.id.btn_refresh);
        more(browser, R.id.btn_user_agent);
        choose(browser.userAgentDialog, 1);
        assertTrue(BrowseSettings.getUserAgent().contains("Windows NT 10.0"));
        // The default engine puts the raw query after its search path, so the expected url keeps
        // the character unescaped.
        assertEquals("https://www.baidu.com/s?wd=猫", type(browser, "猫"));
        pageLoaded(browser, "猫_百度搜索");
        assertEquals("http://example.com/a", type(browser, "example.com/a"));
        pageLoaded(browser, "Example");
        // Both pages must be saved before the back and forward taps, since the arrow buttons are
        // expected to act on a page that exists.
        waitFor(() -> historyUrls().size() == 2);
        idle();
        browser.iv_back.performClick();
        // After two loads, iv_back calls goBack exactly once and iv_go calls goForward exactly
        // once; iv_right is expected to reload.
        assertEquals(1, shadowOf(web(browser)).getGoBackInvocations());
        idle();
        browser.iv_go.performClick();
        assertEquals(1, shadowOf(web(browser)).getGoForwardInvocations());
        browser.iv_right.performClick();
        assertEquals(1, shadowOf(web(browser)).getReloadInvocations());

        // Focusing the address bar shows the history panel, whose rows are looked up by title.
        browser.et_input.requestFocus();
        assertEquals(View.VISIBLE, browser.fl_history.getVisibility());
        // The setting button on a row removes that entry, leaving only the other page in the
        // stored history.
        row(browser.rv_history, "猫_百度搜索").findViewById(R.id.setting).performClick();
        waitFor(() -> historyUrls().equals(Collections.singletonList("http://example.com/a")));
        // Tapping a history row hides the panel again.
        row(browser.rv_history, "Example").performClick();
        assertEquals(View.GONE, browser.fl_history.getVisibility());

        // A non-web scheme is expected to be taken over by the client (true), and a prompt asking
        // to open an outside app then appears in the window.
        assertTrue(shadowOf(web(browser)).getWebViewClient().shouldOverrideUrlLoading(web(browser), request("weixin://dl/x")));
        idle();
        assertTrue(hasText(browser.getWindow().getDecorView(), "该网页请求打开外部应用"));

        more(browser, R.id.btn_downloadList);
        assertEquals(DownloadListActivity.class.getName(), nextIntent().getComponent().getClassName());
        more(browser, R.id.btn_close_browse);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void addressBarTellsUrlsFromSearchesWithTheChosenEngine() throws Exception {
        BrowseActivity browser = openBrowser();
        assertEquals("https://www.baidu.com", type(browser, "www.baidu.com"));
        // An IPv4 address with a port and a path counts as a url, not a search.
        assertEquals("http://192.168.1.2:8080/x", type(browser, "192.168.1.2:8080/x"));
        // A url typed with its scheme is loaded as typed, with the space left unescaped.
        assertEquals("https://example.com/a b", type(browser, "https://example.com/a b"));
        browser.iv_html_icon.performClick();
        // Item 1 of the source dialog becomes the saved engine position, and later searches use
        // that engine's query path.
        choose(browser.sourceDialog, 1);
        assertEquals(1, BrowseSettings.getSearchEnginePosition());
        // Text with a space is sent as a search even though it contains a host-like word.
        assertEquals("https://cn.bing.com/search?q=example com", type(browser, "example com"));
        // A dotted word is still searched when its ending is not taken as a host, as readme.txt1
        // shows.
        assertEquals("https://cn.bing.com/search?q=readme.txt1", type(browser, "readme.txt1"));

        type(browser, "https://web.age-spa.com/v/1");
        pageLoaded(browser, "AGE");
        // This site's pages show a bottom bar. The first button inside its first child is expected
        // to load the site's root url.
        assertEquals(View.VISIBLE, browser.fl_web_bottom_layout.getVisibility());
        ((ViewGroup) browser.fl_web_bottom_layout.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("https://web.age-spa.com/", shadowOf(web(browser)).getLastLoadedUrl());
    }

    @Test
    public void historyRecordsAUrlOnlyWhenItIsNotOneOfTheTwoLatest() throws Exception {
        BrowseActivity browser = openBrowser();
        // The list visits a.com, b.com, a.com, b.com, c.com, a.com. b.com pages get a title made
        // from the history size at that moment, so the first visit is titled B1 and the second B2.
        for (String page : Arrays.asList("a.com", "b.com", "a.com", "b.com", "c.com", "a.com")) {
            type(browser, page);
            pageLoaded(browser, page.equals("b.com") ? "B" + historyUrls().size() : page);
        }
        // Reloading the current page with an empty title must not add a fifth row.
        pageLoaded(browser, "");
        waitFor(() -> historyUrls().size() == 4);
        // Newest first: the second a.com and b.com visits each matched one of the two latest urls
        // and were skipped, c.com was new, and the last a.com was allowed because the two latest
        // were then c.com and b.com.
        assertEquals(Arrays.asList("http://a.com", "http://c.com", "http://b.com", "http://a.com"), historyUrls());
        // The single b.com row carries the title from its second visit, so a skipped repeat still
        // updates that row's title.
        assertEquals("B2", BrowseRepository.getHistory(0).get(2).getTitle());
    }

    @Test
    public void moreSheetBookmarksAndStoresUserAgentAndImageMode() throws Exception {
        BrowseActivity browser = openBrowser();
        type(browser, "https://example.com/");
        pageLoaded(browser, "Example");
        more(browser, R.id.btn_bookmark);
        AddBrowseTagActivity add = next(AddBrowseTagActivity.class);
        // Bookmarking opens AddBrowseTagActivity with the current page's title and url filled in.
        assertEquals("Example", add.et_name.getText().toString());
        assertEquals("https://example.com/", add.et_url.getText().toString());

        more(browser, R.id.btn_user_agent);
        choose(browser.userAgentDialog, 1);
        String agent = browser.agentWeb.getAgentWebSettings().getWebSettings().getUserAgentString();
        assertTrue(agent.contains("Windows NT 10.0"));
        // The stored setting is the agent applied to the WebView with "1" appended, so the two
        // must be compared with that suffix added.
        assertEquals(agent + "1", BrowseSettings.getUserAgent());

        more(browser, R.id.btn_img_load_mode);
        // End-load mode blocks image loading only until onPageFinished, when automatic image
        // loading is turned back on.
        choose(browser.imageLoadDialog, 1);
        assertEquals("IMAGE_END_LOAD", BrowseSettings.getImageSetting());
        assertTrue(!web(browser).getSettings().getLoadsImagesAutomatically());
        shadowOf(web(browser)).getWebViewClient().onPageFinished(web(browser), "https://example.com/");
        assertTrue(web(browser).getSettings().getLoadsImagesAutomatically());

        more(browser, R.id.btn_img_load_mode);
        // Item 2 stops images for good by blocking network images, not by waiting for the page to
        // finish.
        choose(browser.imageLoadDialog, 2);
        assertEquals("IMAGE_NOT_LOAD", BrowseSettings.getImageSetting());
        assertTrue(web(browser).getSettings().getBlockNetworkImage());
    }

    @Test
    public void webViewDownloadOpensAddActivity() throws Exception {
        BrowseActivity browser = openBrowser();
        type(browser, "https://example.com/");
        pageLoaded(browser, "Example");
        // The download callback's url, together with the current page, goes to AddActivity.
        shadowOf(web(browser)).getDownloadListener().onDownloadStart("https://example.com/a.mp4", "ua", "", "video/mp4", 10);
        AddActivity add = next(AddActivity.class);
        assertEquals("https://example.com/a.mp4", add.et_url.getText().toString());
        assertEquals("Example", add.et_name.getText().toString());
        // The name comes from the page title and webSource from the page url, not from the
        // downloaded file.
        assertEquals("https://example.com/", add.webSource);
    }

    /**
     * A stand-alone GET request for a url, sent with a Range header, for passing into the
     * WebViewClient callbacks.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Range", "bytes=0-"); }
        };
    }

    /** A resource the page loads, as the WebView reports it. */
    static void request(BrowseActivity browser, String url) {
        // The return value is ignored. The test checks only what the activity records from the
        // intercepted resource.
        shadowOf(web(browser)).getWebViewClient().shouldInterceptRequest(web(browser), request(url));
        // Recorded urls are put on the main thread, so the looper is idled before the map is read.
        idle();
    }

    @Test
    public void videoUrlsFoundOnAPageAreKeptForItAndThePageShowsItsDialog() throws Exception {
        MockWebServer vimeo = new MockWebServer();
        // Single quotes are swapped for double quotes to make valid JSON. The body lists two
        // progressive files, each with a url and a quality.
        vimeo.enqueue(new MockResponse().setBody(("{'request':{'files':{'progressive':[{'url':'https://cdn/v360.mp4','quality':'360p'},"
                + "{'url':'https://cdn/v720.mp4','quality':'720p'}]}}}").replace('\'', '"')));
        vimeo.start();
        BrowseActivity browser = openBrowser();
        Set<Thread> threads = new HashSet<>();
        // The map is replaced before any page loads so that every put is seen, and the thread
        // making it is noted.
        browser.videoUrlMap = new HashMap<String, List<String>>() {
            @Override
            public List<String> put(String page, List<String> urls) {
                threads.add(Thread.currentThread());
                return super.put(page, urls);
            }
        };
        type(browser, "https://vimeo.com/1");
        pageLoaded(browser, "Vimeo");
        // The intercepted url is the mock server's address with a player config url as its path.
        // The activity is expected to fetch it and read the progressive list.
        request(browser, vimeo.url("/https://player.vimeo.com/video/1/config?h=1").toString());
        waitFor(() -> browser.videoUrlMap.containsKey("https://vimeo.com/1") && browser.videoUrlMap.get("https://vimeo.com/1").size() == 2);
        // Each kept entry is the file url, then the literal text BrowseActivity.class, then its
        // quality, kept in the order of the response.
        assertEquals(Arrays.asList("https://cdn/v360.mp4BrowseActivity.class360p", "https://cdn/v720.mp4BrowseActivity.class720p"),
                browser.videoUrlMap.get("https://vimeo.com/1"));
        assertEquals(Collections.singleton(Thread.currentThread()), threads); // the page's state changes on the main thread
        vimeo.shutdown();

        type(browser, "https://example.com/");
        pageLoaded(browser, "Example");
        // A url with an m3u8 path is recorded directly under the current page, without any fetch.
        request(browser, "https://example.com/api/app/media/m3u8/av/1.m3u8");
        assertEquals(Collections.singletonList("https://example.com/api/app/media/m3u8/av/1.m3u8"),
                browser.videoUrlMap.get("https://example.com/"));
        browser.iv_play.performClick();
        // For a page whose only video is such a stream, the play button opens the unsupported-page
        // dialog.
        assertTrue(browser.unsupportedPageDialog.isShowing());
    }

    @Test
    public void imageLongPressSavesPreviewsAndShowsAllImages() throws Exception {
        BrowseActivity browser = openBrowser();
        type(browser, "https://example.com/");
        pageLoaded(browser, "Example");
        WebView view = web(browser);
        // The hit test reports an image as a data URI, so saving it needs no network.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        // A long press on an image opens a popup menu whose items the test then calls directly.
        shadowOf((View) view).getOnLongClickListener().onLongClick(view);
        idle();
        browser.onMenuItemClick(browser.popupMenu.getMenu().findItem(R.id.save));
        // Saving runs in the background, so the test waits for the saved toast.
        waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        browser.onMenuItemClick(browser.popupMenu.getMenu().findItem(R.id.preview));
        idle();
        assertNotNull(browser.getSupportFragmentManager().findFragmentByTag("PreviewImageFragment"));

        browser.onMenuItemClick(browser.popupMenu.getMenu().findItem(R.id.showAll));
        // Show-all runs a script that hands the page's images to the sd_cons JavaScript interface.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("sd_cons.getAllImages(str)"));
        ((JsInterface) shadowOf(view).getJavascriptInterface("sd_cons"))
                .getAllImages("https://example.com/1.jpg^800^400|https://example.com/2.png^10^20|");
        // The test calls the interface as the page would. The string holds records split by "|",
        // each a url followed by two "^" fields, and the two records should give two grid items
        // and a new activity titled with the page title.
        ShowAllImagesActivity all = next(ShowAllImagesActivity.class);
        ViewGroup list = all.findViewById(R.id.recyclerView);
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) list).getAdapter().getItemCount());
        assertEquals("Example", all.getIntent().getStringExtra("title"));
    }
}
