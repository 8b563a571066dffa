/*
 * Extends BrowserPlayer for use in the floating window: the constructor hides two inherited
 * buttons, and detaching from the window runs the base class's detach handling first and then
 * releasePlayer.
 */
package info.quanovan.superdownload.ui.view.floatUtil;

import android.content.Context;

import info.quanovan.superdownload.ui.view.BrowserPlayer;

/**
 * 小窗(FloatWindow)里的播放器, 没有小窗和全屏按钮; 小窗关闭时释放
 */
public class FloatingPlayer extends BrowserPlayer {

    public FloatingPlayer(Context context) {
        super(context);
        smallWindowButton.setVisibility(GONE);
        getFullscreenButton().setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }
}
