/*
 * Drives the download screens of MainActivity, AddActivity, BrowseActivity and
 * DownloadListActivity end to end against a MockWebServer whose dispatcher serves the byte arrays
 * put in files, so tests can compare saved files byte for byte with what was served. waitFor idles
 * the main looper and hands each service start the app requests to a DownloadService built through
 * Robolectric, since Robolectric only records startService calls; without it no download would
 * run. The other helpers open the add screen, find pager pages, rows and adapter items by
 * position, and accept the latest confirmation dialog. tearDown stops unfinished tasks before the
 * server shuts down and resets the two settings tests change.
 */
package info.quanovan.superdownload.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jeffmony.videocache.VideoCacheManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.service.DownloadService;
import info.quanovan.superdownload.ui.adapter.BaseSelectAdapter;
import info.quanovan.superdownload.util.dao.VideoCacheRepository;
import info.quanovan.superdownload.util.prefs.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static info.quanovan.superdownload.ui.activity.BrowserTestBase.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads from the app's screens against a local HTTP server, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A new server per test instance, started by setUp on a port it picks, so URLs built by url()
     * differ between tests.
     */
    final MockWebServer server = new MockWebServer();
    /** Path -> body at 320 KB/s; other paths answer 404. A Range request gets the rest (206). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built by waitFor on the first service start and then reused, so later start commands in the
     * same test reach the same DownloadService.
     */
    ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The lookup key is the full path including the query string, which is why a
                // segment can be registered as "/hls/seg1.ts?k=1".
                byte[] body = files.get(request.getPath());
                // HEAD gets only a status, 200 for a registered path and 404 otherwise; this is
                // the request the add screen sends first.
                if (body == null || request.getMethod().equals("HEAD")) {
                    return new MockResponse().setResponseCode(body == null ? 404 : 200);
                }
                String range = request.getHeader("Range");
                // Every non-digit is stripped from the header, so "bytes=400000-" gives 400000 and
                // a 1,000,000-byte file answers 206 with its last 600,000 bytes.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // 16 KB every 50 ms is about 320 KB/s, so a 1,000,000-byte file takes roughly
                // three seconds, long enough to pause or play it mid-download.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)))
                        .throttleBody(16 * 1024, 50, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stops each task not in state 5, the state tests wait for as finished, so no transfer
        // continues past this test's server shutdown.
        for (VideoCacheInfo info : VideoCacheRepository.getVideoCachesNotInStateSortedByCreate(5)) {
            VideoCacheManager.getInstance().stop(info.getUrl());
        }
        server.shutdown();
        // Both settings are stored preferences that outlive the test; they go back to 0 and 2 so
        // the next test starts from those values.
        AppSettings.setVideoSavePath(0);
        AppSettings.setMaxDownloadCount(2);
    }

    String url(String path, int size) {
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            // The pattern depends on index and size, e.g. size 1000 starts with (byte) 1000 = -24,
            // so data written at a wrong offset fails the comparison.
            body[i] = (byte) (i * 31 + size);
        }
        files.put(path, body);
        return server.url(path).toString();
    }

    /** Idles the main looper, running the service as the app starts it, until the condition holds. */
    void waitFor(BooleanSupplier done) throws Exception {
        // Up to 150 passes with 100 ms sleeps, about 15 seconds, before the test fails.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains in a loop so starts requested while an earlier command ran are delivered in
            // the same pass.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 0);
            }
            // Checked only after the looper and the service have run, so even an already true
            // condition costs one pass.
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    static int state(String url) {
        VideoCacheInfo info = VideoCacheRepository.getVideoCache(url);
        // -100 stands for a missing record, so a wait for a real state never matches a task that
        // was never stored or was deleted.
        return info == null ? -100 : info.getTaskState();
    }

    /** The transport tab's add button, then the add screen with the url (checked by HEAD) and name. */
    AddActivity add(MainActivity main, String url, String name) throws Exception {
        // Clears earlier toasts so the wait below reacts only to a toast from this add.
        ShadowToast.reset();
        main.findViewById(R.id.fab_comment).performClick();
        AddActivity add = next(AddActivity.class);
        ((EditText) add.findViewById(R.id.et_url)).setText(url);
        if (name != null) {
            ((EditText) add.findViewById(R.id.et_name)).setText(name);
        }
        add.findViewById(R.id.btn_add).performClick();
        // The add screen either finishes on success or shows a toast on refusal; callers tell the
        // two apart by isFinishing.
        waitFor(() -> add.isFinishing() || ShadowToast.getLatestToast() != null);
        return add;
    }

    /** The list of the given page of the screen's pager, shown and laid out. */
    static RecyclerView list(Activity activity, int page) {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // Switches without animation and idles so the page is bound before its view holder is
        // looked up.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's first child is its internal RecyclerView, whose view holders are the pages;
        // each page's own list sits inside its item view.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.recyclerView);
    }

    static View row(RecyclerView list, int position) {
        // Idles first so pending adapter changes are laid out; a position that is not bound makes
        // the lookup return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static VideoCacheInfo item(RecyclerView list, int position) {
        return ((BaseSelectAdapter<VideoCacheInfo, ?>) list.getAdapter()).getItem(position);
    }

    static void confirm() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void addButtonDownloadsIntoSettingsPathAndCompletedListPlaysIt() throws Exception {
        // Save path choice 1 is expected to put the file in AppConfig.downloadDir; tearDown sets
        // it back to 0.
        AppSettings.setVideoSavePath(1);
        String url = url("/movie.mp4", 200_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(add(main, url, null).isFinishing());
        // The HEAD check from the add screen is the first request the server sees, before any
        // download.
        assertEquals("HEAD", server.takeRequest().getMethod());

        RecyclerView downloading = list(main, 0);
        assertEquals("movie.mp4", text(downloading, 0, R.id.title));
        waitFor(() -> downloading.getAdapter().getItemCount() == 0);
        VideoCacheInfo done = VideoCacheRepository.getVideoCache(url);
        assertEquals(5, done.getTaskState());
        assertEquals(new File(AppConfig.downloadDir, "movie.mp4").getPath(), done.getSavePath());
        assertArrayEquals(files.get("/movie.mp4"), Files.readAllBytes(new File(done.getSavePath()).toPath()));

        RecyclerView completed = list(main, 1);
        waitFor(() -> completed.getAdapter().getItemCount() == 1);
        assertEquals("movie.mp4", text(completed, 0, R.id.tv_title));
        assertTrue(text(completed, 0, R.id.tv_info).startsWith("MP4  "));
        row(completed, 0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, ((VideoCacheInfo) play.getSerializableExtra("item")).getUrl());
    }

    @Test
    public void outsideRequestDownloadsHlsSegmentsAndLocalPlaylist() throws Exception {
        // Put straight into files because the body is playlist text; one segment URI is relative
        // and one is an absolute path with a query, both resolved against the playlist URL.
        files.put("/hls/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg0.ts\n"
                + "#EXTINF:2,\n/hls/seg1.ts?k=1\n#EXT-X-ENDLIST\n").getBytes());
        url("/hls/seg0.ts", 30_000);
        url("/hls/seg1.ts?k=1", 20_000);
        String url = server.url("/hls/index.m3u8").toString();
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromOutside", true)
                .putExtra("url", url).putExtra("title", "show/1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView downloading = list(main, 0);
        waitFor(() -> state(url) == 5 && downloading.getAdapter().getItemCount() == 0);

        VideoCacheInfo done = VideoCacheRepository.getVideoCache(url);
        // The outside title "show/1" is stored with its slash replaced by an underscore.
        assertEquals("show_1", done.getTaskName());
        // 30,000 plus 20,000 bytes from the two segments.
        assertEquals(50_000, done.getCachedSize());
        File index = new File(done.getSavePath());
        // The saved playlist keeps the tags but names the segments 0.ts and 1.ts beside itself,
        // the two files compared next.
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\n0.ts\n#EXTINF:2,\n1.ts\n#EXT-X-ENDLIST\n",
                new String(Files.readAllBytes(index.toPath())));
        assertArrayEquals(files.get("/hls/seg0.ts"), Files.readAllBytes(new File(index.getParent(), "0.ts").toPath()));
        assertArrayEquals(files.get("/hls/seg1.ts?k=1"), Files.readAllBytes(new File(index.getParent(), "1.ts").toPath()));
    }

    @Test
    public void rowPlaysWhileDownloadingPausesAndResumesWithRange() throws Exception {
        String url = url("/big.mp4", 1_000_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(main, url, "big");
        RecyclerView downloading = list(main, 0);
        // Waits for state 3 past 5 percent, so some data is on disk before playing and pausing.
        waitFor(() -> item(downloading, 0).getTaskState() == 3 && item(downloading, 0).getPercent() > 5);
        assertEquals("边下边播", text(downloading, 0, R.id.secondary_btn));
        row(downloading, 0).findViewById(R.id.secondary_btn).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // main_btn pauses the running task: the record moves to state 7 and the row shows the
        // paused text and a download button.
        row(downloading, 0).findViewById(R.id.main_btn).performClick();
        assertEquals(7, state(url));
        assertEquals("已暂停", text(downloading, 0, R.id.speed));
        assertEquals("下载", text(downloading, 0, R.id.main_btn));
        // Bytes already on disk; the resumed request must start exactly here.
        long have = new File(item(downloading, 0).getSavePath()).length();
        assertTrue(have > 0 && have < 1_000_000);

        row(downloading, 0).findViewById(R.id.main_btn).performClick();
        waitFor(() -> state(url) == 5);
        // The first two requests are the HEAD check and the first GET; the third is the resumed
        // GET, e.g. with 400,000 bytes saved it must carry "bytes=400000-".
        server.takeRequest();
        server.takeRequest();
        assertEquals("bytes=" + have + "-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(files.get("/big.mp4"), Files.readAllBytes(new File(VideoCacheRepository.getVideoCache(url).getSavePath()).toPath()));
    }

    @Test
    public void popupMenuPausesAndStartsAllRows() throws Exception {
        // Each 3,000,000-byte file takes close to ten seconds, so both are still running when the
        // pause comes.
        String a = url("/p.mp4", 3_000_000);
        String b = url("/q.mp4", 3_000_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(main, a, null);
        add(main, b, null);
        RecyclerView downloading = list(main, 0);
        waitFor(() -> state(a) == 3 && state(b) == 3);
        row(downloading, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.moreButton.performClick();
        Menu menu = main.popupMenu.getMenu();
        // Menu items are passed to onMenuItemClick directly; pause moves both rows to state 7 and
        // start puts both back to 3.
        main.onMenuItemClick(menu.findItem(R.id.action_pause));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, state(a));
        assertEquals(7, state(b));
        main.onMenuItemClick(menu.findItem(R.id.action_start));
        waitFor(() -> state(a) == 3 && state(b) == 3);
    }

    @Test
    public void liveStreamRunsUntilFinishedFromRow() throws Exception {
        // The playlist has no EXT-X-ENDLIST line, so the task keeps running after both 1000-byte
        // segments are saved.
        files.put("/live.m3u8", "#EXTM3U\n#EXTINF:2,\ns0.ts\n#EXTINF:2,\ns1.ts\n".getBytes());
        url("/s0.ts", 1000);
        url("/s1.ts", 1000);
        String url = server.url("/live.m3u8").toString();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(main, url, "live");
        RecyclerView downloading = list(main, 0);
        waitFor(() -> item(downloading, 0).getCachedSize() == 2000);
        assertEquals("完成下载", text(downloading, 0, R.id.secondary_btn));
        // On this live row secondary_btn finishes the task, and the saved playlist gains the
        // EXT-X-ENDLIST line checked below.
        row(downloading, 0).findViewById(R.id.secondary_btn).performClick();
        waitFor(() -> state(url) == 5);
        assertEquals("#EXTM3U\n#EXTINF:2,\n0.ts\n#EXTINF:2,\n1.ts\n#EXT-X-ENDLIST\n",
                new String(Files.readAllBytes(new File(VideoCacheRepository.getVideoCache(url).getSavePath()).toPath())));
    }

    @Test
    public void failedRowShowsItsCodeAndRetries() throws Exception {
        // Nothing is registered here yet, so the GET gets 404; an outside request does not pass
        // through the add screen's HEAD check, so the task is stored and then fails.
        String url = server.url("/later.mp4").toString();
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromOutside", true).putExtra("url", url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView downloading = list(main, 0);
        waitFor(() -> state(url) == 6);
        assertEquals(404, VideoCacheRepository.getVideoCache(url).getError().getErrorCode());
        assertEquals("404: 该下载资源不存在!", text(downloading, 0, R.id.file_size));
        assertEquals("重试", text(downloading, 0, R.id.main_btn));

        // Registering the file now lets the retry from main_btn finish.
        url("/later.mp4", 1000);
        row(downloading, 0).findViewById(R.id.main_btn).performClick();
        waitFor(() -> state(url) == 5);
    }

    @Test
    public void completedListDeletesTaskAndFile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(main, url("/a.mp4", 1000), null);
        add(main, url("/b.mp4", 1000), null);
        RecyclerView completed = list(main, 1);
        waitFor(() -> completed.getAdapter().getItemCount() == 2);
        // The later download is shown in row 0, so row 1 holds the file of /a.mp4 and row 0 that
        // of /b.mp4.
        File a = new File(item(completed, 1).getSavePath());
        File b = new File(item(completed, 0).getSavePath());

        // The row's delete button opens a confirmation; accepting it removes the task together
        // with its file.
        row(completed, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        assertFalse(b.exists());
        // The same through choice mode: long press, then the top bar's delete.
        row(completed, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.action_delete).performClick();
        confirm();
        waitFor(() -> completed.getAdapter().getItemCount() == 0);
        assertFalse(a.exists());
        assertTrue(VideoCacheRepository.getVideoCachesByState(5).isEmpty());
    }

    @Test
    public void browserMoreSheetOpensDownloadListWhoseDeletesLeaveEveryList() throws Exception {
        // A task stored in state 7 under a reserved .invalid host, which never resolves, so it
        // sits in the downloading list without running.
        VideoCacheInfo info = new VideoCacheInfo();
        info.setUrl("http://example.invalid/a.mp4");
        info.setTaskName("a.mp4");
        info.setTaskState(7);
        VideoCacheRepository.insertVideoCache(info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(main, url("/done.mp4", 1000), null);
        RecyclerView completed = list(main, 1);
        waitFor(() -> completed.getAdapter().getItemCount() == 1);
        main.bottomNavigationBar.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_input).performClick();
        BrowseActivity browser = next(BrowseActivity.class);
        browser.findViewById(R.id.iv_more).performClick();
        // The more button opens a dialog sheet whose download-list button starts
        // DownloadListActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_downloadList).performClick();
        DownloadListActivity list = next(DownloadListActivity.class);
        RecyclerView downloading = list(list, 0);
        waitFor(() -> downloading.getAdapter().getItemCount() == 1);
        assertEquals("已暂停", text(downloading, 0, R.id.speed));

        // A task deleted on one screen leaves the other screen's lists too.
        RecyclerView done = list(list, 1);
        waitFor(() -> done.getAdapter().getItemCount() == 1);
        row(done, 0).findViewById(R.id.btn_del).performClick();
        confirm();
        // Deleting on DownloadListActivity must empty MainActivity's completed list as well.
        waitFor(() -> completed.getAdapter().getItemCount() == 0);
        main.bottomNavigationBar.selectTab(0);
        // The reverse direction: a choice-mode delete on MainActivity's downloading page must
        // empty the other screen's downloading list.
        row(list(main, 0), 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.action_delete).performClick();
        confirm();
        waitFor(() -> downloading.getAdapter().getItemCount() == 0);
    }

    @Test
    public void settingsOpenDownloadOptimization() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bottomNavigationBar.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_download_optimization).performClick();
        next(DownloadOptimizationActivity.class).findViewById(R.id.btn_battery).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void countLimitQueuesTasksBeyondIt() throws Exception {
        // One download at a time; tearDown sets the limit back to 2.
        AppSettings.setMaxDownloadCount(1);
        String first = url("/1.mp4", 800_000);
        String second = url("/2.mp4", 800_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(main, first, null);
        add(main, second, null);
        // Right after adding, the second task waits in state -1 while the first runs.
        assertEquals(-1, state(second));
        waitFor(() -> {
            // Fails as soon as the second task is past 0 while the first is below 5, proving they
            // never run together; each 800,000-byte file needs about 2.5 seconds.
            assertFalse(state(first) < 5 && state(second) > 0);
            return state(second) == 5;
        });
        assertEquals(5, state(first));
    }

    @Test
    public void addNumbersTakenNamesAndRefusesTakenOrBadUrls() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = url("/m.mp4", 1000);
        add(main, url, "Movie");
        add(main, url("/n.mp4", 1000), "Movie");
        // A different URL under a taken name gets "(1)" appended.
        assertEquals("Movie(1)", VideoCacheRepository.getVideoCache(server.url("/n.mp4").toString()).getTaskName());

        // Each refusal leaves the add screen open with its reason in a toast: the same URL again,
        // a URL whose HEAD gets 404, and a non-HTTP scheme.
        assertFalse(add(main, url, "Other").isFinishing());
        assertEquals("该下载任务已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(add(main, server.url("/none.mp4").toString(), null).isFinishing());
        assertEquals("下载链接无法访问: 404", ShadowToast.getTextOfLatestToast());
        assertFalse(add(main, "ftp://host/a.mp4", null).isFinishing());
        assertEquals("下载链接格式不正确", ShadowToast.getTextOfLatestToast());
        // Only the two accepted tasks are stored; -100 is the value state() reserves for a missing
        // record, so listing records not in it returns them all.
        assertEquals(2, VideoCacheRepository.getVideoCachesNotInStateSortedByCreate(-100).size());
    }
}
