/*
 * Lists browsing history grouped under date headers. Each entry shows its title, its URL and the
 * site favicon, and a delete button removes the entry from both the list and BrowseRepository.
 */
package info.quanovan.superdownload.ui.adapter;

import android.net.Uri;
import android.view.View;

import com.jeffmony.videocache.utils.UrlUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.bean.BrowseHistoryHeader;
import info.quanovan.superdownload.util.dao.BrowseRepository;

import java.util.List;

public class BrowseHistoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    // item type 0: date header, 1: history entry
    public BrowseHistoryAdapter(List<MultiItemEntity> data) {
        super(data);
        addChildClickViewIds(R.id.btn_delete);
        addItemType(0, R.layout.item_history_header);
        addItemType(1, R.layout.item_browse_history);
        setOnItemChildClickListener((adapter, view, position) -> onHistoryItemChildClick(adapter, view, position));
    }

    private void onHistoryItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only history entries are deleted: the row leaves the adapter first, then the stored
        // record is removed asynchronously.
        MultiItemEntity item = getItem(position);
        if (item == null) return;
        if(item.getItemType() == 1) {
            if (view.getId() == R.id.btn_delete) {
                remove(item);
                BrowseRepository.deleteHistoryEntryAsync(((BrowseHistory) item));
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()){
            case 0:
                helper.setText(R.id.tv_date, ((BrowseHistoryHeader)item).getDate());
                break;
            case 1:
                BrowseHistory history = (BrowseHistory) item;
                helper.setText(R.id.tv_title, history.getTitle());
                helper.setText(R.id.tv_url, history.getUrl());
                final SimpleDraweeView icon = helper.getView(R.id.icon);
                // Tags the icon view with the adapter position it was bound for.
                icon.setTag(R.string.tag_position, helper.getAdapterPosition());
                String url = UrlUtils.getBaseUrl(history.getUrl());
                if (url.startsWith("https://m.bilibili"))
                    url = url.replace("https://m.bilibili", "https://www.bilibili");
                icon.setImageURI(Uri.parse(url+"favicon.ico"));
                break;
        }
    }
}
