/*
 * Builds and shows one overlay window through WindowManager, holding the caller's view in a
 * FrameLayout. Builder collects the view, size, position and move behaviour; build() dismisses any
 * earlier window and stores the new one in a static field. The new window appears only when show()
 * is called. With a drag moveType, the container intercepts moves past the touch slop and shifts
 * the window by the finger's raw movement. With moveType 3, the window animates to the nearer side
 * edge on release. show() and dismiss() register and unregister an app-status listener that hides
 * the window while the app is in the background.
 */
package info.quanovan.superdownload.ui.view.floatUtil;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 悬浮小窗, 同时只有一个. 尺寸和位置按屏幕宽(0)或高(1)的比例给出; moveType 2 可拖动, 3 拖动后贴边;
 * 不在桌面显示时应用退到后台即隐藏
 */
public class FloatWindow {
    /**
     * Set by Builder.build and cleared by destroy; get() returns null before any build or after
     * destroy.
     */
    private static FloatWindow instance;

    private final Builder builder;
    private final WindowManager windowManager;
    /**
     * One instance is changed by dragging and sliding, then passed back to updateViewLayout.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout container;
    private boolean shown;
    /** Hides the window while the app is in the background, unless it shows on the desktop. */
    private final Utils.OnAppStatusChangedListener appStatusListener = new Utils.OnAppStatusChangedListener() {
        @Override
        public void onForeground(Activity activity) {
            // Registered only when desktopShow is false, so with the default the window also stays
            // visible outside the app.
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBackground(Activity activity) {
            container.setVisibility(View.GONE);
        }
    };

    public static Builder with(Context context) {
        // The builder and the window hold the application context, not the caller's.
        return new Builder(context.getApplicationContext());
    }

    public static FloatWindow get() {
        return instance;
    }

    public static void destroy() {
        if (instance != null) instance.dismiss();
        instance = null;
    }

    private FloatWindow(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both types need overlay permission; TYPE_APPLICATION_OVERLAY is used from Android O and
        // TYPE_PHONE before it.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input and the keyboard keep going to the app below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // x and y are offsets from the screen's top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = builder.width;
        params.height = builder.height;
        params.x = builder.x;
        params.y = builder.y;
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        container = new FrameLayout(context) {
            float downX, downY, lastX, lastY;
            boolean dragging;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Below 2 the container never intercepts, so every touch reaches the child view
                // and the window cannot be dragged.
                if (builder.moveType < 2) return false;
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    dragging = false;
                } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Once the finger passes the slop, dragging stays true until the next DOWN.
                    // With a slop of 24, a 30 px move starts the drag.
                    dragging |= Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop;
                }
                // Tracked on every event, so the first move in onTouchEvent applies only the
                // movement since the intercepted event.
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                return dragging;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Raw screen coordinates are used because the window itself moves under the
                    // finger, which would skew view-relative ones.
                    params.x += (int) (ev.getRawX() - lastX);
                    params.y += (int) (ev.getRawY() - lastY);
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    windowManager.updateViewLayout(this, params);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    if (builder.moveType == 3) slideToEdge();
                }
                return true;
            }
        };
        // setView must be called before build; the view fills the container.
        container.addView(builder.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void slideToEdge() {
        int screenWidth = builder.context.getResources().getDisplayMetrics().widthPixels;
        // Compares the window's centre with half the screen. With screen 1080 and window 400, x
        // 300 (centre 500) goes to 0 and x 400 (centre 600) goes to 680.
        int target = params.x + container.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - container.getWidth();
        ValueAnimator animator = ValueAnimator.ofInt(params.x, target);
        animator.setDuration(builder.moveDuration);
        if (builder.interpolator != null) animator.setInterpolator(builder.interpolator);
        animator.addUpdateListener(animation -> {
            params.x = (int) animation.getAnimatedValue();
            // The shown check stops the animation from updating a view that dismiss has already
            // removed.
            if (shown) windowManager.updateViewLayout(container, params);
        });
        animator.start();
    }

    public void show() {
        // Calling show twice adds the view only once.
        if (shown) return;
        windowManager.addView(container, params);
        shown = true;
        if (!builder.desktopShow) AppUtils.registerAppStatusChangedListener(appStatusListener);
    }

    private void dismiss() {
        // Unregisters even if show never registered the listener.
        AppUtils.unregisterAppStatusChangedListener(appStatusListener);
        if (shown) windowManager.removeView(container);
        shown = false;
    }

    public static class Builder {
        private final Context context;
        private View view;
        /**
         * Size defaults to wrap_content, and position defaults to 0, 0, the top-left corner.
         */
        private int width = WindowManager.LayoutParams.WRAP_CONTENT, height = WindowManager.LayoutParams.WRAP_CONTENT, x, y;
        /**
         * The default allows dragging without snapping to an edge.
         */
        private int moveType = 2;
        private boolean desktopShow = true;
        private long moveDuration = 300;
        private TimeInterpolator interpolator;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * @param screenType 0 按屏幕宽, 1 按屏幕高
         */
        public Builder setWidth(int screenType, float ratio) {
            width = size(screenType, ratio);
            return this;
        }

        public Builder setHeight(int screenType, float ratio) {
            height = size(screenType, ratio);
            return this;
        }

        public Builder setX(int screenType, float ratio) {
            x = size(screenType, ratio);
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            y = size(screenType, ratio);
            return this;
        }

        private int size(int screenType, float ratio) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Truncates toward zero; for example, width 1080 and ratio 0.5 give 540. The metrics
            // are read at call time, so the current orientation counts.
            return (int) ((screenType == 0 ? dm.widthPixels : dm.heightPixels) * ratio);
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.moveDuration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Replaces the window shown before; FloatWindow.get() returns the new one.
         */
        public void build() {
            // The old window is removed first; the new one stays hidden until show() is called on
            // FloatWindow.get().
            destroy();
            instance = new FloatWindow(this);
        }
    }
}
