/*
 * Base for list pages whose adapter supports multi-select. A long press on an item selects it and
 * starts choice mode, and later taps can toggle items through toggleItemSelection. Each change
 * posts a SelectionCount of selected and total items under the ENTER_CHOICE_MODE tag. Bus events
 * tagged DELETE_ALL_SELECTED and QUIT_CHOICE_MODE reach this class on the main thread. selectAll
 * is called by the page that owns this fragment.
 */
package info.quanovan.superdownload.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import info.quanovan.superdownload.base.LazyFragment;
import info.quanovan.superdownload.bean.SelectionCount;
import info.quanovan.superdownload.ui.adapter.BaseSelectAdapter;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class BaseSelectFragment extends LazyFragment {

    /**
     * Called for every selection operation, so it should return the adapter bound to the list each
     * time.
     */
    public abstract BaseSelectAdapter getSelectAdapter();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only long clicks are wired here; plain taps reach toggleItemSelection only if a subclass
        // calls it.
        getSelectAdapter().setOnItemLongClickListener((adapter, view, position) -> onItemLongClick(adapter, view, position));
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "DELETE_ALL_SELECTED")
    public void deleteAllSelected(String data) {
        onDeleteAllSelected();
    }

    /**
     * Empty by default, so a DELETE_ALL_SELECTED event does nothing unless a subclass overrides
     * this.
     */
    public void onDeleteAllSelected() {
    }

    public void selectAll() {
        getSelectAdapter().selectAll();
        // Rebinds every row so each one reflects the new selection.
        getSelectAdapter().notifyDataSetChanged();
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = getSelectAdapter().getItem(position);
        View v = view.findViewById(2131362249);
        if (item != null) {
            if (v != null) {
                // An item that is already selected is left as it is, and the long press is still
                // consumed.
                if (getSelectAdapter().isSelected(item)) {
                    return true;
                } else {
                    v.setVisibility(View.VISIBLE);
                    getSelectAdapter().select(item);
                    // Example: selecting the first of 10 items posts SelectionCount(1, 10).
                    EventBus.getDefault().post(new SelectionCount(getSelectAdapter().getSelectedItems().size(), getSelectAdapter().getData().size()), "ENTER_CHOICE_MODE");
                }
            }
        }
        // Returning true in every case consumes the long press.
        return true;
    }

    public boolean toggleItemSelection(BaseSelectAdapter adapter, View view, Object item) {
        // Toggling applies only while something is already selected; with an empty selection it
        // returns false so the caller can handle the tap normally.
        if (adapter.getSelectedItems().size() > 0) {
            View v = view.findViewById(2131362249);
            if (v != null) {
                if (adapter.isSelected(item)) {
                    adapter.deselect(item);
                    v.setVisibility(View.GONE);
                } else {
                    adapter.select(item);
                    v.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new SelectionCount(adapter.getSelectedItems().size(), adapter.getData().size()), "ENTER_CHOICE_MODE");
                return true;
            }
            //拦截
            return true;
        }
        return false;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "QUIT_CHOICE_MODE")
    public void quitChoiceMode(String data) {
        // Clears the selection and rebinds all rows without posting a SelectionCount.
        getSelectAdapter().clearSelection();
        getSelectAdapter().notifyDataSetChanged();
    }
}
