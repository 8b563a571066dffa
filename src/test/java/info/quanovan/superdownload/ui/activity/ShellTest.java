/*
 * Covers app start and the main shell against a MockWebServer that answers the config API: the
 * splash storing config and routing to privacy or main, PrivacyActivity, MainActivity's tabs and
 * recreation, the update dialog, download requests from outside and the list's choice mode. setUp
 * points AppConfig.apiBaseUrl at the server, clears EventBus subscribers and withdraws privacy
 * agreement, and tearDown undoes the static changes. Tests enqueue responses built by config(),
 * served in order, then poll with waitFor, which BrowserTestBase also uses.
 */
package info.quanovan.superdownload.ui.activity;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.AppConfig.UpdateInfo;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.ui.adapter.BaseSelectAdapter;
import info.quanovan.superdownload.util.dao.BrowseRepository;
import info.quanovan.superdownload.util.dao.VideoCacheRepository;
import info.quanovan.superdownload.util.prefs.AppSettings;
import info.quanovan.superdownload.util.prefs.PermissionSettings;
import info.quanovan.superdownload.util.prefs.RecommendTagCache;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, privacy, main shell, update prompt, outside request, choice mode. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Read at class load, before any setUp changes it, so tearDown can put back the base URL the
     * app started with.
     */
    static final String BASE_URL = AppConfig.apiBaseUrl;
    final MockWebServer server = new MockWebServer();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // screens of earlier tests are never destroyed: their event registrations outlive the reset
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((java.util.Map<?, ?>) subscribers.get(EventBus.getDefault())).clear();
        server.start();
        // API calls now go to this test's server root and get whatever server.enqueue queued.
        AppConfig.apiBaseUrl = server.url("/").toString();
        // Every test starts unagreed, so a splash goes to PrivacyActivity unless the test agrees
        // first.
        PermissionSettings.setAgreePrivacy(false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppConfig.apiBaseUrl = BASE_URL;
        AppSettings.setHomePosition(0);
        // The update is posted sticky; removing it keeps a later test's MainActivity from showing
        // this test's update dialog.
        EventBus.getDefault().removeStickyEvent(UpdateInfo.class, "UPDATE_APP");
    }

    /** The server's config: two default tags, one recommended group and an update. */
    public static MockResponse config(int versionCode, int force) {
        // versionCode 12 brings up the update dialog in these tests and 11 the already-latest
        // toast; force 1 makes the dialog non-cancelable with an exit button.
        return new MockResponse().setBody("{\"defaultBrowseTags\":[{\"name\":\"百度\",\"url\":\"https://m.baidu.com/\"},"
                + "{\"name\":\"历史记录\",\"url\":\"local://history\"}],\"recommendBrowseTags\":[{\"name\":\"视频\","
                + "\"list\":[{\"name\":\"优酷\",\"url\":\"https://m.youku.com/\"}]}],\"updateInfo\":{\"version_code\":"
                + versionCode + ",\"version_name\":\"1.2.0\",\"update_description\":\"修复\",\"downloadUrl\":"
                + "\"https://dl.example/app.apk\",\"webAddress\":\"https://web.example/app\",\"force\":" + force + "}}");
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks before each 50 ms sleep and idles after it, up to 200 passes or about 10 seconds;
        // an already true condition returns without idling.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    Intent next() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the recorded queue, so each call returns the
        // next start.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    String splash() throws InterruptedException {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        String next = next().getComponent().getClassName();
        // the finished splash goes away as on a device, which stops its polling; polls that queued
        // up while this looper waited are dropped
        splash.pause().stop().destroy();
        // Clears starts left from the splash so a later next() sees only new ones.
        shadowOf(app).clearNextStartedActivities();
        return next;
    }

    public static void tab(MainActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        // Idles so the tab's fragment transaction has run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(MainActivity main) {
        return main.topBar.getTitleView().getText().toString();
    }

    @Test
    public void startStoresConfigSeedsTagsOnceAndMovesOnWithServerDown() throws Exception {
        // Privacy is not agreed yet, so the splash stores the config and routes to
        // PrivacyActivity.
        server.enqueue(config(12, 0));
        assertEquals(PrivacyActivity.class.getName(), splash());
        List<BrowseTag> tags = BrowseRepository.getAllTags();
        assertEquals(2, tags.size());
        assertNotNull(tags.get(0).getBackgroundColor());
        assertEquals("优酷", RecommendTagCache.getRecommendTags().get(0).getList().get(0).getName());
        // the update was posted sticky: the home screen opened later shows it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sticky update reaches MainActivity when it registers, and idling lets the dialog
        // show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("有更新 v1.2.0", main.updateDialog.getTitleView().getText().toString());
        main.updateDialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(main.updateDialog.isShowing());

        // Tags are seeded only once: after one is deleted, the next start leaves one tag and, now
        // agreed, goes straight to MainActivity.
        BrowseRepository.deleteTag(tags.get(0));
        PermissionSettings.setAgreePrivacy(true);
        server.enqueue(config(11, 0));
        assertEquals(MainActivity.class.getName(), splash());
        assertEquals(1, BrowseRepository.getAllTags().size());
        // With the server down the splash still moves on to MainActivity.
        server.shutdown();
        assertEquals(MainActivity.class.getName(), splash());
    }

    @Test
    public void privacyAgreeOpensMainAndDisagreeCloses() throws Exception {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.btn_disagree).performClick();
        assertTrue(privacy.isFinishing());
        assertFalse(PermissionSettings.isAgreePrivacy());
        privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(PermissionSettings.isAgreePrivacy());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void mainOpensHomeTabShowsStorageAndKeepsTabOnRecreate() throws Exception {
        // 1000 bytes here plus 24 in downloadDir make 1024, shown as "1.00KB" in the subtitle
        // awaited below.
        Files.write(new File(app.getExternalFilesDir("Video"), "a.mp4").toPath(), new byte[1000]);
        // downloadDir is fixed for the whole run, so earlier tests' downloads are cleared first
        com.blankj.utilcode.util.FileUtils.createOrExistsDir(AppConfig.downloadDir);
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(AppConfig.downloadDir);
        Files.write(new File(AppConfig.downloadDir, "b.mp4").toPath(), new byte[24]);
        // Stored home position 1 opens the browse tab; the transport fragment is not created until
        // its tab is chosen.
        AppSettings.setHomePosition(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("浏览", title(main));
        assertTrue(main.browseFragment.isVisible());
        assertNull(main.transportFragment);

        tab(main, 0);
        waitFor(() -> main.topBar.getSubTitleView().getText().toString().startsWith("已下载1.00KB，剩余空间"));
        assertEquals("VideoDownloader", title(main));
        assertTrue(main.transportFragment.isVisible());
        assertFalse(main.browseFragment.isVisible());

        tab(main, 2);
        // Recreation restores the settings tab, and the three tab fragments in content_frame are
        // restored, not added a second time.
        MainActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置", title(again));
        assertTrue(again.settingFragment.isVisible());
        assertFalse(again.browseFragment.isVisible() || again.transportFragment.isVisible());
        assertEquals(3, again.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content_frame).count());
    }

    @Test
    public void updatePromptOpensDownloadCopiesAddressAndForcedStays() throws Exception {
        // The two checks get these in order: version 11, giving the latest-version toast, then 12
        // forced.
        server.enqueue(config(11, 0));
        server.enqueue(config(12, 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 2);
        main.findViewById(R.id.ll_check_update).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.ll_check_update).performClick();
        waitFor(() -> main.updateDialog != null);
        MaterialDialog dialog = main.updateDialog;
        assertEquals("退出应用", dialog.getActionButton(DialogAction.NEUTRAL).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Positive starts an activity with the download URL in the "openUrl" extra, and the forced
        // dialog stays open.
        assertEquals("https://dl.example/app.apk", next().getStringExtra("openUrl"));
        assertTrue(dialog.isShowing());
        // Negative copies the web address to the clipboard and confirms with a toast.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://web.example/app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("地址已复制, 请到浏览器中打开", ShadowToast.getTextOfLatestToast());
    }

    MainActivity outside(String url) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromOutside", true).putExtra("url", url);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void outsideRequestChecksUrlAndQueuesOnFirstTransportTab() throws Exception {
        // An empty URL and a non-HTTP scheme are each refused with a toast, and
        // AppConfig.videoCacheInfo stays null.
        outside("");
        assertEquals("下载链接错误", ShadowToast.getTextOfLatestToast());
        outside("ftp://h.example/a.mp4");
        assertEquals("下载链接格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.videoCacheInfo);

        // Despite home position 1, the outside request opens the transport tab's first page and
        // stores the task in state -1, named after the last path segment without its query.
        AppSettings.setHomePosition(1);
        MainActivity main = outside("https://h.example/v/movie.mp4?x=1");
        assertEquals(0, ((ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(main.transportFragment.isVisible());
        assertNull(AppConfig.videoCacheInfo);
        VideoCacheInfo task = VideoCacheRepository.getVideoCache("https://h.example/v/movie.mp4?x=1");
        assertEquals("movie.mp4", task.getTaskName());
        assertEquals(-1, task.getTaskState());
    }

    @Test
    public void choiceModeSelectsStartsAndDeletesThenBackLeavesIt() throws Exception {
        for (String name : new String[]{"a", "b"}) {
            VideoCacheInfo task = new VideoCacheInfo();
            task.setUrl("https://h.example/" + name + ".mp4");
            task.setTaskName(name);
            task.setTaskState(7);
            VideoCacheRepository.insertVideoCache(task);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView pages = (RecyclerView) ((ViewPager2) main.findViewById(R.id.viewPager)).getChildAt(0);
        // The pager's first page and then its rows are awaited, as neither is bound right after
        // setup.
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        RecyclerView list = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        BaseSelectAdapter<?, ?> adapter = (BaseSelectAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);

        // Long press starts choice mode: the title shows selected over total and the back button
        // appears.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", title(main));
        assertEquals(View.VISIBLE, main.backButton.getVisibility());
        // the top bar's white icons take the theme's tint, or they vanish on the white bar
        assertNotNull(main.backButton.getImageTintList());
        // Back leaves choice mode, restoring the title and clearing the selection.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VideoDownloader", title(main));
        assertEquals(View.GONE, main.deleteButton.getVisibility());
        assertTrue(adapter.getSelectedItems().isEmpty());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.selectAllButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", title(main));
        assertEquals(2, adapter.getSelectedItems().size());
        main.moreButton.performClick();
        // The start action on the selection moves task a to state -1.
        main.popupMenu.getMenu().performIdentifierAction(R.id.action_start, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, VideoCacheRepository.getVideoCache("https://h.example/a.mp4").getTaskState());

        // Confirming the delete empties the list, removes the records and leaves choice mode.
        main.deleteButton.performClick();
        main.deleteDialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> adapter.getItemCount() == 0);
        assertNull(VideoCacheRepository.getVideoCache("https://h.example/b.mp4"));
        assertEquals("VideoDownloader", title(main));
        // Back outside choice mode sends the app home, seen as a started intent with the HOME
        // category.
        main.onBackPressed();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
    }
}
