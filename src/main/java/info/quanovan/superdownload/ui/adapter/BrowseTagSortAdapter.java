/*
 * Lists browse tags so they can be reordered by dragging; each row shows the tag name and a letter
 * icon. dragCallback is meant to be attached through an ItemTouchHelper. It moves items within the
 * adapter's own data list and highlights the row while it is dragged.
 */
package info.quanovan.superdownload.ui.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.util.ColorUtil;
import info.quanovan.superdownload.util.LetterIconFactory;

import java.util.Collections;
import java.util.List;

public class BrowseTagSortAdapter extends BaseQuickAdapter<BrowseTag, BaseViewHolder> {

    public BrowseTagSortAdapter(List<BrowseTag> data) {
        super(R.layout.item_browse_sort, data);
    }

    /**
     * Allows vertical drags only; the swipe flags are 0, so onSwiped is never triggered.
     */
    public ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0);
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Each move step swaps the two rows in the data list and then animates the move, so
            // getData reflects the new order at once; nothing here saves that order.
            Collections.swap(getData(), viewHolder.getAdapterPosition(), target.getAdapterPosition());
            notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Called when the drag ends; removes the grey highlight set in onSelectedChanged.
            viewHolder.itemView.setBackground(null);
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The idle state arrives on release, so only the start of a drag applies the grey
            // background.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(ColorUtil.getColor(R.color.qmui_config_color_gray_6));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    };

    /**
     * Reused across binds, holding the icon of the row bound last.
     */
    LetterIconFactory letterIcon = null;
    @Override
    protected void convert(BaseViewHolder helper, BrowseTag item) {
        helper.setText(R.id.tv_name, item.getName());
        ImageView imageView = helper.findView(R.id.icon);
        try {
            // If the stored color cannot be used, the color from ColorUtils.getRandomColor(false) is used instead.
            letterIcon = LetterIconFactory.getInstance().create(item.getName().substring(0, 1), item.getBackgroundColor());
        } catch (Exception e) {
            e.printStackTrace();
            letterIcon = LetterIconFactory.getInstance().create(item.getName().substring(0, 1), ColorUtils.getRandomColor(false));
        }
        // Assigned on both the stored-colour path and the random-colour path, so every row ends up
        // with an icon.
        imageView.setImageDrawable(letterIcon);
    }
}
