/*
 * Base dialog fragment that, when its view is created, inflates the layout, binds views with
 * ButterKnife, registers with EventBus and then calls initViews, initData and initListeners in
 * that order. onDestroy unregisters from the bus and releases the binding.
 */
package info.quanovan.superdownload.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;

import org.simple.eventbus.EventBus;

/**
 * 基础daialog fragment
 */

public abstract class BaseDialogFragment extends DialogFragment {

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(getLayoutId(), null);
        AndroidLifecycle.createLifecycleProvider(this);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unbinder.EMPTY needs no unbind call, and the field is nulled afterwards.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        unbinder = null;
    }
}
