/*
 * Adds a list of selected items to a BaseQuickAdapter; subclasses call isSelected when binding
 * rows. Membership is tested with the items' equals, and none of these methods refresh the views.
 */
package info.quanovan.superdownload.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {
    private List<T> selectedItems = new ArrayList<>();

    public BaseSelectAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void select(T item) {
        // Unlike selectAll, this does not check for duplicates, so selecting an item twice stores
        // it twice and deselect removes only one copy.
        this.selectedItems.add(item);
    }
    public List<T> getSelectedItems() {
        // Returns the live list, not a copy.
        return selectedItems;
    }

    public boolean isSelected(T item) {
        return this.selectedItems.contains(item);
    }

    public void clearSelection() {
        this.selectedItems.clear();
    }
    public void deselect(T item) {
        this.selectedItems.remove(item);
    }

    public void selectAll() {
        for (T t: getData() ){
            if(!isSelected(t)) {
                selectedItems.add(t);
            }
        }
    }
}
