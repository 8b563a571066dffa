/*
 * Lists finished downloads, supporting multi-select and per-item delete through
 * BaseSelectFragment. The list is loaded in initListeners from VideoCacheRepository with state 5,
 * not in lazyLoad, which is empty. After that it is kept current by "UPDATE_VIDEO_CACHE" events. A
 * row click either toggles selection or plays the video, and a child click asks before deleting.
 * Showing the list, playing, finding rows and bulk delete are all delegated to static helpers on
 * DownloadFragment.
 */
package info.quanovan.superdownload.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.service.DownloadService;
import info.quanovan.superdownload.ui.adapter.BaseSelectAdapter;
import info.quanovan.superdownload.ui.adapter.CompletedAdapter;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.dao.VideoCacheRepository;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Page 1: the finished downloads, latest first; a click plays one.
 */
public class CompleteFragment extends BaseSelectFragment {
    /**
     * The same adapter is handed to BaseSelectFragment through getSelectAdapter, so selection
     * state and the shown list are one.
     */
    CompletedAdapter adapter = new CompletedAdapter(null);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // DownloadFragment.showList attaches this adapter to the list in the inflated view.
        DownloadFragment.showList(view, adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        adapter.setOnItemClickListener((a, view, position) -> {
            VideoCacheInfo info = adapter.getItem(position);
            // The video plays only when toggleItemSelection returns false.
            if (!toggleItemSelection(adapter, view, info)) {
                DownloadFragment.play(this, info);
            }
        });
        adapter.setOnItemChildClickListener((a, view, position) -> confirmDelete(adapter.getItem(position)));
    }

    private void confirmDelete(VideoCacheInfo info) {
        new MaterialDialog.Builder(getContext())
                .title("提示")
                .content("是否删除 " + info.getTaskName())
                .positiveText("删除")
                .negativeText("取消")
                .onPositive((dialog, action) -> {
                    // The task is deleted first, then its row is removed from the adapter.
                    DownloadService.delete(info);
                    adapter.remove(info);
                    ToastUtils.showSuccess("删除成功!");
                })
                .show();
    }

    @Override
    protected void initListeners() {
        // State 5 is the same value onTaskChanged checks before adding a row.
        Observable.just(5)
                .map(VideoCacheRepository::getVideoCachesByState)
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<VideoCacheInfo>>() {
                    @Override
                    public void onNext(List<VideoCacheInfo> list) {
                        adapter.setList(list);
                    }
                });
    }

    @Override
    public void lazyLoad() {
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE_VIDEO_CACHE")
    public void onTaskChanged(VideoCacheInfo info) {
        int index = DownloadFragment.indexOf(adapter.getData(), info);
        // If the repository no longer has the url, the row is dropped if it is listed. If a task
        // reports state 5 and is not listed, it is added at the top. A row that is already listed
        // is not refreshed here.
        if (VideoCacheRepository.getVideoCache(info.getUrl()) == null) {
            if (index >= 0) {
                adapter.removeAt(index);
            }
        } else if (info.getTaskState() == 5 && index < 0) {
            adapter.addData(0, info);
        }
    }

    @Override
    public void onDeleteAllSelected() {
        // Both the deletion and the list update are left to DownloadFragment.deleteSelected.
        DownloadFragment.deleteSelected(this, adapter);
    }

    @Override
    public BaseSelectAdapter getSelectAdapter() {
        return adapter;
    }
}
