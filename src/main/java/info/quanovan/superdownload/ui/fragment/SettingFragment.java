/*
 * Shows and edits the app's settings screen. initViews copies each stored value from AppSettings
 * and AppConfig into the bound labels and checkboxes. onClick opens dialogs that are built once
 * and reused, and their callbacks write the choice back to AppSettings and refresh the matching
 * label. Some choices also act at once: the player core is swapped in PlayerFactory, the
 * add-button position is posted on EventBus, and the external video path is applied only after the
 * storage permission is granted. The image cache size is measured again each time the fragment is
 * shown.
 */
package info.quanovan.superdownload.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseFragment;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.api.ConfigApi;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.DownloadOptimizationActivity;
import info.quanovan.superdownload.ui.view.floatUtil.FloatWindowUtils;
import info.quanovan.superdownload.util.ClipboardUtils;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.DialogUtils;
import info.quanovan.superdownload.util.ExoPlayerManager;
import info.quanovan.superdownload.util.FileSizeUtils;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.dao.BrowseRepository;
import info.quanovan.superdownload.util.prefs.AppSettings;
import info.quanovan.superdownload.util.prefs.RecommendTagCache;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import org.simple.eventbus.EventBus;

public class SettingFragment extends BaseFragment {

    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.tv_cache)
    TextView tv_cache;
    @BindView(R.id.tv_video_core)
    TextView tv_video_core;
    @BindView(R.id.tv_video_direction)
    TextView tv_video_direction;
    @BindView(R.id.tv_video_download_path)
    TextView tv_video_download_path;
    @BindView(R.id.tv_image_download_path)
    TextView tv_image_download_path;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_count_add)
    TextView tv_count_add;
    @BindView(R.id.tv_count_remove)
    TextView tv_count_remove;
    @BindView(R.id.cb_small_player)
    CheckBox cb_small_player;

    @BindView(R.id.tv_press_long)
    TextView tv_press_long;
    @BindView(R.id.tv_home_position)
    TextView tv_home_position;

    @BindView(R.id.tv_add_position)
    TextView tv_add_position;

    @BindView(R.id.cb_wifi_warn)
    CheckBox cb_wifi_warn;

    @BindView(R.id.cb_ignore_ts_error)
    CheckBox cb_ignore_ts_error;

    /**
     * An index into this array is the stored video direction, so initViews and the direction
     * dialog both take labels by AppSettings.getVideoDirection().
     */
    String[] directionOptions = new String[]{"按视频尺寸自动切换", "默认横屏", "默认竖屏"};
    /**
     * In-memory copy of the max download count, kept between 1 and 3 by the add and remove
     * buttons; initViews replaces the default with the stored value.
     */
    int count = 3;

    /**
     * Each dialog is built on its first click and reused on later clicks; onDestroy dismisses all
     * of them.
     */
    MaterialDialog directionDialog;
    MaterialDialog copyPathDialog;
    MaterialDialog storagePathDialog;
    MaterialDialog permissionDialog;
    MaterialDialog coreDialog;
    MaterialDialog speedDialog;
    MaterialDialog homePageDialog;
    MaterialDialog addPositionDialog;

    /**
     * Written inside computeCacheSize and applied to the checkbox in refreshCacheSize's onNext, so
     * the checkbox state arrives together with the cache size.
     */
    boolean wifiWarn = true;
    /**
     * Holds the never flag from the last denial; the permission dialog's positive button reads it
     * at click time to choose between asking again and opening the settings page.
     */
    boolean permissionDenied = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        tv_version.setText("当前版本 v1.1.1");
        tv_video_download_path.setText(AppConfig.videoCachePath);
        tv_image_download_path.setText(AppConfig.imagesDir);
        // The stored direction must be 0, 1 or 2, because it indexes directionOptions directly.
        tv_video_direction.setText(directionOptions[AppSettings.getVideoDirection()]);
        updateVideoCoreText(AppSettings.getVideoCore());

        // This listener is attached before refreshCacheSize sets the checkbox, so that later
        // setChecked writes the value it just read back to AppSettings.
        cb_wifi_warn.setOnCheckedChangeListener((buttonView, isChecked) -> AppSettings.setNotWifiPrompt(isChecked));
        updateLongPressSpeedText(AppSettings.getPlayerLongPressSpeed());
        count = AppSettings.getMaxDownloadCount();
        tv_count.setText(count + "");

        updateHomePositionText(AppSettings.getHomePosition());
        updateAddPositionText(AppSettings.getAddButtonPosition());
        cb_small_player.setChecked(AppSettings.isFloatPlayer());
        // The listener is attached after setChecked, so restoring the saved state does not start
        // the overlay permission check.
        cb_small_player.setOnCheckedChangeListener((buttonView, isChecked) -> onSmallPlayerToggled(buttonView, isChecked));
        cb_ignore_ts_error.setChecked(AppSettings.isIgnoreTsError());
        // Also attached after restoring, so only user changes are written back.
        cb_ignore_ts_error.setOnCheckedChangeListener((buttonView, isChecked) -> AppSettings.setIgnoreTsError(isChecked));
    }

    @Override
    protected void initListeners() {
        refreshCacheSize();
    }

    /**
     * The glide cache path is emitted only to start the chain; computeCacheSize ignores it and
     * measures the Fresco disk cache instead.
     */
    private void refreshCacheSize() {
        Observable.just(AppConfig.glideCachePath)
                .map(s -> computeCacheSize(s))
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<String>() {

                    @Override
                    public void onNext(@NonNull String s) {
                        tv_cache.setText(s);
                        // Applies the non-WiFi prompt setting read during computeCacheSize; the
                        // checkbox listener then stores that same value again.
                        cb_wifi_warn.setChecked(wifiWarn);
                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    /**
     * Trims Fresco's main disk cache to its minimum before reading its size, so the label shows
     * the size after trimming, formatted by FileSizeUtils.
     */
    private String computeCacheSize(String s) throws Throwable {
        // 顺带读取非WiFi提醒设置
        wifiWarn = AppSettings.isNotWifiPrompt();
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();
        return FileSizeUtils.formatSize(com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getSize());
    }

    @OnClick({R.id.ll_check_update, R.id.ll_privacy, R.id.ll_repair, R.id.ll_cache,
              R.id.ll_direction, R.id.ll_download_path, R.id.ll_wifi_warn, R.id.ll_core,
              R.id.ll_add, R.id.ll_hand, R.id.ll_speed, R.id.ll_image_download_path,
              R.id.tv_count_add, R.id.tv_count_remove, R.id.ll_ignore_ts_error, R.id.ll_small_player,
              R.id.ll_download_optimization})
    void onClick(View view) {
        // One handler for every id in the annotation; ids not matched by a case do nothing.
        switch (view.getId()) {
            case R.id.ll_check_update:
                // Fetches the remote config. doOnNext first stores the recommended tags and seeds
                // the default tags, and only then does onNext compare the update version.
                new ConfigApi()
                        .getConfig()
                        .doOnNext(config -> {
                            RecommendTagCache.setRecommendTags(config.getRecommendBrowseTags());
                            // 如果tag列表为空，则刷新一次默认数据
                            if (CollectionUtils.isEmpty(BrowseRepository.getAllTags())) {
                                for (BrowseTag defaultBrowseTag : config.getDefaultBrowseTags()) {
                                    // Each seeded default tag gets a random background colour
                                    // before it is inserted.
                                    defaultBrowseTag.setBackgroundColor(com.blankj.utilcode.util.ColorUtils.getRandomColor(false));
                                    BrowseRepository.insertTagIfAbsent(defaultBrowseTag);
                                }
                            }
                        })
                        .compose(bindLifecycle())
                        .subscribe(new BaseObserver<info.quanovan.superdownload.bean.AppConfig>() {

                            @Override
                            public void onNext(@NonNull info.quanovan.superdownload.bean.AppConfig config) {
                                // 11 为当前版本号
                                if (config.getUpdateInfo() != null && config.getUpdateInfo().getVersionCode() > 11) {
                                    // A newer version code posts the update info on EventBus under
                                    // the UPDATE_APP tag instead of showing a toast; a null update
                                    // info counts as up to date.
                                    EventBus.getDefault().post(config.getUpdateInfo(), "UPDATE_APP");
                                } else {
                                    ToastUtils.showSuccess("已是最新版本");
                                }
                            }

                            @Override
                            public void onFinally() {

                            }
                        });
                break;
            case R.id.ll_privacy: {
                Intent toPrivacy = new Intent(getActivity(), BrowseActivity.class);
                toPrivacy.putExtra("openUrl", "http://app.example/privacy/video_download.html");
                startActivity(toPrivacy);
                // Zero enter and exit animations, so the browser page opens without a transition.
                getActivity().overridePendingTransition(0, 0);
                break;
            }
            case R.id.ll_repair:
                // Any exception while building or starting the mail chooser is caught and shown as
                // a prompt to install a mail client.
                try {
                    Uri uri = Uri.parse("mailto:feedback@app.example");
                    String[] email = {"feedback@app.example"};
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
                    intent.putExtra(Intent.EXTRA_SUBJECT, "视频下载APP问题反馈 v1.1.1"); // 主题
                    intent.putExtra(Intent.EXTRA_TEXT, "请在这里详细描述您遇到的问题，帮助我更快速的解决它");
                    startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showError("请先安装邮件客户端");
                }
                break;
            case R.id.ll_cache:
                clearCache();
                break;
            case R.id.ll_hand:
                // The builder's initial index 0 is only a placeholder; the stored home position is
                // preselected through setSelectedIndex before every show.
                if (homePageDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title("选择应用首页面");
                    builder.items("传输页", "浏览页");
                    builder.itemsCallbackSingleChoice(0, this::onHomePageSelected);
                    homePageDialog = builder.build();
                }
                homePageDialog.setSelectedIndex(AppSettings.getHomePosition());
                homePageDialog.show();
                break;
            case R.id.ll_add:
                // As with the home dialog, the stored button position replaces the builder's
                // initial 0 before every show.
                if (addPositionDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title("选择添加按钮位置");
                    builder.items("屏幕底部左侧", "屏幕底部中间", "屏幕底部右侧", "不显示");
                    builder.itemsCallbackSingleChoice(0, this::onAddPositionSelected);
                    addPositionDialog = builder.build();
                }
                addPositionDialog.setSelectedIndex(AppSettings.getAddButtonPosition());
                addPositionDialog.show();
                break;
            case R.id.ll_direction:
                // Unlike the other dialogs, the stored direction goes to itemsCallbackSingleChoice only when building, and
                // to setSelectedIndex only on later shows.
                if (directionDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.items(directionOptions);
                    builder.itemsCallbackSingleChoice(AppSettings.getVideoDirection(), new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                            // The selected index is stored directly, and the label takes the item
                            // text, which matches directionOptions.
                            AppSettings.setVideoDirection(which);
                            tv_video_direction.setText(text);
                            return false;
                        }
                    });
                    directionDialog = builder.build();
                } else {
                    directionDialog.setSelectedIndex(AppSettings.getVideoDirection());
                }

                directionDialog.show();
                break;
            case R.id.ll_download_path:
                if (storagePathDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title("选择存储路径");
                    // Index 0 is internal and 1 external; these are the values setVideoSavePath
                    // stores and setSelectedIndex receives below.
                    builder.items("内部存储,下载更稳定(" + AppConfig.videoDir + ")", "外部存储, 必须打开存储权限(" + AppConfig.downloadDir + ")");
                    // The builder's 0 is replaced on every show by the stored save path through
                    // setSelectedIndex.
                    builder.itemsCallbackSingleChoice(0, this::onStorageDirSelected);
                    storagePathDialog = builder.build();
                }
                // Re-reads the stored path each time, so a grant that switched the path to
                // external also moves the selection to 1.
                storagePathDialog.setSelectedIndex(AppSettings.getVideoSavePath());
                storagePathDialog.show();
                break;
            case R.id.ll_core:
                if (coreDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title("选择播放器内核");
                    builder.items("系统自带内核(mp4加载更好,无法播放本地m3u8视频)", "Exo播放器内核");
                    // The builder's initial 1 is replaced on every show by the stored core.
                    builder.itemsCallbackSingleChoice(1, this::onCoreSelected);
                    coreDialog = builder.build();
                }
                coreDialog.setSelectedIndex(AppSettings.getVideoCore());
                coreDialog.show();
                break;
            case R.id.ll_image_download_path:
                if (copyPathDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title("提示");
                    // The content text is fixed when the dialog is first built, while the copy
                    // button reads AppConfig.imagesDir again when clicked.
                    builder.content("当前图片存储路径为:" + AppConfig.imagesDir);
                    builder.positiveText("复制路径");
                    builder.onPositive((dialog, which) -> {
                        String dir = AppConfig.imagesDir;
                        ClipboardUtils.copyText(dir);
                        ToastUtils.showSuccess("已复制:" + dir);
                    });
                    copyPathDialog = builder.build();
                }

                copyPathDialog.show();
                break;
            case R.id.ll_speed:
                if (speedDialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    // The order of these items must match the which-to-speed switch below and the
                    // index mapping in getSpeedIndex.
                    builder.items("0.5X", "1.0X(关闭长按倍速)", "1.5X", "2.0X", "2.5X", "3.0X"
                    );
                    builder.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            float speed;
                            switch (which) {
                                case 0:
                                    speed = 0.5f;
                                    break;
                                case 1:
                                    speed = 1f;
                                    break;
                                case 2:
                                    speed = 1.5f;
                                    break;
                                case 3:
                                    speed = 2f;
                                    break;
                                case 4:
                                    speed = 2.5f;
                                    break;
                                // Index 5, and any index above the listed ones, maps to 3.0X.
                                default:
                                    speed = 3f;
                                    break;
                            }
                            AppSettings.setPlayerLongPressSpeed(speed);
                            updateLongPressSpeedText(speed);
                            return false;
                        }
                    });
                    speedDialog = builder.build();
                }
                // Maps the stored speed back to a list position, e.g. 2.0f gives index 3.
                speedDialog.setSelectedIndex(getSpeedIndex());
                speedDialog.show();
                break;
            case R.id.ll_wifi_warn:
                // Clicking the row toggles the checkbox through performClick, which fires its
                // change listener and stores the new value.
                cb_wifi_warn.performClick();
                break;
            case R.id.ll_download_optimization:
                startActivity(new Intent(getActivity(), DownloadOptimizationActivity.class));
                break;
            case R.id.tv_count_add:
                // The count is capped at 3; at the cap the method returns without storing
                // anything. Example: count 2 becomes 3 and is saved, and a further press leaves it
                // at 3.
                if (count == 3) {
                    return;
                }
                count++;
                AppSettings.setMaxDownloadCount(count);
                tv_count.setText(count + "");
                break;
            case R.id.tv_count_remove:
                // The floor is 1, so removing from 1 does nothing.
                if (count == 1) {
                    return;
                }
                count--;
                AppSettings.setMaxDownloadCount(count);
                tv_count.setText(count + "");
                break;
            case R.id.ll_ignore_ts_error:
                cb_ignore_ts_error.performClick();
                break;
            case R.id.ll_small_player:
                cb_small_player.performClick();
                break;
        }
    }

    /**
     * Uses exact float comparison against the listed speeds; any other stored value, e.g. 1.25f,
     * falls through to index 5, the 3.0X item.
     */
    private int getSpeedIndex() {
        float playerLongPressSpeed = AppSettings.getPlayerLongPressSpeed();
        if (playerLongPressSpeed == 0.5f) return 0;
        else if (playerLongPressSpeed == 1.0f) return 1;
        else if (playerLongPressSpeed == 1.5f) return 2;
        else if (playerLongPressSpeed == 2.0f) return 3;
        else if (playerLongPressSpeed == 2.5f) return 4;
        else return 5;
    }

    /**
     * Clears Fresco's caches through the image pipeline and then shows the fixed label 0.0KB
     * instead of measuring the cache again.
     */
    private void clearCache() {
        Observable.just(AppConfig.glideCachePath)
                  .map(s -> {
                      com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getImagePipeline().clearCaches();
                      return "0.0KB";
                  })
                  .compose(bindLifecycle())
                  .subscribe(new BaseObserver<String>() {
                      @Override
                      public void onNext(@NonNull String s) {
                          tv_cache.setText(s);
                      }

                      @Override
                      public void onFinally() {

                      }
                  });
    }

    /**
     * Asks for the storage permission group. A grant switches the video path to external storage,
     * and a denial shows a prompt that can retry or open the settings page.
     */
    private void requestStoragePermission() {
        XXPermissions request = XXPermissions.with(this);
        request.permission(Permission.Group.STORAGE);
        request.request(new OnPermissionCallback() {
             @Override
             public void onDenied(List<String> permissions, boolean never) {
                 // never is true when the system will no longer show the request dialog, so
                 // retrying from the prompt would not help.
                 permissionDenied = never;
                 // Built once, so the positive action reads the permissionDenied field when
                 // clicked rather than a value captured at build time.
                 if (permissionDialog == null) {
                     MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                     builder.title("提示");
                     builder.content("保存到外部存储路径必须使用存储权限，请打开!");
                     builder.positiveText("确定");
                     builder.onPositive((dialog, which) -> {
                         // 授权失败
                         if (!permissionDenied) {
                             // 直接弹出再次授权的对话框
                             requestStoragePermission();
                         } else {
                             // 跳转到应用权限设置
                             XXPermissions.startPermissionActivity(SettingFragment.this, Permission.Group.STORAGE);
                         }
                     });
                     builder.negativeText("取消");
                     builder.onNegative((dialog, which) -> {
                         dialog.dismiss();
                     });
                     builder.canceledOnTouchOutside(false);
                     permissionDialog = builder.build();
                 }
                 // Avoids showing the prompt a second time when a new denial arrives while it is
                 // already open.
                 if (!permissionDialog.isShowing()) {
                     permissionDialog.show();
                 }
             }

             @Override
             public void onGranted(List<String> permissions, boolean all) {
                 // Applies the external download directory and stores index 1, the same steps as
                 // the settings-page return in onActivityResult.
                 AppConfig.videoCachePath = AppConfig.downloadDir;
                 tv_video_download_path.setText(AppConfig.videoCachePath);
                 AppSettings.setVideoSavePath(1);
                 if (storagePathDialog != null) {
                     storagePathDialog.setSelectedIndex(1);
                 }
             }
         });
    }

    private void updateLongPressSpeedText(float speed) {
        // A speed of 1.0 means long-press speed-up is off, matching the second item in the speed
        // dialog.
        if (speed == 1.0f) {
            tv_press_long.setText("已关闭长按倍速播放");
        } else {
            // The float is concatenated as-is, so 2.0f shows as 2.0X and 0.5f as 0.5X.
            tv_press_long.setText(speed + "X 倍速播放");
        }
    }

    private void updateAddPositionText(int position) {
        switch (position) {
            case 0:
                tv_add_position.setText("屏幕底部左侧");
                break;
            case 1:
                tv_add_position.setText("屏幕底部中间");
                break;
            case 2:
                tv_add_position.setText("屏幕底部右侧");
                break;
            case 3:
                tv_add_position.setText("不显示");
                break;
            // Any unknown stored position is labelled as the right side.
            default:
                tv_add_position.setText("屏幕底部右侧");
                break;
        }
    }

    private void updateHomePositionText(int position) {
        // Any non-zero value is labelled as the browse page.
        if (position == 0) {
            tv_home_position.setText("传输页");
        } else {
            tv_home_position.setText("浏览页");
        }
    }

    private void updateVideoCoreText(int core) {
        // Any non-zero core value is labelled as the Exo core.
        if (core == 0) {
            tv_video_core.setText("系统自带内核");
        } else {
            tv_video_core.setText("Exo播放器内核");
        }
    }

    /**
     * Turning the option on without the overlay permission leaves the stored setting unchanged and
     * opens the system overlay settings with request code 101; onActivityResult then decides.
     * Turning it off stores false at once.
     */
    private void onSmallPlayerToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!FloatWindowUtils.hasPermission(getContext())) {
                ToastUtils.showTip("请打开悬请打开悬浮窗权限浮窗权限!");
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                   Uri.parse("package:info.quanovan.superdownload")),
                        101);
            } else {
                AppSettings.setFloatPlayer(true);
            }
        } else {
            AppSettings.setFloatPlayer(false);
        }
    }

    /**
     * Internal storage is applied and stored at once and returns true. The external choice returns
     * false and only starts the permission request; the path and the dialog selection change
     * later, after the grant.
     */
    private boolean onStorageDirSelected(MaterialDialog dialog, View v, int which, CharSequence text) {
        if (which == 0) {
            AppConfig.videoCachePath = AppConfig.videoDir;
            tv_video_download_path.setText(AppConfig.videoCachePath);
            AppSettings.setVideoSavePath(which);
            return true;
        } else {
            requestStoragePermission();
        }
        return false;
    }

    /**
     * Swaps the global player manager at once. An index other than 0 or 1 leaves the manager
     * unchanged but is still stored and labelled.
     */
    private boolean onCoreSelected(MaterialDialog dialog, View v, int which, CharSequence text) {
        switch (which) {
            case 0:
                PlayerFactory.setPlayManager(SystemPlayerManager.class);
                break;
            case 1:
                PlayerFactory.setPlayManager(ExoPlayerManager.class);
                break;
        }
        AppSettings.setVideoCore(which);
        updateVideoCoreText(which);
        return false;
    }

    private boolean onHomePageSelected(MaterialDialog dialog, View v, int which, CharSequence text) {
        // The value is stored now, but the toast tells the user it takes effect only after a
        // restart.
        AppSettings.setHomePosition(which);
        updateHomePositionText(which);
        ToastUtils.showTip("已修改, 应用重启后生效!");
        return false;
    }

    private boolean onAddPositionSelected(MaterialDialog dialog, View v, int which, CharSequence text) {
        AppSettings.setAddButtonPosition(which);
        updateAddPositionText(which);
        // Posts the new index under SWITCH_ADD_BUTTON_POSITION so subscribers can move the button
        // without a restart.
        EventBus.getDefault().post(which, "SWITCH_ADD_BUTTON_POSITION");
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 从权限设置页返回
            case 1025:
                // Checks the storage group again and, if it is now granted, applies the same
                // external-path switch as onGranted; the null check guards against the label view
                // being gone.
                if (XXPermissions.isGranted(getActivity(), Permission.Group.STORAGE)) {
                    AppConfig.videoCachePath = AppConfig.downloadDir;
                    AppSettings.setVideoSavePath(1);
                    if (tv_video_download_path != null) {
                        tv_video_download_path.setText(AppConfig.videoCachePath);
                    }
                    if (storagePathDialog != null) {
                        storagePathDialog.setSelectedIndex(1);
                    }
                }
                break;
            case 101:
                // Matches the 101 request from onSmallPlayerToggled. If the permission is still
                // missing, unchecking the box fires its listener with false, which stores false.
                if (!FloatWindowUtils.hasPermission(getContext())) {
                    cb_small_player.setChecked(false);
                    ToastUtils.showError("悬浮窗权限未打开!");
                } else {
                    AppSettings.setFloatPlayer(true);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses all eight dialog fields, including any that were never built and are still
        // null.
        DialogUtils.dismissAll(directionDialog, copyPathDialog, storagePathDialog, permissionDialog, coreDialog, speedDialog, homePageDialog, addPositionDialog);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Measures the cache again each time the fragment becomes visible, so the label does not
        // stay at a stale size.
        if (!hidden) {
            refreshCacheSize();
        }
    }
}
