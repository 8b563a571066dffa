/*
 * Binds image items into cards for a three-column staggered grid. Each card is one column wide,
 * and its height is scaled by the image's aspect ratio. A selection overlay appears for selected
 * items. Fresco loads the picture from the item's Uri, or from its parsed URL when there is no
 * Uri.
 */
package info.quanovan.superdownload.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.ImageData;

import java.util.List;

public class ImageAdapter extends BaseSelectAdapter<ImageData, BaseViewHolder> {
    private int columnWidth = 0;

    public ImageAdapter(List<ImageData> data) {
        super(R.layout.item_image, data);
        // Fixed once here as a third of ScreenUtils.getScreenWidth(); later changes to ScreenUtils.getScreenWidth() are not picked up by this
        // adapter.
        columnWidth = ScreenUtils.getScreenWidth() / 3;
    }

    @Override
    protected void convert(BaseViewHolder holder, ImageData item) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        CardView root = (CardView) holder.itemView;
        View selector = holder.getView(R.id.selector_bg);
        // The selection state comes from BaseSelectAdapter's isSelected, so the overlay is shown
        // or hidden on every bind.
        if (isSelected(item)) {
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
        }
        // 图片
        SimpleDraweeView img = holder.getView(R.id.img);
        // Keeps the image's aspect ratio at the column width. For example, an image 400 wide and
        // 600 high in a 360 px column gives 600 / 400 * 360 = 540 px.
        int height = (int) ((float) item.getH() / (float) item.getW() * columnWidth);
        // Set on every bind so that a recycled card takes this item's size instead of keeping the
        // previous item's size.
        root.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(columnWidth, height));
        // The image is inset from the card by SizeUtils.dp2px(6.0F) in both width and height.
        img.setLayoutParams(new FrameLayout.LayoutParams(columnWidth - SizeUtils.dp2px(6.0F), height - SizeUtils.dp2px(6.0F)));

        // 使用Fresco显示图片
        img.setImageURI(item.getUri() == null ? Uri.parse(item.getUrl()) : item.getUri());
    }
}
