/*
 * Binds the top bar and recycler view of a BrowseTagSortActivity layout to its fields, failing at
 * bind time if either is missing or of the wrong type, and nulls both on unbind, which may run
 * only once.
 */
package info.quanovan.superdownload.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;

public class BrowseTagSortActivity_ViewBinding implements Unbinder {
  private BrowseTagSortActivity target;

  public BrowseTagSortActivity_ViewBinding(BrowseTagSortActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BrowseTagSortActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.recyclerView = null;
  }
}
