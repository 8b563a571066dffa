/*
 * Holds one collapsible tag group for a node-tree list: a title plus the child nodes that
 * getChildNode hands back.
 */
package info.quanovan.superdownload.ui.adapter.recommend_browse_tag;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class TagGroupNode extends BaseExpandNode {

    private List<BaseNode> childNodes;
    private String title;


    public TagGroupNode(List<BaseNode> childNodes, String title) {
        this.childNodes = childNodes;
        this.title = title;
        // Groups start collapsed, so TagGroupProvider draws their arrow at -90 degrees until the
        // first tap.
        setExpanded(false);
    }


    public String getTitle() {
        return title;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNodes;
    }
}
