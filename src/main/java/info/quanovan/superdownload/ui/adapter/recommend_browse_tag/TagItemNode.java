/*
 * Leaf node for one recommended BrowseTag. Its selected flag is read by TagItemProvider to choose
 * the button style, and it is set to true once the tag is added.
 */
package info.quanovan.superdownload.ui.adapter.recommend_browse_tag;

import com.chad.library.adapter.base.entity.node.BaseNode;

import info.quanovan.superdownload.bean.BrowseTag;

import java.util.List;

public class TagItemNode extends BaseNode {


    private BrowseTag browseTag;
    private boolean selected = false;

    public TagItemNode(BrowseTag browseTag, boolean selected) {
        this.browseTag = browseTag;
        this.selected = selected;
    }

    public BrowseTag getBrowseTag() {
        return browseTag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Returning null marks this node as a leaf with nothing to expand.
        return null;
    }
}
