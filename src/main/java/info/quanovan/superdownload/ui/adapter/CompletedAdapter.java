/*
 * Lists downloaded video cache entries showing a selection mark, the task name, formatted details
 * and a size. The delete button is registered for child-click callbacks.
 */
package info.quanovan.superdownload.ui.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jeffmony.videocache.model.VideoCacheInfo;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.util.CompletedInfoFormatter;
import info.quanovan.superdownload.util.FileSizeUtils;

import java.util.List;

public class CompletedAdapter extends BaseSelectAdapter<VideoCacheInfo, BaseViewHolder> {
    public CompletedAdapter(List<VideoCacheInfo> data) {
        super(R.layout.item_downloaded, data);
        addChildClickViewIds(R.id.btn_del);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCacheInfo item) {
        // The check mark follows the selection list in BaseSelectAdapter, so rows change only
        // after the caller refreshes them.
        helper.setGone(R.id.iv_selected, !isSelected(item));
        helper.setText(R.id.tv_title, item.getTaskName());
        helper.setText(R.id.tv_info, CompletedInfoFormatter.format(item));
        // show downloaded/total size unless the total is unknown or the state is 5
        if (item.getTotalSize()!=0&&item.getTaskState()!=5) {
            helper.setText(R.id.tv_size, FileSizeUtils.format(item.getCachedSize()) + "/" + FileSizeUtils.format(item.getTotalSize()));
        } else {
            // When the total is unknown or the state is 5, only the downloaded size is shown.
            helper.setText(R.id.tv_size, FileSizeUtils.format(item.getCachedSize()));
        }
    }
}
