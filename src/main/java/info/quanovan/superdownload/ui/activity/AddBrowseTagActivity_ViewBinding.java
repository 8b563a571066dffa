/*
 * Binds the twelve views of an AddBrowseTagActivity layout to that activity's fields, then clears
 * them again on unbind. The constructor looks up each view by id and checks its type through
 * Utils, so a missing or mistyped view fails at bind time rather than later. No click listeners
 * are attached, so unbind only has to null fields. Construction must come first, and unbind may
 * run only once.
 */
package info.quanovan.superdownload.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;

public class AddBrowseTagActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private AddBrowseTagActivity target;

  public AddBrowseTagActivity_ViewBinding(AddBrowseTagActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws rather than returning null when the id is absent or the view
    // is not the given class, and the quoted text names the field in that error.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    target.et_url = Utils.findRequiredViewAsType(source, R.id.et_url, "field 'et_url'", EditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.tv_add = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tv_add'", TextView.class);
    target.ll_preview = Utils.findRequiredViewAsType(source, R.id.ll_preview, "field 'll_preview'", LinearLayout.class);
    target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    target.tv_custom = Utils.findRequiredViewAsType(source, R.id.tv_custom, "field 'tv_custom'", TextView.class);
    target.tv_recommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'tv_recommend'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddBrowseTagActivity target = this.target;
    // A second unbind fails loudly here instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder drops its own reference before clearing the fields, so afterwards it no longer
    // points at the activity.
    this.target = null;

    // All twelve fields are reset so the activity keeps no references to views of the unbound
    // layout.
    target.topBar = null;
    target.et_url = null;
    target.et_name = null;
    target.tv_add = null;
    target.ll_preview = null;
    target.ll_top = null;
    target.iv_icon = null;
    target.tv_name = null;
    target.tv_delete = null;
    target.tv_custom = null;
    target.tv_recommend = null;
    target.recyclerView = null;
  }
}
