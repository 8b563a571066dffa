/*
 * Shows one ImageData in a full-screen zoomable dialog, sized from its known dimensions and loaded
 * through Fresco, with a resolution and size label. The image travels in the fragment arguments:
 * newInstance stores it, initViews reads it into the image field, and initData and loadImage use
 * that field afterwards. The download button deletes a local image through MediaStoreHelper and
 * posts DELETE_IMAGE so the image grid drops it, or saves a remote image with ImageSaver. Load
 * failures show a snackbar whose action calls loadImage again.
 */
package info.quanovan.superdownload.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qmuiteam.qmui.widget.QMUILoadingView;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseDialogFragment;
import info.quanovan.superdownload.bean.ImageData;
import info.quanovan.superdownload.fresco.FrescoImageFactory;
import info.quanovan.superdownload.ui.view.zoomable.ZoomableDraweeView;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.FileSizeUtils;
import info.quanovan.superdownload.util.ImageSaver;
import info.quanovan.superdownload.util.MediaStoreHelper;
import info.quanovan.superdownload.util.ToastUtils;

import okhttp3.Headers;

import org.simple.eventbus.EventBus;

public class PreviewImageFragment extends BaseDialogFragment {
    @BindView(R.id.cl_parent)
    ConstraintLayout cl_parent;
    @BindView(R.id.iv_content)
    ZoomableDraweeView iv_content;
    @BindView(R.id.iv_download)
    ImageView iv_download;
    @BindView(R.id.tv_resolution)
    TextView tv_resolution;
    @BindView(R.id.loadingView)
    QMUILoadingView loadingView;

    /**
     * Set in initViews from the arguments; every later method reads it, so it must be set before
     * initData runs.
     */
    ImageData image;

    /**
     * One listener is shared by every controller loadImage builds, including retries.
     */
    ControllerListener controllerListener = new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {

        @Override
        public void onFailure(String id, Throwable throwable) {
            // Returns early once the bound views are null, so a callback arriving after they are
            // cleared changes nothing.
            if (loadingView == null) return;
            loadingView.setVisibility(View.GONE);
            SnackbarUtils snackbar = SnackbarUtils.with(cl_parent);
            snackbar.setMessage("原图加载失败, 请稍后重试!");
            snackbar.setAction("重新加载", v -> onRetryClick(v));
            snackbar.setDuration(0);
            snackbar.show();
        }

        private void onRetryClick(View v) {
            loadImage();
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            if (imageInfo == null) return;
            if (loadingView == null) return;

            loadingView.setVisibility(View.GONE);
            // The label shows getWidth() x getHeight(). The aspect ratio uses the same pair, so getWidth() 1200 and getHeight()
            // 800 give 1.5.
            tv_resolution.setText(imageInfo.getWidth() + " x " + imageInfo.getHeight());
            ViewGroup.LayoutParams layoutParams = iv_content.getLayoutParams();
            // With WRAP_CONTENT height, the drawee view derives its height from its width and the
            // aspect ratio set next.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            iv_content.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
        }
    };

    public PreviewImageFragment() {
        ScreenUtils.getScreenHeight();
        SizeUtils.dp2px(30.0F);
        SizeUtils.dp2px(100.0F);
    }

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this configures the dialog window: no title, no decor
        // padding, full-screen size, centered, a custom enter and exit animation and a plain
        // ColorDrawable background.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.CENTER;
        windowParams.windowAnimations = R.style.PreviewImageDialogAnim;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable());
        return R.layout.fragment_preview_image;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts with the stored dimensions and appends the formatted file size only when it is
        // nonzero; onFinalImageSet later overwrites the text with the decoded dimensions alone.
        tv_resolution.setText(image.getW() + " x " + image.getH());
        if (image.getSize() != 0) {
            tv_resolution.append("   " + FileSizeUtils.format(image.getSize()));
        }
        loadImage();
        // Tapping the image itself closes the preview, as does tapping the background through
        // onClick(View).
        iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void initViews() {
        image = (ImageData)getArguments().getSerializable("image");
        // Both dimensions must be nonzero to size the view, which also avoids dividing by zero.
        // Example: screen width 1080 with an 800 x 1200 image gives height (1200 / 800) x 1080 =
        // 1620.
        if (image.getH() != 0 && image.getW() != 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_content.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth();
            layoutParams.height = (int) (((float) image.getH() / image.getW()) * layoutParams.width);
            iv_content.setLayoutParams(layoutParams);
        }
        // Local images show a delete icon on the same button whose click handler deletes instead
        // of saving.
        if (image.isLocal()) {
            iv_download.setImageResource(R.drawable.ic_delete);
        }
    }

    @Override
    protected void initListeners() {

    }

    private void loadImage() {
        // Called again by the snackbar retry, so each call restarts the spinner and replaces the
        // controller.
        loadingView.start();
        // A zero width selects a pipeline built for this request by FrescoImageFactory, carrying a
        // Referer header when the image has a referer. Otherwise the shared Fresco pipeline loads
        // getUri(), or the parsed URL when that is null.
        if (image.getW() == 0) {
            Headers headers = null;
            if (CollectionUtils.isNotEmpty(image.getReferer())) {
                headers = new Headers.Builder().add("Referer", image.getReferer()).build();
            }

            PipelineDraweeControllerBuilder controllerBuilder = new PipelineDraweeControllerBuilderSupplier(getContext(),
                    FrescoImageFactory.create(getContext(), headers, true),
                    null).get();
            controllerBuilder.setAutoPlayAnimations(true);
            controllerBuilder.setControllerListener(controllerListener);
            iv_content.setController(controllerBuilder.setUri(Uri.parse(image.getUrl())).build());
        } else {
            PipelineDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            controllerBuilder.setAutoPlayAnimations(true);
            controllerBuilder.setControllerListener(controllerListener);
            com.facebook.drawee.controller.AbstractDraweeController controller = controllerBuilder.setUri(image.getUri() == null ?
                    Uri.parse(image.getUrl()) : image.getUri()).build();
            iv_content.setController(controller);

        }
    }

    public static PreviewImageFragment newInstance(ImageData info) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        // The image goes into the arguments bundle, which the fragment framework restores when the
        // dialog is recreated.
        bundle.putSerializable("image", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showIn(FragmentActivity activity) {
        try {
            // Any exception from show is printed and swallowed, so the preview simply doesn't
            // appear.
            this.show(activity.getSupportFragmentManager(), "PreviewImageFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.cl_parent)
    void onClick(View v) {
        if (v.getId() == R.id.cl_parent) {
            dismiss();
        }
    }

    @OnClick(R.id.iv_download)
    void onClick() {
        // On success, the DELETE_IMAGE post lets ImageFragment remove the item before this dialog
        // closes; on failure the dialog stays open with a warning.
        if (image.isLocal()) {
            boolean deleted = MediaStoreHelper.deleteImage(this,
                    image.getUri(), image.getUrl());
            if (deleted) {
                EventBus.getDefault().post(image, "DELETE_IMAGE");
                dismiss();
            } else {
                ToastUtils.showWarning("操作失败!");

            }
        } else {
            ImageSaver.saveImage(getContext(), image.getUrl());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1001 with an OK result, the delete is attempted again with the same URI
        // and URL, followed by the same post-and-dismiss or warning as the button.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            boolean deleted = MediaStoreHelper.deleteImage(this,
                    image.getUri(), image.getUrl());
            if (deleted) {
                EventBus.getDefault().post(image, "DELETE_IMAGE");
                dismiss();
            } else {
                ToastUtils.showWarning("删除失败!");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
