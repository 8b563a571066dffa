/*
 * Shows browsing-history entries with their title, their URL and the site's favicon. The adapter
 * registers its own child-click handler. Tapping an entry's setting view removes the entry from
 * the list and then deletes it from storage asynchronously through BrowseRepository.
 */
package info.quanovan.superdownload.ui.adapter;

import android.net.Uri;
import android.view.View;

import com.jeffmony.videocache.utils.UrlUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.util.dao.BrowseRepository;

import java.util.List;

public class SimpleBrowseHistoryAdapter extends BaseQuickAdapter<BrowseHistory, BaseViewHolder> {

    public SimpleBrowseHistoryAdapter(List<BrowseHistory> data) {
        super(R.layout.item_simple_browse_history, data);

        addChildClickViewIds(R.id.setting);
        setOnItemChildClickListener(this::removeItemAt);
    }

    private void removeItemAt(BaseQuickAdapter adapter, View view, int position) {
        // The position may no longer match an item, and in that case nothing is done.
        final BrowseHistory item = getItem(position);
        if (item == null) {
            return;
        }

        if (view.getId() == R.id.setting) {
            // The item is removed from the adapter first, so the row disappears at once while the
            // stored entry is deleted in the background.
            remove(item);
            // 移除数据
            BrowseRepository.deleteHistoryEntryAsync(item);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, BrowseHistory item) {
        holder.setText(R.id.title, item.getTitle());
        holder.setText(R.id.url, item.getUrl());
        final SimpleDraweeView img = holder.getView(R.id.website_logo);

        // The favicon is requested by appending favicon.ico to the base URL that UrlUtils derives
        // from the entry's URL.
        String url = UrlUtils.getBaseUrl(item.getUrl());
        // Mobile bilibili base URLs are changed to the www host before the favicon path is
        // appended.
        if (url.startsWith("https://m.bilibili")) {
            url = url.replace("https://m.bilibili", "https://www.bilibili");
        }
        img.setImageURI(Uri.parse(url + "favicon.ico"));
    }
}
