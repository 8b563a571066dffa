/*
 * Connects a SettingFragment to its inflated layout. The constructor looks up fifteen views and
 * stores them in the fragment's fields, and it attaches a click listener to seventeen views that
 * all forward to the fragment's single onClick. Two views, tv_count_remove and tv_count_add, are
 * both stored and clickable. unbind reverses these steps and may be called only once, because a
 * second call throws. The fragment's bound fields hold views only between construction and unbind.
 */
package info.quanovan.superdownload.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as released.
   */
  private SettingFragment target;

  /**
   * Each view field holds a clickable view so that unbind can remove its listener. The number in
   * the name is the id that view was looked up with.
   */
  private View view2131362422;

  private View view2131362421;

  private View view2131362136;

  private View view2131362147;

  private View view2131362140;

  private View view2131362129;

  private View view2131362455;

  private View view2131362148;

  private View view2131362123;

  private View view2131362149;

  private View view2131362296;

  private View view2131362134;

  private View view2131362292;

  private View view2131362293;

  private View view2131362295;

  private View view2131362048;

  private View view2131362049;

  /**
   * source is the root searched for every id. Every lookup is required, so a missing view or a
   * view of the wrong type throws instead of leaving a field null.
   */
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text only names the field in the error message if the lookup fails.
    target.tv_cache = Utils.findRequiredViewAsType(source, 2131362418, "field 'tv_cache'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, 2131362471, "field 'tv_version'", TextView.class);
    target.tv_video_download_path = Utils.findRequiredViewAsType(source, 2131362474, "field 'tv_video_download_path'", TextView.class);
    target.tv_image_download_path = Utils.findRequiredViewAsType(source, 2131362440, "field 'tv_image_download_path'", TextView.class);
    target.tv_home_position = Utils.findRequiredViewAsType(source, 2131362437, "field 'tv_home_position'", TextView.class);
    target.tv_add_position = Utils.findRequiredViewAsType(source, 2131362416, "field 'tv_add_position'", TextView.class);
    target.tv_video_direction = Utils.findRequiredViewAsType(source, 2131362473, "field 'tv_video_direction'", TextView.class);
    target.cb_wifi_warn = Utils.findRequiredViewAsType(source, 2131361908, "field 'cb_wifi_warn'", CheckBox.class);
    target.cb_ignore_ts_error = Utils.findRequiredViewAsType(source, 2131361905, "field 'cb_ignore_ts_error'", CheckBox.class);
    target.tv_press_long = Utils.findRequiredViewAsType(source, 2131362453, "field 'tv_press_long'", TextView.class);
    target.tv_video_core = Utils.findRequiredViewAsType(source, 2131362472, "field 'tv_video_core'", TextView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, 2131362420, "field 'tv_count'", TextView.class);
    // One lookup serves both the tv_count_remove field and its click handler; castView checks that
    // the view it finds is a TextView.
    view = Utils.findRequiredView(source, 2131362422, "field 'tv_count_remove' and method 'onClick'");
    target.tv_count_remove = Utils.castView(view, 2131362422, "field 'tv_count_remove'", TextView.class);
    view2131362422 = view;
    // The debouncing listener filters rapid repeated taps and calls doClick once per accepted tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every handler passes the clicked view to the same method, so onClick has to tell the
        // buttons apart by that view.
        target.onClick(p0);
      }
    });
    // Same pattern as tv_count_remove, applied to the tv_count_add field.
    view = Utils.findRequiredView(source, 2131362421, "field 'tv_count_add' and method 'onClick'");
    target.tv_count_add = Utils.castView(view, 2131362421, "field 'tv_count_add'", TextView.class);
    view2131362421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // A plain field binding with no click handler; it is the last view stored in the fragment.
    target.cb_small_player = Utils.findRequiredViewAsType(source, 2131361907, "field 'cb_small_player'", CheckBox.class);
    // From here on the views are only made clickable and are not stored in the fragment.
    view = Utils.findRequiredView(source, 2131362148, "method 'onClick'");
    // This reference is held only so that unbind can reach the view.
    view2131362148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362296, "method 'onClick'");
    view2131362296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362129, "method 'onClick'");
    view2131362129 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The order of these blocks does not follow the field declarations; it has no effect because
    // each block is independent.
    view = Utils.findRequiredView(source, 2131362048, "method 'onClick'");
    view2131362048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362049, "method 'onClick'");
    view2131362049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362292, "method 'onClick'");
    view2131362292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362149, "method 'onClick'");
    view2131362149 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362136, "method 'onClick'");
    view2131362136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362293, "method 'onClick'");
    view2131362293 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362140, "method 'onClick'");
    view2131362140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362147, "method 'onClick'");
    view2131362147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362134, "method 'onClick'");
    view2131362134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362123, "method 'onClick'");
    view2131362123 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131362295, "method 'onClick'");
    view2131362295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This is the last listener; after it, all seventeen clickable views forward to onClick.
    view = Utils.findRequiredView(source, 2131362455, "method 'onClick'");
    view2131362455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * When it returns, the fragment's bound fields are null and these views no longer forward
   * clicks.
   */
  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind finds target null and throws rather than touching fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the steps below, so the binding counts as released even if a later step
    // throws.
    this.target = null;

    // Dropping these references lets the views be released while the fragment object itself stays
    // alive.
    target.tv_cache = null;
    target.tv_version = null;
    target.tv_video_download_path = null;
    target.tv_image_download_path = null;
    target.tv_home_position = null;
    target.tv_add_position = null;
    target.tv_video_direction = null;
    target.cb_wifi_warn = null;
    target.cb_ignore_ts_error = null;
    target.tv_press_long = null;
    target.tv_video_core = null;
    target.tv_count = null;
    target.tv_count_remove = null;
    target.tv_count_add = null;
    target.cb_small_player = null;

    // Listeners are removed from the stored views because each one captures the fragment and would
    // keep it reachable from the views.
    view2131362422.setOnClickListener(null);
    view2131362422 = null;
    view2131362421.setOnClickListener(null);
    view2131362421 = null;
    view2131362148.setOnClickListener(null);
    view2131362148 = null;
    view2131362296.setOnClickListener(null);
    view2131362296 = null;
    view2131362129.setOnClickListener(null);
    view2131362129 = null;
    view2131362048.setOnClickListener(null);
    view2131362048 = null;
    view2131362049.setOnClickListener(null);
    view2131362049 = null;
    view2131362292.setOnClickListener(null);
    view2131362292 = null;
    view2131362149.setOnClickListener(null);
    view2131362149 = null;
    view2131362136.setOnClickListener(null);
    view2131362136 = null;
    view2131362293.setOnClickListener(null);
    view2131362293 = null;
    view2131362140.setOnClickListener(null);
    view2131362140 = null;
    view2131362147.setOnClickListener(null);
    view2131362147 = null;
    view2131362134.setOnClickListener(null);
    view2131362134 = null;
    view2131362123.setOnClickListener(null);
    view2131362123 = null;
    view2131362295.setOnClickListener(null);
    view2131362295 = null;
    view2131362455.setOnClickListener(null);
    view2131362455 = null;
  }
}
