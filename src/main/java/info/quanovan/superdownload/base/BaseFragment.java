/*
 * Base fragment that, in onCreateView, inflates the layout, creates the Rx lifecycle provider,
 * binds views and registers with EventBus, sticky or not. It then calls initViews, initData and
 * initListeners in that order. bindLifecycle relies on the provider created there. onDestroy
 * unregisters from the bus and releases the view binding.
 */
package info.quanovan.superdownload.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.simple.eventbus.EventBus;

/**
 * BaseFragment
 */

public abstract class BaseFragment extends Fragment {

    Unbinder unbinder;
    protected LifecycleProvider<Lifecycle.Event> lifecycleProvider;

    /**
     * Subscribes upstream on io, completes it at the fragment's ON_DESTROY and delivers on the
     * main thread. lifecycleProvider is assigned only in onCreateView, so it must not be called
     * earlier.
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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent means the root's layout params are not resolved against the container.
        View view = inflater.inflate(getLayoutId(), null);
        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);
        unbinder = ButterKnife.bind(this, view);
        // isEventSticky is consulted each time the view is created; subclasses override it to
        // receive sticky events on registration.
        if (isEventSticky()) {
            EventBus.getDefault().registerSticky(this);
        } else {
            EventBus.getDefault().register(this);
        }
        initViews();
        initData(savedInstanceState);
        initListeners();
        return view;
    }
    /**
     * 获取layout id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化 view
     */
    protected abstract void initViews();

    /**
     * 初始化做数据准备时使用
     *
     * @param savedInstanceState 相关bundle
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化监听事件
     */
    protected abstract void initListeners();

    public boolean isEventSticky() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Skips the unbind call for Unbinder.EMPTY, which ButterKnife returns when nothing was
        // bound.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        unbinder = null;
    }
}
