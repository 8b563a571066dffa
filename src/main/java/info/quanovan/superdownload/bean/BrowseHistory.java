/*
 * Holds one visited page as plain fields that BrowseHistoryDao copies to and from its table, and
 * also serves as one row of the history list beside the date headers.
 */
package info.quanovan.superdownload.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One visited page, stored by BrowseHistoryDao. In the history list it is item type 1.
 */
public class BrowseHistory implements MultiItemEntity {
    /**
     * Null until the row is inserted; the DAO then writes the new row id back into it.
     */
    private Long id;
    private String title;
    private String url;
    private long createTime;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
