/*
 * Robolectric tests that tap each row on the main activity's settings tab and check three things:
 * the row's text, the stored AppSettings value, and where the app uses it. Those uses are the
 * player factory, the add button's layout, the clipboard and the activities started. setUp stores
 * a known download count and long-press speed before the activity is built, and tearDown writes
 * fixed values back to AppSettings, AppConfig and the player factory, since their state outlives a
 * test. The click, dialog and pick helpers idle the main looper after each tap, so dialogs and
 * callbacks are in place before any assertion. The last test checks UpnpHelper against contexts
 * set on the UpnpServiceHolder singleton, then ValueUtils' duration parsing.
 */
package info.quanovan.superdownload.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.AppConstants;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.DownloadOptimizationActivity;
import info.quanovan.superdownload.ui.activity.MainActivity;
import info.quanovan.superdownload.util.ExoPlayerManager;
import info.quanovan.superdownload.util.androidupnp.service.manager.UpnpServiceHolder;
import info.quanovan.superdownload.util.prefs.AppSettings;
import info.quanovan.superdownload.util.upnp.entity.DeviceContext;
import info.quanovan.superdownload.util.upnp.entity.UpnpContext;
import info.quanovan.superdownload.util.upnp.util.UpnpHelper;
import info.quanovan.superdownload.util.upnp.util.ValueUtils;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static info.quanovan.superdownload.ui.activity.ShellTest.tab;
import static info.quanovan.superdownload.ui.activity.ShellTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Every settings row, and where its value is read; then the UPnP helpers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    MainActivity main;

    @Before
    public void setUp() {
        // Set before the activity is built, so the rows start from count 2 and speed 3f.
        AppSettings.setMaxDownloadCount(2);
        AppSettings.setPlayerLongPressSpeed(3f);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 2);
    }

    @After
    public void tearDown() {
        AppSettings.setHomePosition(0);
        AppSettings.setAddButtonPosition(2);
        AppSettings.setVideoCore(1);
        AppSettings.setVideoDirection(0);
        AppSettings.setVideoSavePath(0);
        AppSettings.setNotWifiPrompt(true);
        AppSettings.setFloatPlayer(false);
        AppSettings.setIgnoreTsError(false);
        AppSettings.setPlayerLongPressSpeed(3f);
        // The download path row changes this field, so it is reset here as well.
        AppConfig.videoCachePath = AppConfig.videoDir;
        PlayerFactory.setPlayManager(ExoPlayerManager.class);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog dialog() {
        // Idling first makes sure the dialog opened by the last tap is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the row's choice dialog and taps the option. */
    void pick(int row, int option) throws Exception {
        click(row);
        // MaterialDialog returns the support library RecyclerView type, not the androidx one.
        android.support.v7.widget.RecyclerView options = dialog().getRecyclerView();
        // Waits until the option's row is laid out, since it may not exist yet right after the
        // dialog shows.
        waitFor(() -> options.findViewHolderForAdapterPosition(option) != null);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rowsStoreTheirValuesWhereTheAppReadsThem() throws Exception {
        // Option 0 stores core 0 and swaps the player factory's manager at once, with no restart.
        pick(R.id.ll_core, 0);
        assertEquals(0, AppSettings.getVideoCore());
        assertEquals("系统自带内核", text(R.id.tv_video_core));
        assertTrue(PlayerFactory.getPlayManager() instanceof SystemPlayerManager);
        pick(R.id.ll_core, 1);
        assertTrue(PlayerFactory.getPlayManager() instanceof ExoPlayerManager);

        pick(R.id.ll_direction, 2);
        assertEquals(2, AppSettings.getVideoDirection());
        assertEquals("默认竖屏", text(R.id.tv_video_direction));
        pick(R.id.ll_speed, 2);
        // Option index 2 corresponds to 1.5X.
        assertEquals(1.5f, AppSettings.getPlayerLongPressSpeed(), 0);
        assertEquals("1.5X 倍速播放", text(R.id.tv_press_long));
        click(R.id.ll_wifi_warn);
        assertFalse(AppSettings.isNotWifiPrompt());
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.ll_small_player);
        assertTrue(AppSettings.isFloatPlayer());
        click(R.id.ll_ignore_ts_error);
        // The activity is rebuilt to show that the checkbox is read from the stored setting, not
        // from leftover view state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 2);
        assertTrue(((CheckBox) main.findViewById(R.id.cb_ignore_ts_error)).isChecked());

        pick(R.id.ll_hand, 1);
        assertEquals(1, AppSettings.getHomePosition());
        // This row only stores the value and warns that it takes effect after a restart.
        assertEquals("已修改, 应用重启后生效!", ShadowToast.getTextOfLatestToast());
        // The view is fetched once, so the checks below prove the same button is hidden, shown and
        // moved.
        View add = main.findViewById(R.id.fab_comment);
        pick(R.id.ll_add, 3);
        assertEquals(3, AppSettings.getAddButtonPosition());
        assertEquals(View.GONE, add.getVisibility());
        pick(R.id.ll_add, 0);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((CoordinatorLayout.LayoutParams) add.getLayoutParams()).gravity);

        click(R.id.ll_image_download_path);
        // The positive button copies the images folder path to the clipboard.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppConfig.imagesDir, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.ll_cache);
        waitFor(() -> text(R.id.tv_cache).equals("0.0KB"));

        click(R.id.ll_download_optimization);
        assertEquals(DownloadOptimizationActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.ll_privacy);
        Intent privacy = next();
        assertEquals(BrowseActivity.class.getName(), privacy.getComponent().getClassName());
        assertNotNull(privacy.getStringExtra("openUrl"));
        click(R.id.ll_repair);
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
    }

    @Test
    public void countStaysWithinOneToThreeAndSpeedDialogMarksTheStoredSpeed() throws Exception {
        // Starting from 2 (set in setUp), two taps stop at 3.
        click(R.id.tv_count_add);
        click(R.id.tv_count_add);
        assertEquals("3", text(R.id.tv_count));
        assertEquals(3, AppSettings.getMaxDownloadCount());
        for (int i = 0; i < 3; i++) {
            // Three taps from 3 stop at 1, and AppConstants is updated to match the stored value.
            click(R.id.tv_count_remove);
        }
        assertEquals("1", text(R.id.tv_count));
        assertEquals(1, AppSettings.getMaxDownloadCount());
        assertEquals(1, AppConstants.maxDownloadCount);

        click(R.id.ll_speed);
        // A stored speed of 3f marks option 5; after storing 2.5f, option 4 is marked.
        assertEquals(5, dialog().getSelectedIndex());
        dialog().dismiss();
        AppSettings.setPlayerLongPressSpeed(2.5f);
        click(R.id.ll_speed);
        assertEquals(4, dialog().getSelectedIndex());
        // Option 1 turns long-press speed off.
        pick(R.id.ll_speed, 1);
        assertEquals("已关闭长按倍速播放", text(R.id.tv_press_long));
    }

    @Test
    public void smallWindowAndExternalPathWaitForTheirPermissions() throws Exception {
        click(R.id.ll_small_player);
        // Overlay permission is not granted, so the tap starts a request instead of saving the
        // setting.
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(AppSettings.isFloatPlayer());
        // The result goes through the ActivityResultRegistry under the request's own code, as the
        // system would deliver it.
        main.getActivityResultRegistry().dispatchResult(overlay.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) main.findViewById(R.id.cb_small_player)).isChecked());
        assertEquals("悬浮窗权限未打开!", ShadowToast.getTextOfLatestToast());
        // Without storage permission, choosing option 1 leaves the save path at 0.
        pick(R.id.ll_download_path, 1);
        assertEquals(0, AppSettings.getVideoSavePath());
        assertEquals(AppConfig.videoDir, AppConfig.videoCachePath);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(R.id.ll_download_path, 1);
        assertEquals(1, AppSettings.getVideoSavePath());
        assertEquals(AppConfig.downloadDir, AppConfig.videoCachePath);
        assertEquals(AppConfig.downloadDir, text(R.id.tv_video_download_path));
    }

    @Test
    public void upnpHelpersAnswerForTheChosenDeviceAndParseDurations() {
        // With no device or UPnP context held, both helpers return null.
        assertNull(UpnpHelper.getService(new ServiceType()));
        assertNull(UpnpHelper.getControlPoint());
        ServiceType avTransport = new ServiceType();
        Service service = new Service() {
        };
        ControlPoint controlPoint = new ControlPoint() {
        };
        UpnpServiceHolder.getInstance().setDeviceContext(new DeviceContext(new Device() {
            @Override
            public Service findService(ServiceType serviceType) {
                // The match is by identity, so only the avTransport instance finds the service and
                // any new ServiceType gets null.
                return serviceType == avTransport ? service : null;
            }
        }));
        UpnpServiceHolder.getInstance().setUpnpContext(new UpnpContext(controlPoint));
        try {
            assertSame(service, UpnpHelper.getService(avTransport));
            assertNull(UpnpHelper.getService(new ServiceType()));
            assertSame(controlPoint, UpnpHelper.getControlPoint());
        } finally {
            // Clearing in finally keeps the holder singleton empty for other tests even if an
            // assertion fails.
            UpnpServiceHolder.getInstance().setDeviceContext(null);
            UpnpServiceHolder.getInstance().setUpnpContext(null);
        }
        // 01:02:03 is 3600000 + 120000 + 3000 = 3723000 ms; a two-field value and null both give
        // 0.
        assertEquals(3723000, ValueUtils.parseDurationMillis("01:02:03"));
        assertEquals(0, ValueUtils.parseDurationMillis("02:03"));
        assertEquals(0, ValueUtils.parseDurationMillis(null));
    }
}
