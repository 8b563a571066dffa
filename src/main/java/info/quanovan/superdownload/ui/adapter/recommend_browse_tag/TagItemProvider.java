/*
 * Draws one recommended tag row and handles its taps. convert builds a letter icon from the first
 * character of the tag name and styles the button from the node's selected flag. Tapping the row
 * opens the tag's URL. Tapping the button either adds the tag through BrowseRepository and
 * switches the row to the selected style, or, if the tag is already selected, opens the URL the
 * same way a row tap does.
 */
package info.quanovan.superdownload.ui.adapter.recommend_browse_tag;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.HistoryActivity;
import info.quanovan.superdownload.util.LetterIconFactory;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.dao.BrowseRepository;

public class TagItemProvider extends BaseNodeProvider {

    /**
     * Every convert overwrites this with a new icon, so it holds no state from one row to the
     * next.
     */
    LetterIconFactory drawableFactory = null;


    private void openUrl(String url) {
        Intent intent;
        if ("local://history".equals(url)) {
            intent = new Intent(getContext(), HistoryActivity.class);
            intent.putExtra("outside", true);
            getContext().startActivity(intent);
        } else {
            intent = new Intent(getContext(), BrowseActivity.class);
            intent.putExtra("openUrl", url);
            getContext().startActivity(intent);
        }
    }


    @Override
    public void convert(@NonNull BaseViewHolder helper, BaseNode data) {
        ImageView imageView = helper.getView(R.id.iv_group_logo);
        TextView tv_open = helper.getView(R.id.tv_btn_open);
        TagItemNode item = (TagItemNode) data;
        helper.setText(R.id.tv_tag_name, item.getBrowseTag().getName());
        try {
            // The icon letter is the first character of the tag name, and the colour first comes
            // from the tag itself.
            drawableFactory = LetterIconFactory.builder().build(item.getBrowseTag().getName().substring(0, 1),
                    item.getBrowseTag().getBackgroundColor());
        } catch (Exception e) {
            e.printStackTrace();
            // If the tag's own colour makes the build fail, the colour from ColorUtils.getRandomColor(false) is used
            // instead.
            drawableFactory = LetterIconFactory.builder().build(item.getBrowseTag().getName().substring(0, 1),
                    ColorUtils.getRandomColor(false));
        }
        imageView.setImageDrawable(drawableFactory);
        // Selected rows get the accent background with the 打开 label and the rest get gray with 添加;
        // onChildClick applies the same accent pair when a tag is added.
        if (item.isSelected()) {
            tv_open.setBackgroundResource(R.drawable.shape_rounded_accent);
            tv_open.setText("打开");
        } else {
            tv_open.setBackgroundResource(R.drawable.shape_rounded_gray);
            tv_open.setText("添加");
        }

    }


    @Override
    public void onChildClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
        super.onChildClick(helper, view, data, position);
        TagItemNode item = (TagItemNode) data;
        if (!item.isSelected()) {
            // A false result means the tag was already stored, so only an error toast shows and
            // the row keeps its unselected look.
            if (!BrowseRepository.insertTagIfAbsent(item.getBrowseTag())) {
                ToastUtils.showError("该快捷访问已经存在");
                return;
            }
            ToastUtils.showSuccess("成功添加一个快捷访问");
            // Updating the node as well as the view makes a later rebind draw the same selected
            // style.
            item.setSelected(true);
            ((TextView) view).setBackgroundResource(R.drawable.shape_rounded_accent);
            ((TextView) view).setText("打开");
        } else {
            openUrl(item.getBrowseTag().getUrl());
        }
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
        TagItemNode item = (TagItemNode) data;
        openUrl(item.getBrowseTag().getUrl());
    }


    @Override
    public int getLayoutId() {
        // Registering the button as a child-click view sends its taps to onChildClick instead of
        // onClick.
        addChildClickViewIds(R.id.tv_btn_open);
        return R.layout.item_node_recommend_browse_tag;
    }

    @Override
    public int getItemViewType() {
        return 2;
    }
}
