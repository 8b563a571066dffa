/*
 * Binds the tab bar, pager and add button into a TransportFragment and routes debounced clicks on
 * the add button to its add method. unbind clears those fields and removes the listener, and it
 * throws if called a second time.
 */
package info.quanovan.superdownload.ui.fragment;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2;

public class TransportFragment_ViewBinding implements Unbinder {
  private TransportFragment target;

  /**
   * Held only so that unbind can detach the click listener.
   */
  private View view2131362027;

  public TransportFragment_ViewBinding(final TransportFragment target, View source) {
    this.target = target;

    View view;
    target.mTabSegment = Utils.findRequiredViewAsType(source, 2131362365, "field 'mTabSegment'", QMUITabSegment2.class);
    target.viewPager = Utils.findRequiredViewAsType(source, 2131362247, "field 'viewPager'", ViewPager2.class);
    // One required lookup fills fab_comment and carries the click handler; castView throws if that
    // view is not a FloatingActionButton.
    view = Utils.findRequiredView(source, 2131362027, "field 'fab_comment' and method 'add'");
    target.fab_comment = Utils.castView(view, 2131362027, "field 'fab_comment'", FloatingActionButton.class);
    view2131362027 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
  }

  @Override
  public void unbind() {
    TransportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabSegment = null;
    target.viewPager = null;
    target.fab_comment = null;

    view2131362027.setOnClickListener(null);
    view2131362027 = null;
  }
}
