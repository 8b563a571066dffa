/*
 * Hosts three tabs (transfers, browsing and settings) and switches among them by hiding every
 * existing fragment in one transaction and then adding or showing the chosen one. The top bar
 * doubles as a selection toolbar. ENTER_CHOICE_MODE events reveal the delete, select-all, more and
 * back buttons. exitChoiceMode restores the title and subtitle, and can post QUIT_CHOICE_MODE so
 * fragments also leave selection. On resume, and when the first tab is picked, loadSubtitle
 * reapplies stored settings and shows used and free space. Below Android 10 it asks for storage
 * access, and an external launch carrying a URL becomes a pending task in AppConfig.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jeffmony.videocache.model.VideoCacheInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.AppConstants;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.SelectionCount;
import info.quanovan.superdownload.bean.AppConfig.UpdateInfo;
import info.quanovan.superdownload.service.DownloadService;
import info.quanovan.superdownload.ui.fragment.BrowseFragment;
import info.quanovan.superdownload.ui.fragment.SettingFragment;
import info.quanovan.superdownload.ui.fragment.TransportFragment;
import info.quanovan.superdownload.util.ClipboardUtils;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.DialogUtils;
import info.quanovan.superdownload.util.ExoPlayerManager;
import info.quanovan.superdownload.util.FileSizeUtils;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.AppInitializer;
import info.quanovan.superdownload.util.prefs.AppSettings;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.List;

import lib.core.app.ResumeManager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Each tab fragment is created lazily by showFragment, or recovered in onAttachFragment after
     * recreation. That way each tab keeps a single instance, which is hidden rather than removed.
     */
    TransportFragment transportFragment = null;
    BrowseFragment browseFragment = null;
    SettingFragment settingFragment = null;
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar bottomNavigationBar;
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    /**
     * Index of the selected bottom tab (0, 1 or 2, as handled in showFragment). It is seeded from
     * AppSettings in initViews and saved in onSaveInstanceState.
     */
    private int currentPosition = 0;
    /**
     * Last storage summary, cached so the bar can restore it after choice mode ends or tab 0 is
     * reopened. It stays null until the first loadSubtitle emits.
     */
    private String subtitle;


    /**
     * Permissions reported by the latest request callback. They are handed to the system
     * permission screen when the user has refused for good.
     */
    List<String> pendingPermissions = new ArrayList<>();
    /**
     * Set when every requested permission is granted. In that case no dialog is shown.
     */
    boolean allPermissionsGranted;

    /**
     * Null checks cover tabs that were never opened. Only the fragment shown later in the same
     * transaction ends up visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (transportFragment != null) {
            transaction.hide(transportFragment);
        }

        if (browseFragment!=null){
            transaction.hide(browseFragment);
        }
        if (settingFragment!=null){
            transaction.hide(settingFragment);
        }
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public boolean isEventSticky() {
        // Sticky delivery lets an UPDATE_APP event posted before registration still reach
        // update(), which then removes it.
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();

        // An external launch is handled once, because the flag is cleared on the intent below.
        // This branch never calls showFragment; it only switches tabs.
        if (intent.getBooleanExtra("fromOutside", false)) {
            // 从外部调用本应用进行下载
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            if (CollectionUtils.isEmpty(url)) {
               ToastUtils.showError("下载链接错误");
                return;
            }

            // Only http and https links pass. Otherwise an error toast shows and the method
            // returns with no task stored.
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
               ToastUtils.showError("下载链接格式不正确");
                return;
            }

            String fileName;
            if (CollectionUtils.isEmpty(title)) {
                String uri = url.split("\\?")[0];
                String[] split = uri.split("/");

                fileName = split[split.length - 1];
            } else {
                // Slashes become _ and vertical bars become !, so a/b|c gives a_b!c.
                fileName = title.replace("/", "_")
                        .replace("|", "!");
            }


            // The task is only stored in the static AppConfig.videoCacheInfo, with state -1 and
            // the current time. Nothing in this method starts a download.
            VideoCacheInfo videoCacheInfo = new VideoCacheInfo();
            videoCacheInfo.setUrl(url);
            videoCacheInfo.setTaskName(fileName);
            videoCacheInfo.setCreateTime(System.currentTimeMillis());
            videoCacheInfo.setTaskState(-1);
            AppConfig.videoCacheInfo = videoCacheInfo;
            intent.putExtra("fromOutside", false);
            // Moves to the first bottom tab and the first inner tab of the transfer fragment when
            // these already exist.
            if (bottomNavigationBar != null) {
                bottomNavigationBar.selectTab(0);
            }
            if (transportFragment != null) {
                transportFragment.selectTab(0);
            }
        } else {
            showFragment(currentPosition);
        }


    }

    @Override
    protected void initListeners() {

    }

    QMUIAlphaImageButton moreButton;
    QMUIAlphaImageButton deleteButton;
    QMUIAlphaImageButton selectAllButton;
    QMUIAlphaImageButton backButton;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The four bar buttons are created once and hidden below. enterChoiceMode shows them
        // together and exitChoiceMode hides them, reading the delete button's visibility as the
        // choice-mode flag.
        topBar.setTitleGravity(Gravity.LEFT);
        moreButton = topBar.addRightImageButton(R.drawable.ic_more_vert_white_24dp, R.id.action_more);
        deleteButton = topBar.addRightImageButton(R.drawable.ic_delete_selector, R.id.action_delete);
        selectAllButton = topBar.addRightImageButton(R.drawable.ic_select_all, R.id.action_select_all);
        backButton = topBar.addLeftBackImageButton();
        backButton.setOnClickListener(v -> onBackPressed());
        // The confirmation dialog is built on first use and reused. Confirming posts
        // DELETE_ALL_SELECTED and leaves choice mode with post=true, so QUIT_CHOICE_MODE is not
        // also sent.
        deleteButton.setOnClickListener(v -> {
            String selectDesc = "是否删除所有选择项";
            if (deleteDialog == null) {
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title("提示");
                builder.content(selectDesc);
                builder.positiveText("删除");
                builder.negativeText("取消");
                builder.onPositive((dialog, action) -> {
                    EventBus.getDefault().post("", "DELETE_ALL_SELECTED");
                    exitChoiceMode(true);
                });
                deleteDialog = builder.build();
            }
            deleteDialog.show();

        });
        moreButton.setOnClickListener(this::showPopup);
        selectAllButton.setOnClickListener(v -> {
            // Shows n/n from the total in the last ENTER_CHOICE_MODE event. Before any such event
            // the title stays unchanged, but SELECT_ALL_SELECTED is still posted.
            if (selectionInfo != null) {
                topBar.setTitle(selectionInfo.getAll() + "/" + selectionInfo.getAll());
            }
           ToastUtils.showInfo("全选!");
            EventBus.getDefault().post("", "SELECT_ALL_SELECTED");

        });


        deleteButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);


        // Read before initialise() so the bar starts on the stored tab. The matching fragment is
        // shown through showFragment(currentPosition) in initData.
        currentPosition = AppSettings.getHomePosition();


        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.ic_file_download_24dp, "传输"))
                .addItem(new BottomNavigationItem(R.drawable.ic_browse_24dp, "浏览"))
                .addItem(new BottomNavigationItem(R.drawable.ic_settings_24dp, "设置"))
                .setActiveColor(R.color.colorPrimary)
                .setFirstSelectedPosition(currentPosition)
                .initialise();

        bottomNavigationBar
                .setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(int position) {

                    }

                    @Override
                    public void onTabSelected(int position) {
                        currentPosition = position;
                        // Tab 0 recomputes the subtitle, which also reapplies any settings changed
                        // on the settings tab.
                        if (position == 0) {
                            loadSubtitle();
                        }
                        showFragment(position);
                    }

                    @Override
                    public void onTabUnselected(int position) {

                    }
                });

        // Runs on every creation; requestPermissions itself returns early from Android 10 on.
        requestPermissions();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Both items post SELECT_ALL_START_OR_PAUSE, with true for start and false for pause.
        // Returning false tells PopupMenu the click was not consumed.
        switch (item.getItemId()) {
            case R.id.action_start:
                EventBus.getDefault().post(true, "SELECT_ALL_START_OR_PAUSE");
                break;
            case R.id.action_pause:
                EventBus.getDefault().post(false, "SELECT_ALL_START_OR_PAUSE");
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * 退出选择模式
     *
     * @param post 为 false 时发送退出选择模式事件
     * @return 是否处于选择模式
     */
    public boolean exitChoiceMode(boolean post) {
        // A second call finds the button already gone, returns false and changes nothing.
        // onBackPressed relies on that result to decide whether back was used up.
        if (deleteButton.getVisibility() == View.VISIBLE) {
            topBar.setTitle("VideoDownloader");
            topBar.setSubTitle(subtitle);
            deleteButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            if (!post) {
                EventBus.getDefault().post("", "QUIT_CHOICE_MODE");
            }
            return true;
        }
        return false;
    }


    public void loadSubtitle() {

        // A one-item stream runs buildSubtitle's settings and folder-size work inside RxJava.
        // bindLifecycle from the base class is applied before subscribing.
        Observable
                .just("")
                .flatMap(s -> buildSubtitle(s))
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        subtitle = s;
                        // The cached subtitle is always updated. It is written to the bar only on
                        // tab 0 and outside choice mode (back button hidden), so a selection title
                        // such as 3/10 is not overwritten.
                        if (currentPosition == 0 && topBar != null && backButton.getVisibility() == View.GONE) {
                            topBar.setSubTitle(s);
                        }
                    }

                    @Override
                    public void onFinally() {

                    }
                });

    }

    /**
     * Tabs 1 and 2 first leave choice mode with post=false, which posts QUIT_CHOICE_MODE so a
     * selection begun on tab 0 ends with the switch. Unknown positions only hide the fragments.
     */
    private void showFragment(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(fragmentTransaction);
        switch (position) {
            case 0:
                topBar.setTitle("VideoDownloader");
                topBar.setSubTitle(subtitle);
                if (transportFragment == null) {
                    transportFragment = new TransportFragment();
                   fragmentTransaction.add(R.id.content_frame, transportFragment);
                } else {
                    fragmentTransaction.show(transportFragment);
                }
                break;
            case 1:
                exitChoiceMode(false);

                topBar.setTitle("浏览");
                topBar.setSubTitle("");
                if (browseFragment == null) {
                    browseFragment = new BrowseFragment();
                   fragmentTransaction.add(R.id.content_frame, browseFragment);
                } else {
                    fragmentTransaction.show(browseFragment);
                }
                break;
            case 2:
                exitChoiceMode(false);
                topBar.setTitle("设置");
                topBar.setSubTitle("");
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                   fragmentTransaction.add(R.id.content_frame, settingFragment);
                } else {
                    fragmentTransaction.show(settingFragment);
                }
                break;

            default:
                break;
        }

       // The switch is committed even if state was already saved, for example when reached from
       // onNewIntent. The cost is that such a change can be lost on restore.
       fragmentTransaction.commitAllowingStateLoss();
    }



    public void requestPermissions() {

        // From API 29 nothing is requested, so the permission dialog never appears there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上不请求权限
            return;
        }


        XXPermissions request = XXPermissions.with(this);
        request.permission(Permission.Group.STORAGE);

        request.request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                pendingPermissions.clear();
                pendingPermissions.addAll(permissions);
                if (never) {
                    showPermissionDialog(true);
                } else {
                    showPermissionDialog(false);
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {

                pendingPermissions.clear();
                pendingPermissions.addAll(permissions);
                // A full grant only sets the flag. A partial grant shows the dialog in re-request
                // mode.
                if (all) {
                    allPermissionsGranted = true;
                } else {
                    showPermissionDialog(false);
                }

            }
        });
    }

    MaterialDialog permissionDialog;
    boolean needsSettingsRedirect = false;

    /**
     * The dialog is built once, but the mode flag is stored on every call so the positive button
     * follows the latest callback. autoDismiss(false) and cancelable(false) keep it open until a
     * button resolves it.
     */
    private void showPermissionDialog(boolean needsSettingsRedirect) {
        this.needsSettingsRedirect = needsSettingsRedirect;
        if (permissionDialog == null) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("提示");
            builder.content("请授予应用运行及统计所需的必要权限, 本应用承若绝不收集用户任何敏感信息!");
            builder.positiveText("确定");
            builder.onPositive(this::onPermissionPositive);
            builder.autoDismiss(false);
            builder.negativeText("关闭");
            builder.onNegative(this::onPermissionNegative);
            builder.canceledOnTouchOutside(false);
            builder.cancelable(false);
            permissionDialog = builder.build();
        }
        // Prevents a second show when another callback arrives while the dialog is already
        // visible.
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    private void onPermissionPositive(MaterialDialog materialDialog, DialogAction dialogAction) {
        if (!needsSettingsRedirect) {
            // In re-request mode the dialog stays up and is reused by the next callback. The
            // settings path is checked on return in onActivityResult.
            requestPermissions();
        } else {
            XXPermissions.startPermissionActivity(this, pendingPermissions);
        }
    }

    private void onPermissionNegative(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
        // Closing the dialog ends this activity rather than letting it run without the
        // permissions.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1025, the dialog is dismissed only when the whole storage group is now
        // granted; otherwise it stays open.
        if (requestCode == 1025) {
            if (XXPermissions.isGranted(MainActivity.this, Permission.Group.STORAGE)) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
            }
        }
    }

    private SelectionCount selectionInfo;

    /**
     * 进入选中模式
     *
     * @param selectionCount 选中数为 0 时退出选中模式, 大于 0 时显示顶部操作栏
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ENTER_CHOICE_MODE")
    public void enterChoiceMode(SelectionCount selectionCount) {
        // Events that arrive while not resumed are dropped, so the bar keeps its normal title;
        // isResumed comes from the base class.
        if (!isResumed) {
            return;
        }
        this.selectionInfo = selectionCount;
        // With 3 of 10 selected the title reads 3/10. A count of 0 leaves choice mode with
        // post=true, so no QUIT_CHOICE_MODE is posted back.
        if (selectionCount.getSelect() > 0) {
            backButton.setVisibility(View.VISIBLE);
            topBar.setTitle(selectionCount.getSelect() + "/" + selectionCount.getAll());
            topBar.setSubTitle("");
            deleteButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            exitChoiceMode(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes on each return, so size and settings changes made elsewhere show up.
        ResumeManager.getInstance().onResume();
        loadSubtitle();
    }

    MaterialDialog updateDialog;

    /**
     * A forced update makes the dialog uncancellable and stops it dismissing on button clicks; its
     * neutral button exits the app. Otherwise the neutral button just closes it. The sticky event
     * is removed after showing, so it is not delivered again.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE_APP")
    public void update(UpdateInfo updateInfo) {
        String desc = updateInfo.getUpdateDescription();
        String title = "有更新 v" + updateInfo.getVersionName();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title);
        builder.content(desc);
        builder.cancelable(!updateInfo.isForce());
        builder.canceledOnTouchOutside(false);
        builder.autoDismiss(!updateInfo.isForce());
        builder.positiveText("更新");
        builder.onPositive((dialog, action) -> openBrowseWithUrl(updateInfo, dialog, action));
        builder.negativeText("备用更新");
        // The fallback button copies the web address and shows a toast asking the user to open it
        // in a browser.
        builder.onNegative((dialog, action) -> {
            ClipboardUtils.copy(updateInfo.getWebAddress());
            ClipboardUtils.copyWithToast(updateInfo.getWebAddress(), "地址已复制, 请到浏览器中打开");
        });
        builder.neutralText(updateInfo.isForce() ? "退出应用" : "下次再说");
        builder.onNeutral((dialog, action) -> onUpdateCancel(updateInfo, dialog, action));
        updateDialog = builder.build();
        updateDialog.show();
        EventBus.getDefault().removeStickyEvent(UpdateInfo.class, "UPDATE_APP");
    }

    /**
     * Opens the download address in the app's BrowseActivity with no transition animation. The
     * dialog is not touched here, so under a forced update it remains on screen.
     */
    private void openBrowseWithUrl(UpdateInfo updateInfo, MaterialDialog dialog, DialogAction action) {
        Intent intent = new Intent(this, BrowseActivity.class);
        intent.putExtra("openUrl", updateInfo.getDownloadUrl());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void onUpdateCancel(UpdateInfo updateInfo, MaterialDialog dialog, DialogAction action) {
        // With a forced update, the neutral button exits the whole app instead of closing the
        // dialog.
        if (updateInfo.isForce()) {
            com.blankj.utilcode.util.AppUtils.exitApp();
        } else {
            updateDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the three dialogs may still be null here, since each is built only on first
        // need.
        DialogUtils.dismissAll(updateDialog, deleteDialog, permissionDialog);
    }


    MaterialDialog deleteDialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the tab so onRestoreInstanceState can select it again.
        outState.putInt("position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("position", 0);
            currentPosition = position;
            if (bottomNavigationBar != null) {
                bottomNavigationBar.selectTab(position);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // After recreation the fragment manager re-attaches existing fragments. Capturing them
        // here keeps showFragment from adding a second copy of a tab.
        if (transportFragment == null && fragment instanceof TransportFragment) {
            transportFragment = (TransportFragment) fragment;
        }else if (browseFragment == null && fragment instanceof BrowseFragment){
            browseFragment = (BrowseFragment) fragment;
        }else if (settingFragment == null && fragment instanceof SettingFragment){
            settingFragment = (SettingFragment) fragment;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent matters because initData reads getIntent(), not its Bundle argument.
        setIntent(intent);
        if (bottomNavigationBar != null) {
            bottomNavigationBar.selectTab(0);
        }
        if (transportFragment != null) {
            transportFragment.selectTab(0);
        }

        Bundle bundle = intent.getExtras();
        initData(bundle);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves choice mode and posts QUIT_CHOICE_MODE. Otherwise it sends the user to
        // the home screen instead of finishing, and uses the default back behaviour only if that
        // launch throws.
        if (exitChoiceMode(false)) {
            return;
        }
        Intent mOpenHome = new Intent(Intent.ACTION_MAIN);
        mOpenHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mOpenHome.addCategory(Intent.CATEGORY_HOME);
        try {
            startActivity(mOpenHome);
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Also reapplies settings on every call: cache path, maxDownloadCount and player core. Result:
     * "已下载" plus the summed size of both folders, then "，剩余空间" plus free space.
     */
    private ObservableSource<String> buildSubtitle(String s) throws Throwable {
        // A save-path setting of 0 selects AppConfig.videoDir; any other value selects
        // downloadDir.
        if (AppSettings.getVideoSavePath() == 0) {
            AppConfig.videoCachePath = AppConfig.videoDir;
        } else {
            AppConfig.videoCachePath = AppConfig.downloadDir;
        }

        AppConstants.maxDownloadCount = AppSettings.getMaxDownloadCount();

        if (AppSettings.getVideoCore() == 0) {
            PlayerFactory.setPlayManager(SystemPlayerManager.class);
        } else {
            PlayerFactory.setPlayManager(ExoPlayerManager.class);
        }

        String freeSize = FileSizeUtils.formatSize(SDCardUtils.getExternalAvailableSize());
        // Used space adds the app's external Video folder to downloadDir. For example, 1 GB plus
        // 512 MB are summed before formatting, while free space comes from external storage.
        long videoSize = FileUtils.getLength(getExternalFilesDir("Video"));
        long downloadSize = FileUtils.getLength(AppConfig.downloadDir);
        String totalSize = FileSizeUtils.formatSize(videoSize + downloadSize);

        return Observable.just("已下载" + totalSize + "，剩余空间" + freeSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls run before super.onCreate, and so before anything the base class does there.
        AppInitializer.init();
        DownloadService.start(this);
        super.onCreate(savedInstanceState);


    }

    PopupMenu popupMenu;

    /**
     * The popup is anchored to the first view passed in and reused after that. Its items are
     * handled by onMenuItemClick.
     */
    public void showPopup(View v) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, v);
            popupMenu.setGravity(Gravity.CENTER);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popupMenu.getMenu());
        }
        popupMenu.show();

    }
}
