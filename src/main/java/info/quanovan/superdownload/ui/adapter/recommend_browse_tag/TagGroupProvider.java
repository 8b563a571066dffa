/*
 * Draws TagGroupNode headers and expands or collapses them on tap. A tap calls the adapter's
 * expandOrCollapse with payload 110. The rebind then goes through the payload overload of convert,
 * which animates the arrow, while a full bind sets the arrow at once. Both routes go through
 * updateExpandIcon, which also rewrites the title, so a payload-only update still refreshes the
 * text.
 */
package info.quanovan.superdownload.ui.adapter.recommend_browse_tag;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.quanovan.superdownload.R;

import java.util.List;

public class TagGroupProvider extends BaseNodeProvider {

    // Rotates the expand arrow: 0 degrees when expanded, -90 when collapsed
    private void updateExpandIcon(BaseViewHolder helper, BaseNode data, boolean smooth) {
        // The cast assumes this provider only receives TagGroupNode rows, which holds as long as
        // view type 1 is used only by group nodes.
        TagGroupNode item = (TagGroupNode) data;
        helper.setText(R.id.tv_group_title, item.getTitle());
        ImageView imageView = helper.getView(R.id.iv_group_logo);
            if (item.isExpanded()) {
                if (smooth) {
                    // The 200 ms animation starts from the arrow's current rotation, so the arrow
                    // turns the 90 degrees between the two states.
                    ViewCompat.animate(imageView).setDuration(200).setInterpolator(new DecelerateInterpolator()).rotation(0F).start();
                } else {
                    imageView.setRotation(0F);
                }
            } else {
                if (smooth) {
                    ViewCompat.animate(imageView).setDuration(200).setInterpolator(new DecelerateInterpolator()).rotation(-90F).start();
                } else {
                    imageView.setRotation(-90F);
                }
            }
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BaseNode data) {
        TagGroupNode item = (TagGroupNode) data;
        updateExpandIcon(helper, data, false);

    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BaseNode data, @NonNull List<?> payloads) {
        // Only an Integer payload equal to 110 does anything, so a partial update with any other
        // payload leaves the row as it was.
        for (Object payload : payloads) {
            if (payload instanceof Integer) {
                int type = (Integer) payload;
                if (type == 110) {
                    updateExpandIcon(helper, data, true);
                }
            }
        }
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
        // The arguments ask for animation and notification, and pass 110 as the parent payload, so
        // the group row is rebound through the payload convert above rather than fully redrawn.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }

    @Override
    public int getItemViewType() {
        // Type 1 must stay different from TagItemProvider's type 2 so that each row is handed to
        // the right provider.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_node_group_tag;
    }
}
