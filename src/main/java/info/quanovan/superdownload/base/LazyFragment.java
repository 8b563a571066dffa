/*
 * Fragment that delays its data load until two conditions both hold. The view must exist, which
 * onActivityCreated marks, and the page must be visible, which setUserVisibleHint marks. Each of
 * those callbacks calls tryLazyLoad, so whichever arrives second triggers lazyLoad. Later calls do
 * nothing unless tryLazyLoadForce(true) asks for a reload.
 */
package info.quanovan.superdownload.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public abstract class LazyFragment extends BaseFragment {

    protected boolean isLazyLoaded = false;
    protected boolean isVisibleToUser = false;
    protected boolean isViewCreated = false;


    /**
     * Returns null when the host activity is missing, finishing, destroyed or not a BaseActivity.
     * Each successful call also dismisses that activity's loading dialog.
     */
    public BaseActivity getBaseActivity() {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
            return null;
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            return (BaseActivity) getActivity();
        }
        return null;
    }

    /**
     * 尝试懒加载
     *
     * @return 是否成功加载数据
     */
    public boolean tryLazyLoad() {
        return tryLazyLoadForce(false);
    }


    /**
     * 强制尝试懒加载数据
     *
     * @param refresh 是否强制刷新
     */
    public boolean tryLazyLoadForce(boolean refresh) {
        // For example, if the visible hint arrives before onActivityCreated, the first call
        // returns false and the second one loads. A refresh reloads an already loaded page, but
        // only while it is visible and its view is created.
        if (isVisibleToUser && isViewCreated && (!isLazyLoaded || refresh)) {
            lazyLoad();
            // Set only after lazyLoad returns, so if lazyLoad throws, the next call tries again.
            isLazyLoaded = true;
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the host activity is gone or is not a BaseActivity.
     */
    public void showLoadingDialog(String message) {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
            return;
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog(message);
        }
    }

    public abstract void lazyLoad();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        tryLazyLoad();
    }
}
