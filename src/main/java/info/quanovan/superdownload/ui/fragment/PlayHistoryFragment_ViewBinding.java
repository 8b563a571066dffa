/*
 * Binds PlayHistoryFragment's mRecyclerView to the recyclerView id in its inflated layout and
 * clears the field on unbind.
 */
package info.quanovan.superdownload.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.quanovan.superdownload.R;

public class PlayHistoryFragment_ViewBinding implements Unbinder {
    private PlayHistoryFragment target;

    public PlayHistoryFragment_ViewBinding(PlayHistoryFragment target, View source) {
        this.target = target;

        // Throws if the layout has no such view or it is not a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PlayHistoryFragment target = this.target;
        // Unbinding twice throws, since target is nulled after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
