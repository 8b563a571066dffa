/*
 * Shows a splash screen while remote app config is fetched, then opens either the privacy screen
 * or the main screen. initData calls startCountdown, which first calls loadData and then starts a
 * 500 ms poll. loadData records startTime, requests the config, caches recommended tags, seeds
 * default browse tags when none are stored, and posts update info. When the request finishes,
 * checkCountdownFinished sets elapsedTime. The poll then jumps on its next tick, or the finish
 * handler jumps at once if at least 800 ms have passed. isPaused, set by onPause and onResume,
 * blocks the jump while the screen is in the background.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.AppConfig;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.api.ConfigApi;
import info.quanovan.superdownload.util.AppInitializer;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.TitleSpanBuilder;
import info.quanovan.superdownload.util.dao.BrowseRepository;
import info.quanovan.superdownload.util.prefs.PermissionSettings;
import info.quanovan.superdownload.util.prefs.RecommendTagCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.container)
    public ViewGroup container;

    @BindView(R.id.skip_view)
    public TextView skipView;

    @BindView(R.id.tv_name)
    public TextView tv_name;
    @BindView(R.id.fl_skip)
    FrameLayout fl_skip;
    /**
     * startTime is set by loadData; elapsedTime stays 0 until the config request finishes, so a
     * positive value is the signal the poll waits for.
     */
    long startTime = 0;
    long elapsedTime = 0;
    /**
     * Kept so onDestroy can dispose the poll; the config request is tied to the lifecycle through
     * bindLifecycle instead.
     */
    BaseObserver countdownSubscription = null;
    boolean isPaused = false;
    /**
     * Both jump paths check this flag, but nothing shown here ever changes it.
     */
    boolean canJump = true;

    private void startCountdown() {


        // Runs before the poll is created, so startTime is set before the first tick can read
        // elapsedTime.
        loadData();

        long delayTime = 500;
        long intervalTime = 500;
        // polls until the config request has finished and set elapsedTime
        countdownSubscription = Observable.interval(delayTime, intervalTime, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new BaseObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                // Example: the request finishes at 300 ms, so elapsedTime is 300; that is under
                // 800, so the finish handler does not jump, but the tick at 500 ms sees a positive
                // value and jumps. If the screen is paused, jumpToNext returns early and the next
                // tick 500 ms later tries again.
                if (elapsedTime > 0 && canJump) {
                    jumpToNext();
                }
            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onFinally() {

            }
        });


        // The app name goes on the first line and the version on the second, drawn at 80% of the
        // text size.
        TitleSpanBuilder builder = new TitleSpanBuilder(getString(R.string.app_name)+"\n");
        builder.append("v1.1.1", new RelativeSizeSpan(0.8f));
        tv_name.setText(builder);
    }

    private void loadData() {
        startTime = System.currentTimeMillis();
        new ConfigApi().getConfig()
                .doOnNext(config -> {
                    RecommendTagCache.setRecommendTags(config.getRecommendBrowseTags());
                    // Default tags are seeded only when the store holds no tags at all; each one
                    // gets a random opaque colour before insertion.
                    if (CollectionUtils.isEmpty(BrowseRepository.getAllTags())) {
                        for (BrowseTag browseTag : config.getDefaultBrowseTags()) {
                            browseTag.setBackgroundColor(ColorUtils.getRandomColor(false));
                            BrowseRepository.insertTagIfAbsent(browseTag);
                        }
                    }

                })
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<AppConfig>() {
                    @Override
                    public void onFinally() {
                        // This call is what sets elapsedTime, so both the poll and the direct jump
                        // depend on it running.
                        checkCountdownFinished();
                    }

                    @Override
                    public void onNext(@NonNull AppConfig appConfig) {
                        if (appConfig.getUpdateInfo() != null) {
                            // Update info is posted only when its version code is above 11; it is
                            // sticky under the tag "UPDATE_APP", so a subscriber that registers
                            // later still receives it.
                            if (appConfig.getUpdateInfo().getVersionCode() > 11) {
                                EventBus.getDefault().postSticky(appConfig.getUpdateInfo(), "UPDATE_APP");
                            }
                        }
                    }
                });
    }

    private void jumpToNext() {
        // While paused, nothing navigates; only the interval poll retries later, because the
        // finish handler runs just once.
        if (isPaused) return;
        if (!PermissionSettings.isAgreePrivacy()) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // The splash finishes itself, so pressing Back on the next screen does not return here.
        finish();
    }

    private void checkCountdownFinished() {
        elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime >= 800) {
            if (canJump) {
                jumpToNext();
            }
        }
    }

    @Override
    public void initData(Bundle bundle) {
        startCountdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so app initialisation happens before anything the base class
        // sets up.
        AppInitializer.init();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled only when the subscription was still live; an already disposed one
        // keeps its reference.
        if (countdownSubscription != null) {
            if (!countdownSubscription.isDisposed()) {
                countdownSubscription.dispose();
                countdownSubscription = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back and Home key presses so they cannot leave the splash early; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
}
