/*
 * Lists play history records vertically, loads them from PlayHistoryRepository 10 ms after
 * initListeners runs, and keeps them current through UPDATE_PLAY_HISTORY events, matching records
 * by URL. A row tap either toggles selection or starts PlayerActivity for online play. The row's
 * more button opens a bottom sheet that downloads the record, opens its source page or deletes it.
 * Multi-selection deletes run through an Rx chain that removes each record from the repository and
 * the adapter while a loading dialog shows on the host activity.
 */
package info.quanovan.superdownload.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jeffmony.videocache.model.VideoCacheInfo;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.VideoInfo;
import info.quanovan.superdownload.ui.activity.AddActivity;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.PlayerActivity;
import info.quanovan.superdownload.ui.adapter.BaseSelectAdapter;
import info.quanovan.superdownload.ui.adapter.PlayHistoryAdapter;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.DialogUtils;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.dao.PlayHistoryRepository;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PlayHistoryFragment extends BaseSelectFragment implements PopupMenu.OnMenuItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Created with no data so the empty view and listeners can be attached in initData before the
     * list is loaded.
     */
    PlayHistoryAdapter adapter = new PlayHistoryAdapter(null);

    /**
     * Inflated without a parent and handed to the adapter, which shows it while the list is empty;
     * its browse button opens BrowseActivity on a fixed address.
     */
    private View emptyView;
    QMUIBottomSheet actionDialog;
    /**
     * Set by showActionDialog before the sheet shows. onActionSelected acts on it because the
     * sheet's click listener is attached only once, when the sheet is first built.
     */
    private VideoInfo selectedItem;

    public PlayHistoryFragment() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        emptyView = getLayoutInflater().inflate(R.layout.empty_play_history_view, null);
        TextView tv = emptyView.findViewById(R.id.tv_tip);
        tv.setText("还没有播放记录~");
        TextView browse = emptyView.findViewById(R.id.tv_browse);
        browse.setText("随便看看");
        browse.setOnClickListener(v -> openBilibili(v));
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener((adapter, view, position)
                -> onItemClick(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position)
                -> onItemChildClick(adapter, view, position));
    }

    @Override
    protected void initViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        // The cast relies on the default item animator being a SimpleItemAnimator. Turning off
        // change animations lets setData in updatePlayHistory rebind a row in place without a
        // cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    @Override
    protected void initListeners() {
        // Observable.timer emits on RxJava's computation scheduler, so the repository read inside
        // flatMap runs there unless bindLifecycle() moves it; the result replaces the adapter
        // list.
        Observable.timer(10, TimeUnit.MILLISECONDS)
                .flatMap(s -> Observable.just(PlayHistoryRepository.getPlayHistory()))
                .compose(this.bindLifecycle())
                .subscribe(new BaseObserver<List<VideoInfo>>() {
                    @Override
                    public void onNext(@NonNull List<VideoInfo> videoInfos) {
                        adapter.setList(videoInfos);
                    }

                    @Override
                    public void onFinally() {
                    }

                });
    }

    @Override
    public void lazyLoad() {
    }

    @Override
    public void onDeleteAllSelected() {
        if (adapter == null || CollectionUtils.isEmpty(adapter.getSelectedItems())) {
            return;
        }
        // The activity is captured once so onFinally can dismiss the same loading dialog it
        // showed; when it is null, neither step happens.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showLoadingDialog("删除中, 请稍后");
        }
        // deleteRecords runs in doOnNext before onNext, so by the time the success toast shows,
        // the records are gone from both the repository and the adapter data; only the view
        // refresh remains.
        Observable.just(adapter.getSelectedItems())
                .doOnNext(this::deleteRecords)
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<VideoInfo>>() {
                    @Override
                    public void onNext(@NonNull List<VideoInfo> list) {
                        ToastUtils.showSuccess("删除成功!");
                        BaseSelectAdapter adapter = PlayHistoryFragment.this.adapter;
                        if (adapter == null) {
                            return;
                        }

                        // Data and selection have both changed by now, so a full
                        // notifyDataSetChanged redraws the list.
                        adapter.clearSelection();
                        PlayHistoryFragment.this.adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinally() {
                        if (activity != null) {
                            activity.dismissLoadingDialog();
                        }
                        if (PlayHistoryFragment.this.adapter == null) {
                            return;
                        }
                    }
                });
    }

    /**
     * The raw list comes from getSelectedItems. Each element is cast to VideoInfo, deleted from
     * storage, then removed from the adapter's data list without a per-item notification.
     */
    private void deleteRecords(List list) throws Throwable {
        for (VideoInfo item : (List<VideoInfo>) list) {
            PlayHistoryRepository.deletePlayHistory(item);
            adapter.getData().remove(item);
        }
    }

    @Override
    public BaseSelectAdapter getSelectAdapter() {
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismiss(actionDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscriber(tag = "UPDATE_PLAY_HISTORY", mode = ThreadMode.MAIN)
    public void updatePlayHistory(VideoInfo info) {
        if (adapter == null) {
            return;
        }
        // Example: with rows for url1 and url2, an event for url2 replaces row 1 in place, while
        // one for url3 is inserted at the top, giving url3, url1, url2.
        int index = indexOf(info);
        if (index >= 0) {
            adapter.setData(index, info);
        } else {
            adapter.addData(0, info);
        }
    }

    /**
     * Linear search comparing getUrl() with equals. It returns -1 for an empty list or no match,
     * which updatePlayHistory treats as a new record.
     */
    private int indexOf(VideoInfo info) {
        if (CollectionUtils.isEmpty(adapter.getData())) {
            return -1;
        }
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getUrl().equals(info.getUrl()))
                return i;
        }
        return -1;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        VideoInfo item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // A true return means the tap was used for selection, so playback doesn't start.
        boolean selected = toggleItemSelection(this.adapter, view, item);
        if (selected) {
            return;
        }
        Intent intent = new Intent(getContext(), PlayerActivity.class);
        // PlayerActivity gets a fresh VideoCacheInfo holding only the name and URL, plus
        // onlinePlay set to true.
        VideoCacheInfo cacheInfo = new VideoCacheInfo();
        cacheInfo.setTaskName(item.getName());
        cacheInfo.setUrl(item.getUrl());
        intent.putExtra("item", cacheInfo);
        intent.putExtra("onlinePlay", true);
        startActivity(intent);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        VideoInfo item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            // Only the more button is handled; clicks on other child views do nothing.
            case R.id.ib_more:
                showActionDialog(item);
                break;
        }
    }

    private void showActionDialog(VideoInfo item) {
        selectedItem = item;
        // The sheet is built once and reused; only its title changes per row.
        if (actionDialog == null) {
            QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
            builder.setGravityCenter(true)
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .setAddCancelBtn(false)
                    .setAllowDrag(true)
                    .setNeedRightMark(false)
                    .setOnSheetItemClickListener((dialog, itemView, position, text) -> onActionSelected(dialog, itemView,
                            position, text));
            // The order of these items fixes the positions 0, 1 and 2 that onActionSelected
            // switches on, so reordering them means changing the switch too.
            builder.addItem("下载");
            builder.addItem("打开来源网页");
            builder.addItem("删除");
            actionDialog = builder.build();
        }
        actionDialog.setTitle(selectedItem.getName());
        actionDialog.show();
    }

    private void onActionSelected(QMUIBottomSheet dialog, View itemView, int position, String text) {
        // The sheet is dismissed before any action, so it closes even when the download case only
        // shows a warning.
        dialog.dismiss();
        switch (position) {
            case 0:

                // URLs the adapter judges local can't be downloaded; any other URL opens
                // AddActivity prefilled with the URL, name and web source.
                if (adapter.isLocalUrl(selectedItem.getUrl())) {
                    ToastUtils.showWarning("当前为本地视频地址");
                } else {
                    Intent intent = new Intent(getContext(), AddActivity.class);
                    intent.putExtra("url", selectedItem.getUrl());
                    intent.putExtra("title", selectedItem.getName());
                    intent.putExtra("webSource", selectedItem.getWebSource());
                    startActivity(intent);
                }
                break;
            case 1:
                Intent intent = new Intent(getContext(), BrowseActivity.class);
                intent.putExtra("openUrl", selectedItem.getWebSource());
                startActivity(intent);
                // Passing 0 for both animations starts BrowseActivity with no transition.
                getActivity().overridePendingTransition(0, 0);
                break;
            case 2:
                // Deletion here is immediate, with no loading dialog, unlike the multi-select
                // path.
                PlayHistoryRepository.deletePlayHistory(selectedItem);
                adapter.remove(selectedItem);
                break;
        }
    }

    private void openBilibili(View v) {
        Intent intent = new Intent(getContext(), BrowseActivity.class);
        intent.putExtra("openUrl", "https://bilibili.com");
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the menu item as not handled.
        return false;
    }

    @Override
    protected int getLayoutId() {
        // Reuses ImageFragment's layout, which provides the recyclerView id both bindings look up.
        return R.layout.fragment_image;
    }
}
