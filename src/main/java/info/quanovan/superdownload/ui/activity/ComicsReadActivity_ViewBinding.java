/*
 * Connects ComicsReadActivity's layout to its fields and click handler. The constructor looks up
 * seven required views by id and assigns them, then wires the back, prev, next and chapters
 * buttons to viewClick through debouncing listeners. unbind reverses this once, nulling every
 * field and listener, so code such as loadDirectory's onNext sees null views afterwards.
 */
package info.quanovan.superdownload.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.ui.view.DirectoryView;
import info.quanovan.superdownload.ui.view.ZoomableRecyclerView;

public class ComicsReadActivity_ViewBinding implements Unbinder {
  private ComicsReadActivity target;

  /**
   * Button views are kept only so unbind can detach their listeners.
   */
  private View backView;

  private View prevView;

  private View nextView;

  private View chaptersView;

  public ComicsReadActivity_ViewBinding(final ComicsReadActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name when the id is missing from the
    // layout or the view has another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", ZoomableRecyclerView.class);
    target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'fl_parent'", FrameLayout.class);
    target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", RelativeLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
    target.directoryView = Utils.findRequiredViewAsType(source, R.id.directory_view, "field 'directoryView'", DirectoryView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'viewClick'");
    backView = view;
    // DebouncingOnClickListener drops further clicks until the current one is handled, so a double
    // tap calls viewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_prev, "method 'viewClick'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'viewClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_chapters, "method 'viewClick'");
    chaptersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ComicsReadActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.fl_parent = null;
    target.ll_top = null;
    target.rl_bottom = null;
    target.tv_title = null;
    target.tv_info = null;
    target.directoryView = null;

    backView.setOnClickListener(null);
    backView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    chaptersView.setOnClickListener(null);
    chaptersView = null;
  }
}
