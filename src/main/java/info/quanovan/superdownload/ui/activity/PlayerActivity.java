/*
 * Plays a video, either a stored file or its url, and lets the user switch to another finished
 * download. initViews reads the "item" and "onlinePlay" extras, sets the orientation from
 * AppSettings and builds the DiVideoPlayer. initData starts playback and loads the list of
 * finished downloads in the background. play() is the single entry point for switching videos: it
 * replaces item and onlinePlay, which getPlayUrl, the error handler and the floating window all
 * read afterwards. Back first closes the open list; otherwise it can hand playback on to a
 * floating window before the activity finishes. Resume, pause and destroy are passed on to the
 * player.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.ui.adapter.VideoSelectAdapter;
import info.quanovan.superdownload.ui.view.DiVideoPlayer;
import info.quanovan.superdownload.ui.view.floatUtil.FloatWindow;
import info.quanovan.superdownload.ui.view.floatUtil.FloatWindowUtils;
import info.quanovan.superdownload.ui.view.floatUtil.FloatingPlayer;
import info.quanovan.superdownload.util.PlayerErrorHandler;
import info.quanovan.superdownload.util.dao.VideoCacheRepository;
import info.quanovan.superdownload.util.prefs.AppSettings;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 播放已下载的视频("item"), onlinePlay 时播放其地址; 可切换到其他已下载完成的视频
 */
public class PlayerActivity extends BaseActivity {

    DiVideoPlayer player;
    RecyclerView rv_video_list;
    View tv_select;
    VideoSelectAdapter adapter = new VideoSelectAdapter(null);

    /**
     * The video now playing and how; replaced by play() and read by getPlayUrl.
     */
    private VideoCacheInfo item;
    private boolean onlinePlay;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_player;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Closes any floating player left by an earlier back press before this one starts.
        FloatWindow.destroy();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        item = (VideoCacheInfo) getIntent().getSerializableExtra("item");
        onlinePlay = getIntent().getBooleanExtra("onlinePlay", false);

        // 0 按视频尺寸自动切换, 1 默认横屏, 2 默认竖屏
        int direction = AppSettings.getVideoDirection();
        // Setting 0 leaves the orientation alone here; onVideoSize below picks it once the size is
        // known.
        if (direction == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (direction == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        player = new DiVideoPlayer(this);
        ((FrameLayout) findViewById(R.id.fl_player)).addView(player);
        player.getFullscreenButton().setVisibility(View.GONE);
        player.getBackButton().setOnClickListener(v -> onBackPressed());
        player.setLongPressSpeed(AppSettings.getPlayerLongPressSpeed());
        player.setEventListener(new DiVideoPlayer.EventListener() {
            @Override
            public void onVideoSize(int width, int height) {
                // The setting is read again on each size report. A 1920×1080 video turns
                // landscape, while a square or taller one stays portrait.
                if (AppSettings.getVideoDirection() == 0) {
                    setRequestedOrientation(width > height
                            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        rv_video_list = findViewById(R.id.rv_video_list);
        rv_video_list.setLayoutManager(new LinearLayoutManager(this));
        rv_video_list.setAdapter(adapter);
        tv_select = findViewById(R.id.tv_select);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intent's "item" must be present, since play() reads from it right away.
        play(item, onlinePlay);
        // Uses the same state-5 query that CompleteFragment lists, run off the main call through
        // fromCallable.
        Observable.fromCallable(() -> VideoCacheRepository.getVideoCachesByState(5))
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<VideoCacheInfo>>() {
                    @Override
                    public void onNext(@NonNull List<VideoCacheInfo> list) {
                        adapter.setList(list);
                        // The select button is hidden when there is nothing to switch to.
                        tv_select.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    protected void initListeners() {
        adapter.setOnItemClickListener((a, view, position) -> {
            rv_video_list.setVisibility(View.GONE);
            // A video picked from the list always plays from its stored file, whatever mode the
            // screen was opened in.
            play(adapter.getItem(position), false);
        });
        tv_select.setOnClickListener(v -> rv_video_list.setVisibility(
                rv_video_list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    private void play(VideoCacheInfo info, boolean online) {
        item = info;
        onlinePlay = online;
        // The adapter is redrawn so the highlighted row follows the new video.
        adapter.setSelectedInfo(info);
        adapter.notifyDataSetChanged();
        // The Wi-Fi prompt is only possible for online play, and only when the setting is on.
        player.setNeedShowWifiTip(online && AppSettings.isNotWifiPrompt());
        player.play(getPlayUrl(), info.getWebSource(), info.getTaskName(), bindLifecycle());
    }

    /**
     * The stored file as a file:// url, or the video's own url for online play.
     */
    private String getPlayUrl() {
        return onlinePlay ? item.getUrl() : Uri.fromFile(new File(item.getSavePath())).toString();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "PLAY_ERROR")
    public void playError(ExoPlaybackException e) {
        // Whether the failing source is local is taken from the current url: Uri.fromFile always
        // gives a "file" scheme, and online urls here start with http or https.
        PlayerErrorHandler.handle(e, getPlayUrl().startsWith("file"));
    }

    @Override
    public void onBackPressed() {
        // When the list is open, back only closes it.
        if (rv_video_list.getVisibility() == View.VISIBLE) {
            rv_video_list.setVisibility(View.GONE);
            return;
        }
        // 小窗播放: 离开时在小窗里接着播放
        if (AppSettings.isFloatPlayer() && player.getCurrentState() == DiVideoPlayer.CURRENT_STATE_PLAYING
                && FloatWindowUtils.hasPermission(this)) {
            // Runs before super.onBackPressed, so the floating window is already showing when this
            // activity finishes.
            showSmallWindow();
        }
        super.onBackPressed();
    }

    private void showSmallWindow() {
        // released first, so the small window resumes from the position just recorded
        player.releasePlayer();
        // Built on the application context so it can outlive this activity.
        FloatingPlayer floatingPlayer = new FloatingPlayer(getApplicationContext());
        floatingPlayer.setNeedShowWifiTip(false);
        floatingPlayer.setIsTouchWiget(false);
        floatingPlayer.getBackButton().setOnClickListener(v -> FloatWindow.destroy());
        // Given its own schedulers instead of bindLifecycle(), so its loading is not tied to this
        // activity, which ends right after.
        floatingPlayer.play(getPlayUrl(), item.getWebSource(), item.getTaskName(),
                upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
        FloatWindow.with(this)
                .setView(floatingPlayer)
                .setWidth(0, 0.7f)
                .setHeight(0, 0.39374998f)
                .setX(0, 0.3f)
                .setY(1, 0.6f)
                .setMoveType(3)
                .setDesktopShow(false)
                .setMoveStyle(500L, new BounceInterpolator())
                .build();
        // The floating window is torn down again by its back button or by the next
        // PlayerActivity's initViews.
        FloatWindow.get().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onVideoResume(false);
    }

    @Override
    protected void onPause() {
        // The player is paused before super.onPause.
        player.onVideoPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releasing again after showSmallWindow already did so is part of the normal back path
        // here.
        player.releasePlayer();
        super.onDestroy();
    }
}
