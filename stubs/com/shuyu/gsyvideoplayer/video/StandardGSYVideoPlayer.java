/*
 * setUp stores the url and title. startPlayLogic, after an optional dialog on a network other than
 * Wi-Fi, releases any earlier manager, takes a new one from PlayerFactory and prepares it. The
 * manager's callbacks then set mCurrentState, which picks the play button's label and the tip
 * shown in the middle. The TextureView's surface goes to the current manager, and under the
 * default show type the view is sized to the video's aspect ratio. Fullscreen moves this view into
 * the activity's content and back again.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

/**
 * Plain stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (a player view, not rebuilt): a video surface
 * with a title bar (back, title) and a bottom bar (play/pause, fullscreen) that a tap shows or hides, playing
 * through the player manager chosen with PlayerFactory.
 */
public class StandardGSYVideoPlayer extends FrameLayout implements BasePlayerManager.Listener,
        TextureView.SurfaceTextureListener {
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
    private final LinearLayout bottomContainer;
    private final TextView backButton, titleView, startButton, fullscreenButton, tipView;
    private final TextureView textureView;
    private Surface surface;
    private boolean ifCurrentIsFullscreen, fullHideStatusBar = true, needShowWifiTip = true;
    private int videoWidth, videoHeight;
    private long seekOnStart;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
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
        startButton = text(bottomContainer, "播放", 1);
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
    }

    private LinearLayout bar(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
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

    private boolean isWifiConnected() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void prepareVideo() {
        if (manager != null) manager.release();
        manager = PlayerFactory.getPlayManager();
        manager.setListener(this);
        setState(CURRENT_STATE_PREPAREING);
        manager.prepare(getContext(), mUrl);
        if (surface != null) manager.setSurface(surface);
    }

    private void setState(int state) {
        mCurrentState = state;
        startButton.setText(state == CURRENT_STATE_PLAYING ? "暂停" : "播放");
        showTip(state == CURRENT_STATE_PREPAREING ? "加载中..." : state == CURRENT_STATE_ERROR ? "播放出错" : null);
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
        if (seekOnStart > 0) manager.seekTo(seekOnStart);
        seekOnStart = 0;
        manager.start();
        setState(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion() {
        setState(CURRENT_STATE_AUTO_COMPLETE);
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

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        manager.pause();
        setState(CURRENT_STATE_PAUSE);
    }

    /**
     * Continues a paused video where it paused.
     */
    public void onVideoResume(boolean seek) {
        // This stub ignores the seek argument and simply continues playback. In GSYVideoPlayer, a
        // true seek first jumps to the position saved at the pause.
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        manager.start();
        setState(CURRENT_STATE_PLAYING);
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
        return started ? manager.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return manager != null ? manager.getDuration() : 0;
    }

    public void setSpeed(float speed) {
        if (manager != null) manager.setSpeed(speed);
    }

    public void release() {
        if (manager != null) manager.release();
        manager = null;
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int visibility = topContainer.getVisibility() == VISIBLE ? GONE : VISIBLE;
            topContainer.setVisibility(visibility);
            bottomContainer.setVisibility(visibility);
        }
        return true;
    }

    /**
     * Moves the player over the whole content of its activity.
     */
    public void startWindowFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || ifCurrentIsFullscreen) return;
        // This stub moves this same view into android.R.id.content. GSYVideoPlayer instead builds
        // a second player and adds that one to the window's decor view.
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (fullHideStatusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ifCurrentIsFullscreen = true;
        fullscreenButton.setText("退出全屏");
    }

    /**
     * Puts a fullscreen player back where it was.
     */
    public void clearFullscreen() {
        if (!ifCurrentIsFullscreen) return;
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalLayoutParams);
        findActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ifCurrentIsFullscreen = false;
        fullscreenButton.setText("全屏");
    }

    private static Activity findActivity(Context context) {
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

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    // Touch seeking, audio focus, control auto-hide and the fullscreen animation are not part of this
    // plain stand-in: their options are taken and have no effect.

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setSeekRatio(float seekRatio) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
    }

    public void setDismissControlTime(int dismissControlTime) {
    }
}
