package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.h.BasePlayerManager;
import com.shuyu.gsyvideoplayer.h.e;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.Locale;

/**
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a plain player view (surface, title bar
 * with a back button, play/pause, progress, fullscreen, tap to show controls, horizontal drag to
 * seek) that plays through the player manager chosen with PlayerFactory (h.e).
 */
public class StandardGSYVideoPlayer extends FrameLayout implements BasePlayerManager.Listener,
        TextureView.SurfaceTextureListener, AudioManager.OnAudioFocusChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected BasePlayerManager manager;
    protected final LinearLayout topContainer;
    protected final LinearLayout bottomContainer;
    protected final TextView backButton, titleView, startButton, fullscreenButton, tipView;
    private final TextView currentTimeView, totalTimeView;
    private final SeekBar progressBar;
    private final TextureView textureView;
    private Surface surface;
    private final AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean ifCurrentIsFullscreen, showFullAnimation = true, fullHideStatusBar = true;
    private boolean isTouchWiget = true, isTouchWigetFull = true, releaseWhenLossAudio = true, needShowWifiTip = true;
    private float seekRatio = 1;
    private int dismissControlTime = 2500;
    private int videoWidth, videoHeight;
    private long seekOnStart, pausePosition, downPosition, seekPosition;
    private float downX;
    private boolean seeking, trackingSeekBar;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) handler.postDelayed(this, 500);
        }
    };
    private final Runnable hideControls = () -> setControlsVisible(false);

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        textureView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
                if (videoWidth > 0 && videoHeight > 0 && GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_DEFAULT) {
                    if ((long) videoWidth * h > (long) w * videoHeight) h = (int) ((long) w * videoHeight / videoWidth);
                    else w = (int) ((long) h * videoWidth / videoHeight);
                }
                setMeasuredDimension(w, h);
            }
        };
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        topContainer = bar(Gravity.TOP);
        backButton = text(topContainer, "返回", 0);
        titleView = text(topContainer, "", 1);
        bottomContainer = bar(Gravity.BOTTOM);
        startButton = text(bottomContainer, "播放", 0);
        currentTimeView = text(bottomContainer, "00:00", 0);
        progressBar = new SeekBar(context);
        progressBar.setMax(1000);
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeView = text(bottomContainer, "00:00", 0);
        fullscreenButton = text(bottomContainer, "全屏", 0);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        backButton.setOnClickListener(v -> clearFullscreen());
        fullscreenButton.setOnClickListener(v -> {
            if (ifCurrentIsFullscreen) clearFullscreen();
            else startWindowFullscreen();
        });
        startButton.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
            else if (mCurrentState == CURRENT_STATE_PAUSE) onVideoResume(false);
            else if (mCurrentState != CURRENT_STATE_PREPAREING && mUrl != null) startPlayLogic();
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trackingSeekBar = true;
                handler.removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                trackingSeekBar = false;
                if (manager != null) manager.seekTo(seekBar.getProgress() * getDuration() / 1000);
                showControls();
            }
        });
    }

    private LinearLayout bar(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    protected TextView text(LinearLayout parent, String text, float weight) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setSingleLine(true);
        int p = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        parent.addView(tv, new LinearLayout.LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    public void setUp(String url, String title) {
        mUrl = url;
        titleView.setText(title);
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    /**
     * Asks first on a network url outside Wi-Fi when the tip is wanted, then prepares.
     */
    public void startPlayLogic() {
        if (needShowWifiTip && mUrl.startsWith("http") && !isWifiConnected()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("当前为非WiFi网络, 继续播放将消耗流量")
                    .setPositiveButton("继续播放", (dialog, which) -> prepareVideo())
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }
        prepareVideo();
    }

    protected boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    protected void prepareVideo() {
        if (manager != null) manager.release();
        manager = e.a();
        manager.setListener(this);
        if (surface != null) manager.setSurface(surface);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        setState(CURRENT_STATE_PREPAREING);
        manager.prepare(getContext(), mUrl);
    }

    protected void setState(int state) {
        mCurrentState = state;
        startButton.setText(state == CURRENT_STATE_PLAYING ? "暂停" : "播放");
        if (state == CURRENT_STATE_PREPAREING) showTip("加载中...");
        else if (state == CURRENT_STATE_ERROR) showTip("播放出错, 点击重试");
        else showTip(null);
    }

    /**
     * Shows text in the middle of the player; null hides it.
     */
    protected void showTip(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(tip == null ? GONE : VISIBLE);
    }

    @Override
    public void onPrepared() {
        if (manager == null) return;
        if (seekOnStart > 0) manager.seekTo(seekOnStart);
        seekOnStart = 0;
        manager.start();
        setState(CURRENT_STATE_PLAYING);
        handler.post(progressUpdater);
        showControls();
    }

    @Override
    public void onCompletion() {
        updateProgress();
        setState(CURRENT_STATE_AUTO_COMPLETE);
        setControlsVisible(true);
    }

    @Override
    public void onError(Exception ex) {
        setState(CURRENT_STATE_ERROR);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        textureView.requestLayout();
    }

    public int getCurrentVideoWidth() {
        return videoWidth;
    }

    public int getCurrentVideoHeight() {
        return videoHeight;
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING || manager == null) return;
        pausePosition = manager.getCurrentPosition();
        manager.pause();
        setState(CURRENT_STATE_PAUSE);
        setControlsVisible(true);
    }

    /**
     * Continues a paused video, from the position it paused at when seek is true.
     */
    public void onVideoResume(boolean seek) {
        if (mCurrentState != CURRENT_STATE_PAUSE || manager == null) return;
        if (seek) manager.seekTo(pausePosition);
        manager.start();
        setState(CURRENT_STATE_PLAYING);
        handler.post(progressUpdater);
        showControls();
    }

    public boolean isInPlayingState() {
        return mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_AUTO_COMPLETE
                && mCurrentState != CURRENT_STATE_ERROR;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public long getCurrentPositionWhenPlaying() {
        boolean started = mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE;
        return started && manager != null ? manager.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return manager != null ? manager.getDuration() : 0;
    }

    public void setSpeed(float speed) {
        if (manager != null) manager.setSpeed(speed);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (manager != null) manager.release();
        manager = null;
        audioManager.abandonAudioFocus(this);
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && releaseWhenLossAudio) release();
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) onVideoPause();
    }

    private void updateProgress() {
        long position = getCurrentPositionWhenPlaying(), duration = getDuration();
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
        if (!trackingSeekBar) progressBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
    }

    protected static String formatTime(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    protected void setControlsVisible(boolean visible) {
        topContainer.setVisibility(visible ? VISIBLE : GONE);
        bottomContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the bars, hidden again after the dismiss time while playing.
     */
    protected void showControls() {
        setControlsVisible(true);
        handler.removeCallbacks(hideControls);
        if (mCurrentState == CURRENT_STATE_PLAYING) handler.postDelayed(hideControls, dismissControlTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchSeek = manager != null && (ifCurrentIsFullscreen ? isTouchWigetFull : isTouchWiget);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downPosition = getCurrentPositionWhenPlaying();
                seeking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (touchSeek && getWidth() > 0 && (seeking || Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    seeking = true;
                    long duration = getDuration();
                    seekPosition = Math.max(0, Math.min(duration, downPosition + (long) (dx * duration / getWidth() / seekRatio)));
                    showTip(formatTime(seekPosition) + "/" + formatTime(duration));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (seeking) {
                    manager.seekTo(seekPosition);
                    setState(mCurrentState);
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    startPlayLogic();
                } else if (topContainer.getVisibility() == VISIBLE) {
                    setControlsVisible(false);
                } else {
                    showControls();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the player over the whole content of its activity.
     */
    public void startWindowFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || ifCurrentIsFullscreen) return;
        normalParent = (ViewGroup) getParent();
        if (normalParent != null) {
            normalIndex = normalParent.indexOfChild(this);
            normalLayoutParams = getLayoutParams();
            normalParent.removeView(this);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (fullHideStatusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (showFullAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
        ifCurrentIsFullscreen = true;
        fullscreenButton.setText("退出全屏");
    }

    /**
     * Puts a fullscreen player back where it was.
     */
    public void clearFullscreen() {
        if (!ifCurrentIsFullscreen) return;
        ((ViewGroup) getParent()).removeView(this);
        if (normalParent != null) normalParent.addView(this, normalIndex, normalLayoutParams);
        Activity activity = findActivity(getContext());
        if (activity != null) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ifCurrentIsFullscreen = false;
        fullscreenButton.setText("全屏");
    }

    protected static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (manager != null) manager.setSurface(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (manager != null) manager.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
    }

    public void setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        this.isTouchWigetFull = isTouchWigetFull;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }
}
