/*
 * Extends DiVideoPlayer with a "小窗" button in the top bar and hooks that a hosting screen calls
 * for the back key and for rotation. The button is visible only if the float-player setting is on
 * and overlay permission was held when the player was built. A click leaves fullscreen and posts
 * "ENTER_PIP". The host calls handleBackPressed and handleConfigurationChanged, which enter or
 * clear fullscreen.
 */
package info.quanovan.superdownload.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import info.quanovan.superdownload.ui.view.floatUtil.FloatWindowUtils;
import info.quanovan.superdownload.util.prefs.AppSettings;

import org.simple.eventbus.EventBus;

/**
 * 网页里的播放器: 横屏时全屏, 返回键先退出全屏; 打开了小窗播放时可转到小窗("ENTER_PIP")
 */
public class BrowserPlayer extends DiVideoPlayer {
    protected final TextView smallWindowButton;

    public BrowserPlayer(Context context) {
        super(context);
        smallWindowButton = text(topContainer, "小窗", 0);
        // Visibility is decided once in the constructor; changing the setting or the permission
        // later does not update it.
        smallWindowButton.setVisibility(AppSettings.isFloatPlayer() && FloatWindowUtils.hasPermission(context) ? VISIBLE : GONE);
        smallWindowButton.setOnClickListener(v -> {
            clearFullscreen();
            EventBus.getDefault().post("", "ENTER_PIP");
        });
    }

    public String getCurrentPlayUrl() {
        return mUrl;
    }

    /**
     * @return true when it left fullscreen
     */
    public boolean handleBackPressed() {
        // Returning false tells the host to handle the back key itself.
        if (!isIfCurrentIsFullscreen()) return false;
        clearFullscreen();
        return true;
    }

    /**
     * Landscape shows the player fullscreen, portrait puts it back (the app's screens have no action bar
     * to hide).
     */
    public void handleConfigurationChanged(Activity activity, Configuration newConfig, boolean hideActionBar, boolean hideStatusBar) {
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Fullscreen is started only when it is not already active, so a repeated landscape change
        // does not start it twice; any non-landscape orientation clears it.
        if (landscape && !isIfCurrentIsFullscreen()) {
            setFullHideStatusBar(hideStatusBar);
            startWindowFullscreen();
        } else if (!landscape) {
            clearFullscreen();
        }
    }
}
