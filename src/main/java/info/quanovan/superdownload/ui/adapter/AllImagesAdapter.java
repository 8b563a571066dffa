/*
 * Shows each ImageData as a full-width Fresco image whose row height follows the image's
 * proportions, and sends a Referer header when the item has one.
 */
package info.quanovan.superdownload.ui.adapter;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.SimpleDraweeView;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.ImageData;
import info.quanovan.superdownload.fresco.FrescoImageFactory;
import info.quanovan.superdownload.util.CollectionUtils;

import java.util.List;

import okhttp3.Headers;

public class AllImagesAdapter extends BaseQuickAdapter<ImageData, BaseViewHolder> {
    /**
     * Read once in the constructor, so later width changes are not picked up.
     */
    private int screenWidth = 0;
    /**
     * Reassigned on every bind, so a referer from an earlier row never carries over to a row
     * without one.
     */
    Headers headers = null;
    public AllImagesAdapter(List<ImageData> data) {
        super(R.layout.item_all_images, data);
        screenWidth = ScreenUtils.getScreenWidth();
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageData item) {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) helper.itemView;
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) simpleDraweeView.getLayoutParams();
        // keep the image's aspect ratio at full screen width
        layoutParams.height = (int) (((float)item.getH()/item.getW())*screenWidth);
        // Example of the height set above: an 800×1200 image on a 1080-px-wide screen gives
        // 1200/800 × 1080 = 1620 px.
        simpleDraweeView.setLayoutParams(layoutParams);
        if (CollectionUtils.isNotEmpty(item.getReferer())) {
            headers = new Headers.Builder().add("Referer", item.getReferer()).build();
        } else {
            headers= null;
        }
        // A new controller builder is created on each bind, with the pipeline from
        // FrescoImageFactory carrying the current headers.
        simpleDraweeView.setController(new PipelineDraweeControllerBuilderSupplier(getContext(), FrescoImageFactory.create(getContext(), headers, true), null).get()
                .setUri(Uri.parse(item.getUrl()))
                .build());
    }
}
