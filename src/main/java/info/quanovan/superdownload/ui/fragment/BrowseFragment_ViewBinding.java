/*
 * Assigns BrowseFragment's tv_input and rv_item fields from views found by id under the given
 * root, and fails if either view is absent or has the wrong type. unbind nulls both fields and
 * throws if called a second time.
 */
package info.quanovan.superdownload.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.quanovan.superdownload.R;

public class BrowseFragment_ViewBinding implements Unbinder {

    private BrowseFragment fragment;

    public BrowseFragment_ViewBinding(BrowseFragment fragment, View source) {
        this.fragment = fragment;
        fragment.tv_input = Utils.findRequiredViewAsType(source, R.id.tv_input, "field 'tv_input'", TextView.class);
        fragment.rv_item = Utils.findRequiredViewAsType(source, R.id.rv_item, "field 'rv_item'", androidx.recyclerview.widget.RecyclerView.class);
    }

    @Override
    public void unbind() {
        BrowseFragment target = this.fragment;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the fragment reference first is what makes a repeated unbind reach the
        // exception above.
        this.fragment = null;

        target.tv_input = null;
        target.rv_item = null;
    }
}
