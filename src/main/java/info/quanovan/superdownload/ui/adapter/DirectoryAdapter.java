/*
 * Lists chapters for a directory and highlights the one whose URL equals the selected chapter's
 * URL.
 */
package info.quanovan.superdownload.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.parse.comics.Chapter;
import info.quanovan.superdownload.util.CollectionUtils;

import java.util.List;

public class DirectoryAdapter extends BaseQuickAdapter<Chapter, BaseViewHolder> {
    public DirectoryAdapter(List<Chapter> data) {
        super(R.layout.item_dir, data);
    }

    /**
     * Public, so assigning it directly skips the refresh that setSelectedChapter does.
     */
    public Chapter selectedChapter;

    @Override
    protected void convert(BaseViewHolder helper, Chapter item) {
        helper.setText(R.id.tv_name, item.getTitle());
        // Compares URLs rather than instances, so a different Chapter object with the same URL is
        // still highlighted.
        if (CollectionUtils.isNotEmpty(selectedChapter) && item.getUrl().equals(selectedChapter.getUrl())) {
            helper.setTextColorRes(R.id.tv_name, R.color.chapter_selected);
        } else {
            helper.setTextColorRes(R.id.tv_name, R.color.white);
        }
    }

    public void setSelectedChapter(Chapter selectedChapter) {
        this.selectedChapter = selectedChapter;
        // Refreshes everything, because both the previously and the newly selected rows must
        // change colour.
        notifyDataSetChanged();
    }
}
