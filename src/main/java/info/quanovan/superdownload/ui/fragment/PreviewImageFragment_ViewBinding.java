/*
 * Binds the preview fragment's views by id into its fields and sends clicks on the parent layout
 * and on the download icon to the fragment's two onClick overloads. unbind undoes this: it clears
 * the fragment's fields and both click listeners.
 */
package info.quanovan.superdownload.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUILoadingView;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.ui.view.zoomable.ZoomableDraweeView;

public class PreviewImageFragment_ViewBinding implements Unbinder {
  private PreviewImageFragment target;

  /**
   * Kept so unbind can detach the parent layout's click listener after the fragment's own field
   * has been nulled.
   */
  private View viewClParent;

  private View viewIvDownload;

  /**
   * Every lookup is required and throws if the id is missing from source, so the layout must
   * contain all five views; the debouncing listeners drop rapid repeat clicks.
   */
  public PreviewImageFragment_ViewBinding(final PreviewImageFragment target, View source) {
    this.target = target;

    View view;
    target.iv_content = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'iv_content'", ZoomableDraweeView.class);
    view = Utils.findRequiredView(source, R.id.cl_parent, "field 'cl_parent' and method 'onClick'");
    target.cl_parent = Utils.castView(view, R.id.cl_parent, "field 'cl_parent'", ConstraintLayout.class);
    viewClParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The parent layout passes the clicked view, while the download icon below calls the
        // no-argument onClick.
        target.onClick(clickedView);
      }
    });
    target.tv_resolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'tv_resolution'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", QMUILoadingView.class);
    view = Utils.findRequiredView(source, R.id.iv_download, "field 'iv_download' and method 'onClick'");
    target.iv_download = Utils.castView(view, R.id.iv_download, "field 'iv_download'", ImageView.class);
    viewIvDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    PreviewImageFragment target = this.target;
    // A second unbind on the same binding throws, so unbind must run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_content = null;
    target.cl_parent = null;
    target.tv_resolution = null;
    target.loadingView = null;
    target.iv_download = null;

    // Clearing the listeners stops the views from holding the fragment through the anonymous click
    // handlers.
    viewClParent.setOnClickListener(null);
    viewClParent = null;
    viewIvDownload.setOnClickListener(null);
    viewIvDownload = null;
  }
}
