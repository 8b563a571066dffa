/*
 * Shows device images in a three-column staggered grid after asking for storage permission, and
 * lets the user select and delete them or open a preview. initListeners starts the permission
 * request. A grant, a denial with prompting turned off, or the dialog's cancel button all lead to
 * loadImages, which queries MediaStoreHelper and replaces the adapter list. A denial with
 * prompting on shows a reusable dialog whose confirm button either asks again or opens the
 * permission settings page, and onActivityResult reloads once access is granted. EventBus tags let
 * other screens remove a deleted image or force a full reload.
 */
package info.quanovan.superdownload.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.ImageData;
import info.quanovan.superdownload.ui.adapter.BaseSelectAdapter;
import info.quanovan.superdownload.ui.adapter.ImageAdapter;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.MediaStoreHelper;
import info.quanovan.superdownload.util.DialogUtils;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.prefs.PermissionSettings;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ImageFragment extends BaseSelectFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Starts with no data; loadImages fills it and the delete paths remove from it. It is also
     * what getSelectAdapter hands to the selection handling of BaseSelectFragment.
     */
    ImageAdapter adapter = new ImageAdapter(null);

    /**
     * Built on the first prompting denial and reused afterwards; onDestroy dismisses it.
     */
    MaterialDialog dialog = null;
    /**
     * Copied from each onDenied call before the dialog shows, so the confirm handler acts on the
     * latest denial: false repeats the request, true goes to the settings page.
     */
    boolean neverAskAgain = false;

    public ImageFragment() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The empty onDetachedFromWindow override replaces the layout manager's own detach
        // handling, so none of it runs when the list detaches.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
            }
        });
        // Each item reports a span size of 1.
        adapter.setGridSpanSizeLookup((gridLayoutManager, viewType, position) -> 1);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position)
                -> onItemClick(adapter, view, position));
    }

    /**
     * Receives the ImageData that PreviewImageFragment posts under this tag after deleting a local
     * image, and drops the matching item from the grid.
     */
    @Subscriber(tag = "DELETE_IMAGE", mode = ThreadMode.MAIN)
    public void deleteImage(ImageData item) {
        if (adapter != null) {
            adapter.remove(item);
        }
    }

    @Override
    protected void initListeners() {
        requestStoragePermission();
    }

    @Override
    public void onDeleteAllSelected() {
        // Returns early when nothing is selected, so no delete request is made for an empty
        // selection.
        if (adapter == null || CollectionUtils.isEmpty(adapter.getSelectedItems())) {
            return;
        }
        // On a false result the list is left unchanged and only a failure toast is shown.
        boolean isSuccess = MediaStoreHelper.deleteImages(this, adapter.getSelectedItems());
        if (isSuccess) {
            adapter.getData().removeAll(adapter.getSelectedItems());
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.show("操作失败!");
        }
    }

    @Override
    public BaseSelectAdapter getSelectAdapter() {
        return adapter;
    }

    private void loadImages() {
        // queryImages runs inside flatMap, so the MediaStore query happens when the chain is
        // subscribed; the empty string only starts the chain and is ignored. The list reaches
        // onNext through bindLifecycle() and replaces the adapter's data wholesale.
        Observable.just("")
                .flatMap(s -> queryImages(s))
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<ImageData>>() {
                    @Override
                    public void onNext(@NonNull List<ImageData> imageData) {
                        adapter.setList(imageData);
                    }

                    @Override
                    public void onFinally() {
                    }
                });
    }

    /**
     * Wraps an already computed result: queryLocalImages runs when this method is called, not when
     * the returned source is subscribed.
     */
    private ObservableSource queryImages(String s) throws Throwable {
        return Observable.just(MediaStoreHelper.queryLocalImages(getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is handled, and a reload happens only if storage access is now
        // granted; otherwise the grid stays as it was.
        if (requestCode == 1025) {
            // 从权限设置页返回后, 已授权则加载图片
            if (XXPermissions.isGranted(getActivity(), Permission.Group.STORAGE)) {
                loadImages();
            }
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ImageData item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // A true return means the tap was used by selection handling, so no preview opens.
        boolean selected = toggleItemSelection(this.adapter, view, item);
        if (selected) {
            return;
        }
        // Otherwise the tapped image opens in a full-screen preview dialog hosted by the activity.
        PreviewImageFragment fragment = PreviewImageFragment.newInstance(item);
        fragment.showIn(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismiss(dialog);
    }

    /**
     * The string payload is ignored; any post with this tag reruns the full permission request and
     * reload.
     */
    @Subscriber(tag = "REFRESH_IMAGE_DATA", mode = ThreadMode.MAIN)
    public void refreshData(String data) {
        initListeners();
    }

    private void requestStoragePermission() {
        XXPermissions request = XXPermissions.with(this);
        request.permission(Permission.Group.STORAGE);
        request.request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> list, boolean never) {
                // With prompting turned off, a denial still loads with whatever access exists
                // instead of showing the dialog.
                if (!PermissionSettings.isStoragePrompt()) {
                    loadImages();
                    return;
                }
                neverAskAgain = never;
                if (dialog == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title("提示");
                    builder.content("查看与修改本地图片需要文件存储权限, 请点击确认按钮授予!");
                    builder.positiveText("确认");
                    // The listener is empty because the checkbox state is read later through
                    // isPromptCheckBoxChecked in the button handlers. Ticking it stores false as
                    // the prompt preference, so the next denial skips the dialog.
                    builder.checkBoxPrompt("不再提示", false, (compoundButton, checked) ->
                    {
                    });
                    builder.onPositive((materialDialog, dialogAction) -> onPositiveClick(materialDialog, dialogAction));
                    builder.negativeText("取消");
                    builder.onNegative((materialDialog, dialogAction) -> onNegativeClick(materialDialog, dialogAction));
                    // Neither outside touches nor the back key close the dialog, so it ends only
                    // through one of its two buttons.
                    builder.canceledOnTouchOutside(false);
                    builder.cancelable(false);
                    dialog = builder.build();
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            private void onNegativeClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // Stores the negation of isPromptCheckBoxChecked() as the prompt preference, then loads anyway with
                // whatever access exists.
                PermissionSettings.setStoragePrompt(!materialDialog.isPromptCheckBoxChecked());
                loadImages();
            }

            private void onPositiveClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // When false, the permission request is simply repeated. When true, the preference
                // is saved and XXPermissions.startPermissionActivity is called instead.
                if (!neverAskAgain) {
                    // This re-enters requestStoragePermission with a new callback, so a further
                    // denial comes back to onDenied and can show the same dialog again.
                    requestStoragePermission();
                } else {
                    PermissionSettings.setStoragePrompt(!materialDialog.isPromptCheckBoxChecked());
                    XXPermissions.startPermissionActivity(ImageFragment.this, Permission.Group.STORAGE);
                }
            }

            @Override
            public void onGranted(List<String> list, boolean all) {
                loadImages();
            }
        });
    }

    @Override
    public void lazyLoad() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }
}
