package info.quanovan.superdownload.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.util.LetterIconFactory;

import java.util.List;

public class BrowseTagAdapter extends BaseQuickAdapter<BrowseTag, BaseViewHolder> {


    public BrowseTagAdapter(List<BrowseTag> data) {
        super(R.layout.item_browse_grid, data);
    }

    /**
     * Reused across binds, so it only ever holds the icon built for the row bound last.
     */
    LetterIconFactory letterIcon = null;
    @Override
    protected void convert(BaseViewHolder helper, BrowseTag item) {
        ImageView imageView = helper.getView(R.id.icon);
        TextView textView = helper.getView(R.id.tv_name);
        // The add tile clears the text as well, since a recycled row may still show a tag name.
        if("local://add".equals(item.getUrl())) {
            textView.setText("");
            imageView.setImageResource(R.drawable.ic_add_gray_24dp);
        } else {
            // If the stored color cannot be used, the icon is built again with the color from
            // ColorUtils.getRandomColor(false).
            try {
                // The icon uses the first character of the tag name.
                letterIcon = LetterIconFactory.getInstance().create(item.getName().substring(0, 1), item.getBackgroundColor());
            } catch (Exception e) {
                e.printStackTrace();
                letterIcon = LetterIconFactory.getInstance().create(item.getName().substring(0, 1), ColorUtils.getRandomColor(false));
            }
            textView.setText(item.getName());
            imageView.setImageDrawable(letterIcon);
        }
    }
}
