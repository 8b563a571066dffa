/*
 * Tests of the comics reader, fed from the browser's bridge or from chapters parsed directly. One
 * MockWebServer serves the detail pages and numbered chapter pages and answers 404 to everything
 * else, as well as to any path queued in failing. setUp registers a Retrofit client for the
 * server's URL whose interceptor rewrites every request's scheme, host and port to the local
 * server, so site addresses found in parsed pages still resolve here. Tests hand html to the
 * "sd_cons" bridge when a page would have run its script, then poll the reader's RecyclerView item
 * count while loaded chapters replace their placeholders.
 */
package info.quanovan.superdownload.parse.comics;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.http.client.RetrofitManager;
import info.quanovan.superdownload.http.config.DefaultHttpConfig;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.ComicsReadActivity;
import info.quanovan.superdownload.ui.adapter.ComicsReaderAdapter;
import info.quanovan.superdownload.ui.view.DirectoryView;
import info.quanovan.superdownload.util.JsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static info.quanovan.superdownload.ui.activity.ShellTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A comics chapter page found by the browser opens in the reader. The parsers name the real sites; every request
 * is answered by a local server instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicsTest {
    /**
     * Served at /album/1, which each jmChapter page links as its album. It lists chapters 1 to 3
     * as /photo/N links.
     */
    static final String JM_DETAIL = "<title>[禁漫漢化組]Name Comics - 禁漫天堂</title><span data-type=author>A</span>"
            + "<div id=album_photo_cover><img src=c.jpg></div><div id=intro-block><div class=p-t-5>d</div></div>"
            + "<ul class=btn-toolbar><a href='/photo/1'><li>第1話</li></a><a href='/photo/2'><li>第2話</li></a>"
            + "<a href='/photo/3'><li>第3話</li></a></ul>";
    /**
     * Served at /456bz/. Its chapter links run newest first (m3, m2, m1), and each name carries a
     * "(9P)" suffix.
     */
    static final String MZ_DETAIL = "<p class=detail-info-title>MName</p><p class=detail-info-tip><a>A</a></p>"
            + "<div class=detail-info><img src=c.jpg></div><p class=detail-info-content>d</p><div id=chapterlistload>"
            + "<a href='/m3/'>第3话<span>(9P)</span></a><a href='/m2/'>第2话<span>(9P)</span></a><a href='/m1/'>第1话<span>(9P)</span></a></div>";

    private final MockWebServer server = new MockWebServer();
    /**
     * Captured at construction, before setUp overwrites it, so tearDown can put it back.
     */
    private final String apiBaseUrl = AppConfig.apiBaseUrl;
    /** Requests the server fails once each, in order. */
    private final List<String> failing = new Vector<>();

    static String jmChapter(int n) {
        // Two images per chapter, a canonical address and previous and next links to n-1 and n+1,
        // each with a trailing "?". For n = 1 the previous link is /photo/0.
        return "<title>Ch" + n + "|JM</title><link rel=canonical href='https://jmcomic1.cc/photo/" + n + "?'>"
                + "<div class='row thumb-overlay-albums'><img data-original='/" + n + "a.jpg'><img data-original='/" + n + "b.jpg'></div>"
                + "<div class=timeline-ft><a href='/album/1'>album</a></div><ul class=menu-bolock-ul><li><span>上一話</span>"
                + "<a href='/photo/" + (n - 1) + "?'></a></li><li><span>下一話</span><a href='/photo/" + (n + 1) + "?'></a></li></ul>";
    }

    String mangabzChapter(int n, String links) {
        // One image, addressed at the local server directly. The caller passes the previous and
        // next links, so tests can leave either one out.
        return "<title>MName_第" + n + "话_Mangabz</title><div id=cp_img><img data-src='" + server.url("/1/456/" + n + "/1.jpg")
                + "'></div><div class=bottom-bar-tool>" + links + "</div>";
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (failing.remove(path)) {
                    return new MockResponse().setResponseCode(404);
                }
                if (path.equals("/album/1")) {
                    return new MockResponse().setBody(JM_DETAIL);
                }
                if (path.equals("/456bz/")) {
                    return new MockResponse().setBody(MZ_DETAIL);
                }
                if (path.startsWith("/photo/")) {
                    // "/photo/" is seven characters, so /photo/3 parses as 3. The path must carry
                    // no query string, or parseInt fails.
                    return new MockResponse().setBody(jmChapter(Integer.parseInt(path.substring(7))));
                }
                // Every other path, including the chapter images, gets a 404, and no test asserts
                // on image loading.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // the app's fetches go to the sites' addresses; this client hands them to the local server
        AppConfig.apiBaseUrl = server.url("/").toString();
        RetrofitManager.getInstance().createRetrofit(AppConfig.apiBaseUrl, new DefaultHttpConfig() {
            @Override
            public void configureClient(OkHttpClient.Builder builder) {
                builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme("http").host(server.getHostName()).port(server.getPort()).build()).build()));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.apiBaseUrl = apiBaseUrl;
        server.shutdown();
    }

    @Test
    public void chapterFromBrowserShowsInReader() throws Exception {
        // Robolectric's WebView neither loads nor runs the page, so the test calls the bridge
        // itself with the chapter's html.
        BrowseActivity browser = Robolectric.buildActivity(BrowseActivity.class,
                new Intent().putExtra("openUrl", "https://jmcomic1.cc/photo/1")).setup().get();
        // the page's script hands its html to the bridge
        bridge(webView(browser.getWindow().getDecorView())).getHtml(jmChapter(1));
        Intent[] opened = new Intent[1];
        // The one-slot array lets the lambda keep the intent. The intent is consumed when read, so
        // it is read only once.
        waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ComicsReadActivity reader = Robolectric.buildActivity(ComicsReadActivity.class, opened[0]).setup().get();
        RecyclerView pages = reader.findViewById(R.id.mRecyclerView);
        // two pages, then the placeholders of chapters 2 and 3 from the directory
        waitFor(() -> pages.getAdapter().getItemCount() == 4);
        assertEquals("Name", text(reader, R.id.tv_title));

        reader.findViewById(R.id.btn_chapters).performClick();
        DirectoryView directory = reader.findViewById(R.id.directory_view);
        assertTrue(directory.isShowing());
        // DirectoryView's third child is the chapter list and its second child is the empty-state
        // text, which the next test uses.
        RecyclerView chapters = (RecyclerView) directory.getChildAt(2);
        assertEquals(3, chapters.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();

        // Chapter 2's two pages replace its placeholder: [1a, 1b, 2a, 2b, placeholder 3] gives 5
        // items. The info line shows page 1 of 2.
        reader.findViewById(R.id.btn_next).performClick();
        waitFor(() -> pages.getAdapter().getItemCount() == 5);
        assertEquals("Ch2  1/2", text(reader, R.id.tv_info));
        assertTrue(!directory.isShowing());
        // scrolling onto the next chapter's placeholder loads it
        pages.scrollToPosition(4);
        waitFor(() -> pages.getAdapter().getItemCount() == 6);
    }

    @Test
    public void failedDirectoryAndChapterAreLoadedAgain() throws Exception {
        // The detail page fails once, so the directory starts out empty. /photo/3 is listed twice,
        // so two requests for it fail.
        failing.addAll(Arrays.asList("/album/1", "/photo/3", "/photo/3"));
        // The chapter is parsed in the test and passed in the intent, so the reader opens on it
        // without any fetch.
        ComicsReadActivity reader = openReader(new JmComicParser().parseChapter(jmChapter(2), null).blockingFirst(),
                "https://jmcomic1.cc/photo/2", "https://jmcomic1.cc/album/1");
        RecyclerView pages = reader.findViewById(R.id.mRecyclerView);
        DirectoryView directory = reader.findViewById(R.id.directory_view);
        TextView empty = (TextView) directory.getChildAt(1);
        waitFor(() -> empty.getText().toString().equals("暂无目录, 点击重新加载"));
        empty.performClick();
        // Reloading the directory surrounds chapter 2's pages with placeholders: [placeholder 1,
        // 2a, 2b, placeholder 3] gives 4.
        waitFor(() -> pages.getAdapter().getItemCount() == 4);

        reader.findViewById(R.id.btn_chapters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chapters = (RecyclerView) directory.getChildAt(2);
        // Adapter position 2 is the third entry, chapter 3, whose load fails.
        chapters.findViewHolderForAdapterPosition(2).itemView.performClick();
        View[] retry = new View[1];
        // itemView scrolls and idles on every poll until the retry button of chapter 3's row is
        // shown.
        waitFor(() -> (retry[0] = itemView(pages, 3).findViewById(R.id.btn_refresh)).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, itemView(pages, 3).findViewById(R.id.txt_err).getVisibility());
        retry[0].performClick();
        // The retry succeeds and the two pages replace the placeholder, so the count goes from 4
        // to 5.
        waitFor(() -> pages.getAdapter().getItemCount() == 5);
    }

    @Test
    public void pagedChapterLoadsThroughHiddenWebView() throws Exception {
        Chapter second = new MangabzParser().parseChapter(mangabzChapter(2, "<a href='/m1/'>上一章</a><a href='/m3/'>下一章</a>"), null).blockingFirst();
        ComicsReadActivity reader = openReader(second, "https://mangabz.com/m2/", "https://mangabz.com/456bz/");
        RecyclerView pages = reader.findViewById(R.id.mRecyclerView);
        // A chapter here has one image, so [placeholder 1, page 2, placeholder 3] gives 3 items.
        waitFor(() -> pages.getAdapter().getItemCount() == 3);
        assertEquals("MName", text(reader, R.id.tv_title));
        reader.findViewById(R.id.btn_next).performClick();
        // The next chapter is not fetched over HTTP. It is loaded into a hidden WebView, so the
        // test checks the URL loaded there and then supplies the page's html through the bridge.
        WebView hidden = webView(reader.findViewById(R.id.fl_parent));
        assertEquals("https://mangabz.com/m3/", shadowOf(hidden).getLastLoadedUrl());
        bridge(hidden).getHtml(mangabzChapter(3, "<a href='/m2/'>上一章</a>"));
        // Chapter 3's single page replaces its placeholder, so the count stays at 3 while the info
        // line changes.
        waitFor(() -> pages.getAdapter().getItemCount() == 3 && text(reader, R.id.tv_info).equals("第3话  1/1"));
    }

    @Test
    public void parsersReadTitlesNeighboursAndAddresses() {
        // A URL passed in overrides the page's canonical one. The neighbour links lose their
        // trailing "?".
        Chapter jm = new JmComicParser().parseChapter(jmChapter(4).replace("|JM", ""), "https://jmcomic1.cc/photo/4x").blockingFirst();
        assertEquals("Ch4", jm.getTitle());
        assertEquals("https://jmcomic1.cc/photo/4x", jm.getUrl());
        assertEquals("https://jmcomic1.cc/photo/3", jm.getPrev().getUrl());
        assertEquals("https://jmcomic1.cc/photo/5", jm.getNext().getUrl());

        MangabzParser mangabz = new MangabzParser();
        // Given a null URL, the parser still finds the chapter's own address and the detail
        // address in the page. With no "上一章" link, prev is null.
        Chapter first = mangabz.parseChapter(mangabzChapter(1, "<a href='/m2/'>下一章</a>"), null).blockingFirst();
        assertEquals("第1话", first.getTitle());
        assertEquals("https://mangabz.com/m1/", first.getUrl());
        assertEquals("https://mangabz.com/456bz/", mangabz.getDetailUrl());
        assertEquals("https://mangabz.com/m2/", first.getNext().getUrl());
        assertNull(first.getPrev());
        // Without the "_Mangabz" suffix the whole title is kept, "MName_" included.
        Chapter last = new MangabzParser().parseChapter(mangabzChapter(3, "<a href='/m2/'>上一章</a>").replace("_Mangabz", ""), null).blockingFirst();
        assertEquals("MName_第3话", last.getTitle());
        assertEquals("https://mangabz.com/m2/", last.getPrev().getUrl());
        assertNull(last.getNext());
        Chapter only = new MangabzParser().parseChapter(mangabzChapter(1, ""), null).blockingFirst();
        assertNull(only.getPrev());
        assertNull(only.getNext());

        // loadDetail uses the detail address found by the earlier parseChapter on this same
        // instance, so that call must come first. The chapters come back oldest first, with
        // indexes counted from 1.
        List<Chapter> chapters = mangabz.loadDetail().blockingFirst().getChapters();
        assertEquals("第1话(9P)", chapters.get(0).getTitle() + chapters.get(0).getName());
        assertEquals("https://mangabz.com/m3/", chapters.get(2).getUrl());
        assertEquals(3, chapters.get(2).getIndex());
    }

    @Test
    public void readerListKeepsGivenChaptersAndEqualChaptersHashAlike() {
        Chapter placeholder = new Chapter();
        placeholder.setUrl("https://mangabz.com/m2/");
        Chapter same = new Chapter();
        same.setUrl("https://mangabz.com/m2/");
        // Chapters holding only the same URL are equal and hash alike, so the set keeps one of
        // them.
        assertEquals(1, new HashSet<>(Arrays.asList(placeholder, same)).size());
        ComicsReaderAdapter adapter = new ComicsReaderAdapter(new ArrayList<>(Arrays.asList(placeholder)));
        assertEquals(0, adapter.findChapterPosition("https://mangabz.com/m2/"));
    }

    private static ComicsReadActivity openReader(Chapter chapter, String url, String detailUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicsReadActivity.class)
                .putExtra("url", url).putExtra("chapter", chapter).putExtra("detailUrl", detailUrl);
        return Robolectric.buildActivity(ComicsReadActivity.class, intent).setup().get();
    }

    /**
     * Depth first, children before the view itself, and returns the first WebView found, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The "sd_cons" bridge a page's script calls. */
    private static JsInterface bridge(WebView webView) {
        // ShadowWebView returns the object registered under that name with addJavascriptInterface.
        return (JsInterface) shadowOf(webView).getJavascriptInterface("sd_cons");
    }

    private static View itemView(RecyclerView list, int position) {
        // Scrolling and idling bind the holder. Without them, findViewHolderForAdapterPosition
        // could return null for an off-screen row.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(ComicsReadActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }
}
