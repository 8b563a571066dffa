/*
 * Lists the download tasks that are not in state 5, fills the list once from VideoCacheRepository,
 * then keeps it current from "UPDATE_VIDEO_CACHE" events. Each event finds its row by URL and then
 * updates, inserts or removes that row. Tapping a row toggles its selection through
 * BaseSelectFragment. The row's buttons pause, resume, play, finish or open the source page,
 * depending on task state and video type. The static helpers (showList, play, indexOf,
 * deleteSelected) take the fragment and adapter as parameters instead of using this instance's
 * fields. onResume queues any task left in AppConfig.videoCacheInfo.
 */
package info.quanovan.superdownload.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.service.DownloadService;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.PlayerActivity;
import info.quanovan.superdownload.ui.adapter.BaseSelectAdapter;
import info.quanovan.superdownload.ui.adapter.TaskAdapter;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.dao.VideoCacheRepository;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Page 0: the unfinished downloads, newest first, updated live from DownloadService.
 */
public class DownloadFragment extends BaseSelectFragment {
    /**
     * Starts with no data; initListeners replaces the whole list, and onTaskChanged edits single
     * rows by index afterwards.
     */
    TaskAdapter adapter = new TaskAdapter(null);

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
        showList(view, adapter);
    }

    /** The page's layout is the list itself; progress updates redraw rows without a flash. */
    static void showList(View view, RecyclerView.Adapter<?> adapter) {
        // The inflated layout must contain a RecyclerView with id recyclerView, or the calls below
        // fail on null.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The lambdas ignore the callback's adapter argument and read the item from the field; a
        // row tap only toggles selection and does not open the task.
        adapter.setOnItemClickListener((a, view, position) -> toggleItemSelection(adapter, view, adapter.getItem(position)));
        adapter.setOnItemChildClickListener((a, view, position) -> onItemChildClick(view, adapter.getItem(position)));
    }

    @Override
    protected void initListeners() {
        // The 5 is the argument passed to getVideoCachesNotInStateSortedByCreate, so tasks in
        // state 5 are left out; the query result passes through bindLifecycle() before it reaches
        // setList.
        Observable.just(5)
                .map(VideoCacheRepository::getVideoCachesNotInStateSortedByCreate)
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<VideoCacheInfo>>() {
                    @Override
                    public void onNext(List<VideoCacheInfo> list) {
                        // Replaces the whole list, so rows added by events before this point are
                        // dropped.
                        adapter.setList(list);
                    }
                });
    }

    @Override
    public void lazyLoad() {
    }

    /** Queues the download that MainActivity received from outside. */
    @Override
    public void onResume() {
        super.onResume();
        // The field is read and cleared before the task is queued, so a second onResume does not
        // queue the same handed-off task again.
        if (AppConfig.videoCacheInfo != null) {
            VideoCacheInfo info = AppConfig.videoCacheInfo;
            AppConfig.videoCacheInfo = null;
            DownloadService.add(getContext(), info);
        }
    }

    private void onItemChildClick(View view, VideoCacheInfo info) {
        // For main_btn, state 5 plays, states 6, 7 and 8 resume, and any other state pauses. Other
        // child views check video type 3 first, then state 6, then play.
        if (view.getId() == R.id.main_btn) {
            switch (info.getTaskState()) {
                case 5:
                    play(this, info);
                    break;
                case 6:
                case 7:
                case 8:
                    DownloadService.resume(getContext(), info);
                    break;
                default:
                    DownloadService.pause(info);
                    break;
            }
        } else if (info.getVideoType() == 3) {
            DownloadService.finish(info);
        } else if (info.getTaskState() == 6) {
            Intent intent = new Intent(getContext(), BrowseActivity.class);
            intent.putExtra("openUrl", info.getWebSource());
            startActivity(intent);
            // Passing 0, 0 turns off the enter and exit animations for BrowseActivity.
            getActivity().overridePendingTransition(0, 0);
        } else {
            // Plays what is downloaded so far.
            play(this, info);
        }
    }

    static void play(BaseSelectFragment fragment, VideoCacheInfo info) {
        // The whole VideoCacheInfo goes to PlayerActivity as extra "item"; the putExtra call
        // compiles only if the type is Serializable or Parcelable.
        Intent intent = new Intent(fragment.getContext(), PlayerActivity.class);
        intent.putExtra("item", info);
        fragment.startActivity(intent);
    }

    /** A finished task leaves this list for the completed one, a deleted one leaves it. */
    @Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE_VIDEO_CACHE")
    public void onTaskChanged(VideoCacheInfo info) {
        // Rows match by URL, not by object identity, so an event carrying a new copy of a task
        // still finds its row.
        int index = indexOf(adapter.getData(), info);
        // A task is dropped when it reaches state 5 or when the repository no longer has its URL,
        // for example after a delete elsewhere. If that task has no row, nothing happens.
        if (info.getTaskState() == 5 || VideoCacheRepository.getVideoCache(info.getUrl()) == null) {
            if (index >= 0) {
                adapter.removeAt(index);
            }
        } else if (index >= 0) {
            adapter.setData(index, info);
        } else {
            // An unknown task goes on top, which keeps newest-first order.
            adapter.addData(0, info);
        }
    }

    /**
     * Linear scan comparing getUrl() with equals; it returns the first match, or -1 when there is
     * none.
     */
    static int indexOf(List<VideoCacheInfo> list, VideoCacheInfo info) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUrl().equals(info.getUrl())) {
                return i;
            }
        }
        return -1;
    }

    /** Start all queues the paused and failed tasks; pause all stops the others. */
    @Subscriber(mode = ThreadMode.MAIN, tag = "SELECT_ALL_START_OR_PAUSE")
    public void startOrPauseAll(Boolean start) {
        // Loops over a copy, so adapter changes made while the service calls run cannot disturb
        // the iteration.
        for (VideoCacheInfo info : new ArrayList<>(adapter.getData())) {
            // Start resumes tasks in state 6 or above, and pause affects states 4 and below. A
            // task in state 5 is skipped either way.
            if (start && info.getTaskState() >= 6) {
                DownloadService.resume(getContext(), info);
            } else if (!start && info.getTaskState() <= 4) {
                DownloadService.pause(info);
            }
        }
    }

    @Override
    public void onDeleteAllSelected() {
        deleteSelected(this, adapter);
    }

    /** Deletes the selected tasks with their files off the main thread, then drops their rows. */
    static void deleteSelected(BaseSelectFragment fragment, BaseSelectAdapter<VideoCacheInfo, ?> adapter) {
        // With nothing selected, it returns without deleting anything or showing a toast.
        if (CollectionUtils.isEmpty(adapter.getSelectedItems())) {
            return;
        }
        // Snapshots the selection, so the same tasks that are deleted are the ones removed from
        // the rows later.
        Observable.just(new ArrayList<>(adapter.getSelectedItems()))
                .doOnNext(list -> {
                    for (VideoCacheInfo info : list) {
                        DownloadService.delete(info);
                    }
                })
                .compose(fragment.bindLifecycle())
                .subscribe(new BaseObserver<List<VideoCacheInfo>>() {
                    @Override
                    public void onNext(List<VideoCacheInfo> list) {
                        // Removes the rows by VideoCacheInfo equality, then clears the selection
                        // and redraws the whole list.
                        adapter.getData().removeAll(list);
                        adapter.clearSelection();
                        adapter.notifyDataSetChanged();
                        ToastUtils.showSuccess("删除成功!");
                    }
                });
    }

    @Override
    public BaseSelectAdapter getSelectAdapter() {
        return adapter;
    }
}
