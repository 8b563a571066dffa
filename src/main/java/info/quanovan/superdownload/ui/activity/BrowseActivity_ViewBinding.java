/*
 * Binds fifteen views of a BrowseActivity layout to its fields and routes clicks on five
 * bottom-bar icons (back, go, play, download, more) to the activity's single onBottomClick method.
 * Each clickable view is also kept in a field of this binder, so unbind can still reach it to
 * remove its listener after the activity's field has been cleared. Views are checked for existence
 * and type when bound, so layout mismatches fail in the constructor. Unbind must follow
 * construction and may run only once.
 */
package info.quanovan.superdownload.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;

public class BrowseActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings were already released.
   */
  private BrowseActivity target;

  /**
   * Own handle to the back icon, independent of target.iv_back, so unbind can detach its listener;
   * the four fields below do the same for the other icons.
   */
  private View viewIvBack;

  private View viewIvGo;

  private View viewIvPlay;

  private View viewIvDownload;

  private View viewIvMore;

  /**
   * target is final because each anonymous listener captures it and calls it when clicked.
   */
  public BrowseActivity_ViewBinding(final BrowseActivity target, View source) {
    this.target = target;

    // The field is named topbar while the layout id is topBar; the quoted text names the field for
    // the error message.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topbar'", QMUITopBarLayout.class);
    target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'fl_parent'", FrameLayout.class);
    // findRequiredView returns a plain View so it can serve both the field and the click listener;
    // castView then checks that it is an ImageView before assigning it.
    View view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onBottomClick'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    viewIvBack = view;
    // Butterknife's DebouncingOnClickListener filters rapid repeat clicks before calling doClick,
    // and all five icons call the same onBottomClick, which must tell them apart by the view it
    // receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomClick(v);
      }
    });
    // The local view variable is reused for each icon; the previous one is already stored in its
    // own binder field, so nothing is lost.
    view = Utils.findRequiredView(source, R.id.iv_go, "field 'iv_go' and method 'onBottomClick'");
    target.iv_go = Utils.castView(view, R.id.iv_go, "field 'iv_go'", ImageView.class);
    viewIvGo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'onBottomClick'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    viewIvPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download, "field 'iv_download' and method 'onBottomClick'");
    target.iv_download = Utils.castView(view, R.id.iv_download, "field 'iv_download'", ImageView.class);
    viewIvDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'iv_more' and method 'onBottomClick'");
    target.iv_more = Utils.castView(view, R.id.iv_more, "field 'iv_more'", ImageView.class);
    viewIvMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomClick(v);
      }
    });
    // The remaining views need no click handling, so they are looked up and type-checked in one
    // step.
    target.iv_html_icon = Utils.findRequiredViewAsType(source, R.id.iv_html_icon, "field 'iv_html_icon'", ImageView.class);
    target.et_input = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'et_input'", EditText.class);
    target.fl_history = Utils.findRequiredViewAsType(source, R.id.fl_history, "field 'fl_history'", FrameLayout.class);
    target.rv_history = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'rv_history'", RecyclerView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    // view_mark is bound as a plain View, so no type cast is checked for it.
    target.view_mark = Utils.findRequiredView(source, R.id.view_mark, "field 'view_mark'");
    target.fl_web_bottom_layout = Utils.findRequiredViewAsType(source, R.id.fl_web_bottom_layout, "field 'fl_web_bottom_layout'", FrameLayout.class);
    target.ll_bottom_bar = Utils.findRequiredViewAsType(source, R.id.ll_bottom_bar, "field 'll_bottom_bar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BrowseActivity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All fifteen activity fields are nulled first; the listener cleanup below uses the binder's
    // own saved views, not these fields.
    target.topbar = null;
    target.fl_parent = null;
    target.iv_back = null;
    target.iv_go = null;
    target.iv_play = null;
    target.iv_download = null;
    target.iv_more = null;
    target.iv_html_icon = null;
    target.et_input = null;
    target.fl_history = null;
    target.rv_history = null;
    target.iv_right = null;
    target.view_mark = null;
    target.fl_web_bottom_layout = null;
    target.ll_bottom_bar = null;

    // Removing each listener breaks the link from the view back to the captured activity; without
    // it the views would still call onBottomClick after unbind.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvGo.setOnClickListener(null);
    viewIvGo = null;
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvDownload.setOnClickListener(null);
    viewIvDownload = null;
    viewIvMore.setOnClickListener(null);
    viewIvMore = null;
  }
}
