/*
 * Lists played videos, each with a selection overlay, its title, a source label chosen from its
 * URL and the percentage watched. Taps on the more button are reported as child clicks.
 */
package info.quanovan.superdownload.ui.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.VideoInfo;

import java.util.List;

public class PlayHistoryAdapter extends BaseSelectAdapter<VideoInfo, BaseViewHolder> {
    public PlayHistoryAdapter(List<VideoInfo> data) {
        super(R.layout.item_play_history, data);

        addChildClickViewIds(R.id.ib_more);
    }

    /**
     * Gives the percentage watched as a whole number using long division. For example, duration 45
     * and total 120 give 4500 / 120 = 37. With no duration it returns 0, and with a duration but
     * no total it returns 100.
     */
    private String formatProgress(VideoInfo videoInfo) {
        if (videoInfo.getDuration() <= 0) {
            return "0";
        } else if (videoInfo.getTotal() <= 0) {
            return "100";
        }
        return String.valueOf(videoInfo.getDuration() * 100 / videoInfo.getTotal());
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoInfo item) {
        // 选择框
        holder.setGone(R.id.selector_bg, !isSelected(item));
        holder.setText(R.id.title, item.getName());
        holder.setText(R.id.source, isLocalUrl(item.getUrl()) ? "本地" : "网页");
        holder.setText(R.id.watch_progress, "已观看 " + formatProgress(item) + "%");

    }

    /**
     * Treats loopback HTTP URLs and file URLs as local, and every other URL gets the web label.
     * The url must not be null.
     */
    public boolean isLocalUrl(String url) {
        return url.startsWith("http://127.0.0.1") || url.startsWith("file://");
    }
}
