/*
 * Lists cached videos by name, drawing the selected one in purple and the others in white. Only
 * one selection is kept. setSelectedInfo only stores the item, so rows show a new selection only
 * when they are bound again.
 */
package info.quanovan.superdownload.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.ColorUtil;

import java.util.List;

public class VideoSelectAdapter extends BaseQuickAdapter<VideoCacheInfo, BaseViewHolder> {
    /**
     * Stays unset until setSelectedInfo is called. The comparison below reads its URL only after
     * it passes CollectionUtils.isNotEmpty.
     */
    VideoCacheInfo selectedInfo;

    public VideoSelectAdapter(List<VideoCacheInfo> data) {
        super(R.layout.item_video_select, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoCacheInfo item) {
        holder.setText(R.id.filename, item.getTaskName());

        if (isSelected(item)) {
            holder.setTextColor(R.id.filename, ColorUtil.getColor(R.color.md_purple_500));
        } else {
            holder.setTextColor(R.id.filename, ColorUtil.getColor(R.color.white));
        }
    }

    public boolean isSelected(VideoCacheInfo item) {
        // Matches on getUrl() rather than object identity, so an equal entry in a reloaded list still
        // shows as selected.
        return CollectionUtils.isNotEmpty(selectedInfo) && selectedInfo.getUrl().equals(item.getUrl());
    }

    /**
     * Stores the given item as the single selection. Later checks compare only its URL.
     */
    public void setSelectedInfo(VideoCacheInfo item) {
        this.selectedInfo = item;
    }
}
