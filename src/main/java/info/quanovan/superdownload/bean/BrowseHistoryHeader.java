/*
 * Wraps a date string that is fixed in the constructor, with no setter, as a list row whose type 0
 * sets it apart from BrowseHistory rows.
 */
package info.quanovan.superdownload.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Date header of the history list (item type 0).
 */
public class BrowseHistoryHeader implements MultiItemEntity {
    private String date;

    public BrowseHistoryHeader(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
