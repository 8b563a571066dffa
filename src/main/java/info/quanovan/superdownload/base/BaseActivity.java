/*
 * Base activity that runs every subclass through one setup order in onCreate. It registers with
 * EventBus, creates the Rx lifecycle provider and styles the status bar, or applies the
 * full-screen theme for PlayerActivity. It then sets the layout, binds views and calls initViews,
 * initData and initListeners in turn. onDestroy undoes the bus registration and view binding and
 * closes the shared loading dialog. bindLifecycle lets subclasses run Rx work off the main thread
 * and drop it at destroy.
 */
package info.quanovan.superdownload.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ColorUtils;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import info.quanovan.superdownload.ui.activity.PlayerActivity;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.DialogUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.simple.eventbus.EventBus;

/**
 * activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Stays null when getLayoutId returns 0 or when setup throws before binding, so onDestroy
     * checks it first.
     */
    private Unbinder butterKnifeUnbinder;
    protected LifecycleProvider<Lifecycle.Event> lifecycleProvider;
    /**
     * Set in onResume and cleared in onStop rather than onPause, so it stays true while the
     * activity is paused but still visible.
     */
    protected boolean isResumed = false;


    /**
     * @param savedInstanceState 数据保存,onCreate之后使用该方法
     */
    protected abstract void initData(Bundle savedInstanceState);

    /***
     * @param savedInstanceState 页面内view初始化，onCreate之后使用该方法
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 页面数据变化，页面跳转初始化事件等
     */
    protected abstract void initListeners();

    /**
     * 布局 id
     *
     * @param savedInstanceState onCreat方法
     * @return 布局id
     */
    protected abstract int getLayoutId(Bundle savedInstanceState);


    /**
     * Read once in onCreate; subclasses return true to register with registerSticky instead of
     * register.
     */
    public boolean isEventSticky() {
        return false;
    }



    /**
     * Built on the first showLoadingDialog call and reused afterwards; onDestroy dismisses it.
     */
    MaterialDialog loadingDialog = null;

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The dialog is built only once, so a message replaces its content for all later calls. For
     * example, showLoadingDialog("Saving") followed by showLoadingDialog() still shows "Saving",
     * not the default text.
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("加载中, 请稍后...");
            builder.progress(true, 100);
            builder.canceledOnTouchOutside(false);

            loadingDialog = builder.build();
        }
        if (CollectionUtils.isNotEmpty(message)) {
            loadingDialog.setContent(message);
        }
        loadingDialog.show();
    }


    /**
     * @param config 当前配置
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the layout is set and views are bound.
        if (isEventSticky()) {
            EventBus.getDefault().registerSticky(this);
        } else {
            EventBus.getDefault().register(this);
        }
        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);
        // Any exception from styling, inflating or binding is only printed, and the init methods
        // below still run, possibly with unbound views.
        try {
            // An exact class comparison, so a subclass of PlayerActivity gets the translucent
            // status bar rather than the full-screen theme.
            if (getClass() != PlayerActivity.class) {
                com.qmuiteam.qmui.util.QMUIStatusBarHelper.translucent(this, ColorUtils.getColor(info.quanovan.superdownload.R.color.qmui_config_color_50_pure_black));
                com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarLightMode(this);
            } else {
                setTheme(info.quanovan.superdownload.R.style.FullScreenTheme);
            }
            int layoutId = getLayoutId(savedInstanceState);
            // A layout id of 0 lets a subclass skip setContentView, skin registration and
            // ButterKnife binding entirely.
            if (layoutId != 0) {
                setContentView(layoutId);
                // QMUI's top bar tints its (white) icons only on screens registered with its skin
                com.qmuiteam.qmui.skin.QMUISkinManager.defaultInstance(this).register(this);
                butterKnifeUnbinder = ButterKnife.bind(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews(savedInstanceState);
        initData(savedInstanceState);

        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismiss(loadingDialog);
        EventBus.getDefault().unregister(this);
        // Unbinder.EMPTY is the value ButterKnife returns when it has nothing to bind, so it needs
        // no unbind call.
        if (butterKnifeUnbinder != null && butterKnifeUnbinder != Unbinder.EMPTY) {
            butterKnifeUnbinder.unbind();
        }
        butterKnifeUnbinder = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }


    /**
     * Subscribes upstream on the io scheduler, ends the stream at ON_DESTROY and delivers results
     * on the main thread. It reads lifecycleProvider, so it works only after onCreate has run.
     */
    public <T> ObservableTransformer<T, T> bindLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .subscribeOn(Schedulers.io())
                        .compose(lifecycleProvider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }


    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
