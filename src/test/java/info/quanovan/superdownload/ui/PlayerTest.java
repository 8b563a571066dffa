/*
 * Robolectric tests of the player, the play-history screen and the player's settings. wav writes a
 * silent 60-second file, and finished registers such a file as a completed download. start builds
 * an activity and keeps its controller so tearDown can pause, stop and destroy every one, and next
 * reads the next started intent and checks its target class. waitFor moves the main looper clock
 * 50 ms per poll, which lets playback advance and lets idle wait in looper time. Player views are
 * found as the first child of fl_player, and history rows by their text.
 */
package info.quanovan.superdownload.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.VideoInfo;
import info.quanovan.superdownload.ui.activity.AddActivity;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.MainActivity;
import info.quanovan.superdownload.ui.activity.PlayerActivity;
import info.quanovan.superdownload.ui.adapter.PlayHistoryAdapter;
import info.quanovan.superdownload.ui.view.DiVideoPlayer;
import info.quanovan.superdownload.ui.view.floatUtil.FloatWindow;
import info.quanovan.superdownload.util.dao.PlayHistoryRepository;
import info.quanovan.superdownload.util.dao.VideoCacheRepository;
import info.quanovan.superdownload.util.prefs.AppSettings;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tv.danmaku.ijk.media.exo2.ExoSourceManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a video and the play history, then the player's rules. The media is a mu-law WAV: no decoder
 * takes it here, so ExoPlayer plays it on the looper clock alone and positions can be watched.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through start, in order. Tests use the index, and tearDown closes
     * each one.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    /** The settings' defaults (SPUtils keeps them across tests) and no browser media source. */
    @Before
    @After
    public void defaults() {
        ExoSourceManager.setExoMediaSourceInterceptListener(null);
        AppSettings.setVideoDirection(0);
        AppSettings.setPlayerLongPressSpeed(3f);
        AppSettings.setNotWifiPrompt(true);
        AppSettings.setFloatPlayer(false);
        AppSettings.setVideoCore(1);
    }

    @After
    public void tearDown() {
        // The floating window is destroyed before the activities, so no player outlives the test.
        FloatWindow.destroy();
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** 60 s of mono 8 kHz mu-law WAV. */
    File wav(String name) throws Exception {
        // 8000 samples per second × 60 s × 1 byte = 480000 bytes of data.
        int data = 8000 * 60;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are: RIFF size (36 + data, the file length minus 8), fmt chunk size
        // 16, format 7 (mu-law), 1 channel, 8000 Hz, byte rate 8000, block align 1, 8 bits per
        // sample, then the data length. The samples stay zero from allocate.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(data);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    VideoCacheInfo finished(String name, long time) throws Exception {
        VideoCacheInfo info = new VideoCacheInfo();
        info.setUrl("http://v.example/" + name);
        info.setTaskName(name);
        info.setTaskState(5);
        // Update time orders the completed list, larger first. The test below sees first (2)
        // listed before second (1).
        info.setUpdateTime(time);
        info.setWebSource("http://page.example/" + name);
        info.setSavePath(wav(name + ".wav").getPath());
        VideoCacheRepository.insertVideoCache(info);
        return info;
    }

    void waitFor(BooleanSupplier done) throws Exception {
        // Up to 300 polls, so at most 15 s of looper time. Each poll also sleeps 20 ms of real
        // time for work running on other threads.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    void idle(int ms) throws Exception {
        // Measured on the looper's uptime clock, which waitFor advances. idle(2000) takes about 40
        // polls.
        long end = SystemClock.uptimeMillis() + ms;
        waitFor(() -> SystemClock.uptimeMillis() >= end);
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    Intent next(Class<?> type) {
        // Consumes the recorded intent and fails if it targets any other class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The player as the app opens it for an item (PlayHistoryFragment's intent). */
    ActivityController<PlayerActivity> play(String url, boolean online) {
        VideoCacheInfo item = new VideoCacheInfo();
        item.setUrl(url);
        item.setSavePath(Uri.parse(url).getPath());
        return start(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("item", item).putExtra("onlinePlay", online));
    }

    static DiVideoPlayer player(Activity activity) {
        return (DiVideoPlayer) ((ViewGroup) activity.findViewById(R.id.fl_player)).getChildAt(0);
    }

    static RecyclerView page(MainActivity main, int index) throws Exception {
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("f" + index).getView().findViewById(R.id.recyclerView);
    }

    /** The first view under root showing text, or null. */
    static View find(View root, String text) {
        // isShown requires the view and all its ancestors to be visible, so hidden copies of the
        // text are skipped.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void clickText(View root, String text) {
        ShadowLooper.idleMainLooper();
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String fileUrl(VideoCacheInfo info) {
        return Uri.fromFile(new File(info.getSavePath())).toString();
    }

    @Test
    public void completedDownloadPlaysSwitchesAndRecordsPosition() throws Exception {
        VideoCacheInfo first = finished("first", 2), second = finished("second", 1);
        MainActivity main = start(MainActivity.class, null).get();
        PlayHistoryAdapter history = (PlayHistoryAdapter) page(main, 2).getAdapter();
        // Page 2 is play history and page 1 is completed downloads. Both are fetched before any
        // playback, so the history adapter is the live one.
        RecyclerView completed = page(main, 1);
        waitFor(() -> completed.getChildCount() == 2);
        completed.getChildAt(0).performClick();
        PlayerActivity activity = start(PlayerActivity.class, next(PlayerActivity.class)).get();
        DiVideoPlayer player = player(activity);
        waitFor(() -> player.getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        // Two seconds of looper time pass, so the position read next is greater than zero.
        idle(2000);
        long position = player.getCurrentPositionWhenPlaying();

        activity.findViewById(R.id.tv_select).performClick();
        RecyclerView others = activity.findViewById(R.id.rv_video_list);
        waitFor(() -> others.getChildCount() == 2);
        // Switching to the second download has to save the first one's position before it plays
        // the other file.
        others.getChildAt(1).performClick();
        VideoInfo saved = PlayHistoryRepository.getPlayHistoryByUrl(fileUrl(first));
        assertTrue(position > 0 && saved.getDuration() >= position);
        // The total is the length of the file in ms: 60 s = 60000.
        assertEquals(60000, saved.getTotal());
        assertEquals("http://page.example/first", saved.getWebSource());

        waitFor(() -> player.getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        idle(1000);
        // Index 1 is the player's controller (index 0 is the main screen). Pausing saves second's
        // position and puts it at the top of the history.
        started.get(1).pause();
        assertTrue(PlayHistoryRepository.getPlayHistoryByUrl(fileUrl(second)).getDuration() > 0);
        assertEquals(fileUrl(second), PlayHistoryRepository.getPlayHistory().get(0).getUrl());
        waitFor(() -> history.getData().size() == 2 && history.getData().get(0).getUrl().equals(fileUrl(second)));
    }

    @Test
    public void playHistoryListsNewestFirstAndActsOnRows() throws Exception {
        // The last arguments 1, 3 and 2 list the rows as new, mid, old. The "new" row's 30000 of
        // 60000 shows as 50%.
        PlayHistoryRepository.savePlayHistory(new VideoInfo("file:///sdcard/old.mp4", "old", null, 0, 0, 1));
        PlayHistoryRepository.savePlayHistory(new VideoInfo("http://v.example/new", "new", "http://page.example/new", 30000, 60000, 3));
        PlayHistoryRepository.savePlayHistory(new VideoInfo("http://v.example/mid", "mid", "http://page.example/mid", 0, 0, 2));
        MainActivity main = start(MainActivity.class, null).get();
        RecyclerView list = page(main, 2);
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertNotNull(find(list.getChildAt(i), new String[]{"new", "mid", "old"}[i]));
        }
        assertNotNull(find(list.getChildAt(0), "已观看 50%"));

        list.getChildAt(0).performClick();
        Intent play = next(PlayerActivity.class);
        assertEquals("http://v.example/new", ((VideoCacheInfo) play.getSerializableExtra("item")).getUrl());
        assertTrue(play.getBooleanExtra("onlinePlay", false));

        list.getChildAt(0).findViewById(R.id.ib_more).performClick();
        clickText(dialogView(), "下载");
        Intent add = next(AddActivity.class);
        assertEquals("http://v.example/new", add.getStringExtra("url"));
        assertEquals("new", add.getStringExtra("title"));
        assertEquals("http://page.example/new", add.getStringExtra("webSource"));
        list.getChildAt(0).findViewById(R.id.ib_more).performClick();
        clickText(dialogView(), "打开来源网页");
        assertEquals("http://page.example/new", next(BrowseActivity.class).getStringExtra("openUrl"));
        // Row 2 is "old", whose URL is a local file. Downloading it is refused with a toast and no
        // screen is started.
        list.getChildAt(2).findViewById(R.id.ib_more).performClick();
        clickText(dialogView(), "下载");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("当前为本地视频地址", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.ib_more).performClick();
        clickText(dialogView(), "删除");
        assertNull(PlayHistoryRepository.getPlayHistoryByUrl("http://v.example/mid"));
        waitFor(() -> list.getChildCount() == 2);

        // Long clicks select both remaining rows. The delete action then asks for confirmation,
        // and the positive button clears them.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).performLongClick();
        }
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.action_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> PlayHistoryRepository.getPlayHistory().isEmpty() && find(list, "随便看看") != null);
        clickText(list, "随便看看");
        assertEquals("https://bilibili.com", next(BrowseActivity.class).getStringExtra("openUrl"));
    }

    @Test
    public void resumesWhereHistoryStoppedAndRestartsAWatchedVideo() throws Exception {
        String url = Uri.fromFile(wav("r.wav")).toString();
        // Position 20000 of 60000 is saved, so playback resumes at or after 20000.
        PlayHistoryRepository.savePlayHistory(new VideoInfo(url, "r", null, 20000, 60000, 1));
        DiVideoPlayer player = player(play(url, true).get());
        waitFor(() -> player.getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(player.getCurrentPositionWhenPlaying() >= 20000);

        // A saved position equal to the total counts as watched, so playback starts again from the
        // beginning.
        PlayHistoryRepository.savePlayHistory(new VideoInfo(url, "r", null, 60000, 60000, 1));
        DiVideoPlayer again = player(play(url, true).get());
        waitFor(() -> again.getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(again.getCurrentPositionWhenPlaying() < 20000);
    }

    @Test
    public void honoursDirectionAndLongPressSpeedSettingsOnBothCores() throws Exception {
        String url = Uri.fromFile(wav("s.wav")).toString();
        // Direction 1 gives sensor landscape and direction 2 gives portrait, as set when the
        // player opens.
        AppSettings.setVideoDirection(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, play(url, false).get().getRequestedOrientation());
        AppSettings.setVideoDirection(2);
        AppSettings.setPlayerLongPressSpeed(2f);
        PlayerActivity activity = play(url, false).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        longPressSpeedsUp(player(activity));

        // The system core, as the main screen applies the setting, on the host's MediaPlayer.
        AppSettings.setVideoCore(0);
        start(MainActivity.class, null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        longPressSpeedsUp(player(play(url, false).get()));
    }

    void longPressSpeedsUp(DiVideoPlayer player) throws Exception {
        waitFor(() -> player.getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        // The up event reuses the down time, so both events form one gesture.
        long down = SystemClock.uptimeMillis();
        int x = player.getWidth() / 2, y = player.getHeight() / 2;
        player.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for one second of looper time counts as a long press and shows the speed label.
        // The 2f speed reads "2.0X".
        idle(1000);
        assertNotNull(find(player, "2.0X 倍速播放中"));
        player.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Releasing restores normal speed and removes the label.
        assertNull(find(player, "2.0X 倍速播放中"));
    }

    @Test
    public void errorsAreReportedAndOnlinePlayAsksOffWifi() throws Exception {
        play(Uri.fromFile(new File(app.getFilesDir(), "missing.mp4")).toString(), false);
        waitFor(() -> "视频文件不存在或已损坏".equals(ShadowToast.getTextOfLatestToast()));

        MockWebServer server = new MockWebServer();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setResponseCode(404));
        String url = server.url("/gone.mp4").toString();
        try {
            play(url, true);
            // With the not-wifi prompt on, as defaults() sets it, online play first asks in a
            // dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            clickText(dialogView(), "继续播放");
            waitFor(() -> "视频地址已失效(404)".equals(ShadowToast.getTextOfLatestToast()));

            // Clears recorded dialogs, so a null latest dialog below means none was shown.
            ShadowDialog.reset();
            AppSettings.setNotWifiPrompt(false);
            DiVideoPlayer player = player(play(url, true).get());
            // Leaving the normal state shows that playback began without asking first.
            waitFor(() -> player.getCurrentState() != DiVideoPlayer.CURRENT_STATE_NORMAL);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void smallWindowPlayerContinuesAfterLeaving() throws Exception {
        String url = Uri.fromFile(wav("w.wav")).toString();
        // Overlay permission is granted, so only the float-player setting decides whether a window
        // appears.
        ShadowSettings.setCanDrawOverlays(true);
        PlayerActivity plain = play(url, false).get();
        waitFor(() -> player(plain).getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        plain.onBackPressed();
        assertNull(FloatWindow.get());

        AppSettings.setFloatPlayer(true);
        PlayerActivity activity = play(url, false).get();
        waitFor(() -> player(activity).getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        idle(2000);
        // With the setting on, back finishes the activity and moves playback into a window added
        // through the WindowManager.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        long saved = PlayHistoryRepository.getPlayHistoryByUrl(url).getDuration();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The window added last holds the floating player as its first child.
        DiVideoPlayer floating = (DiVideoPlayer) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        waitFor(() -> floating.getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING);
        // The floating player continues from the position saved on leaving, so it is at or past
        // that value.
        assertTrue(saved > 0 && floating.getCurrentPositionWhenPlaying() >= saved);
    }
}
