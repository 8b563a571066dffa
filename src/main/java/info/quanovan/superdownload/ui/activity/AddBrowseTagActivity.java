/*
 * Adds a quick-access browse tag, or edits one passed in, and lists the recommended tags below.
 * initViews reads the optional "browseTag" extra and picks the mode from it. That choice sets the
 * title, the button text, whether delete is visible and where the colour comes from. The colour
 * field is fixed once and is used both for the live letter-icon preview and for the saved tag.
 * initData builds the recommended list from RecommendTagCache, marking each tag that
 * BrowseRepository already holds. save() inserts or updates through BrowseRepository, and delete()
 * is reachable only in edit mode because the button is hidden when adding.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.bean.BrowseCategory;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.ui.adapter.recommend_browse_tag.TagGroupNode;
import info.quanovan.superdownload.ui.adapter.recommend_browse_tag.TagGroupProvider;
import info.quanovan.superdownload.ui.adapter.recommend_browse_tag.TagItemNode;
import info.quanovan.superdownload.ui.adapter.recommend_browse_tag.TagItemProvider;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.LetterIconFactory;
import info.quanovan.superdownload.util.ToastUtils;
import info.quanovan.superdownload.util.dao.BrowseRepository;
import info.quanovan.superdownload.util.prefs.RecommendTagCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a browse tag (optionally prefilled with "url" and "title"), or edits or deletes the one given
 * as "browseTag". The preview follows the name as it is typed; below, the recommended tags by group.
 */
public class AddBrowseTagActivity extends BaseActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.et_url)
    EditText et_url;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.tv_add)
    TextView tv_add;
    @BindView(R.id.ll_preview)
    LinearLayout ll_preview;
    @BindView(R.id.ll_top)
    LinearLayout ll_top;
    @BindView(R.id.iv_icon)
    ImageView iv_icon;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_delete)
    TextView tv_delete;
    @BindView(R.id.tv_custom)
    TextView tv_custom;
    @BindView(R.id.tv_recommend)
    TextView tv_recommend;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The tag being edited; null when adding.
     */
    private BrowseTag browseTag;
    /**
     * Chosen once in initViews, so the preview icon and the stored tag share the same colour for
     * the life of this screen.
     */
    private int color;

    /**
     * Nodes of two kinds share one list: getItemType returns 1 for each TagGroupNode and 2 for
     * every other node, and these are the types the two providers registered here must handle.
     */
    private final BaseNodeAdapter adapter = new BaseNodeAdapter(null) {
        {
            addNodeProvider(new TagGroupProvider());
            addNodeProvider(new TagItemProvider());
        }

        @Override
        protected int getItemType(List<? extends BaseNode> data, int position) {
            return data.get(position) instanceof TagGroupNode ? 1 : 2;
        }
    };

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_add_browse_tag;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Read in initViews rather than initData because the title, fields and buttons below
        // depend on which mode this is.
        browseTag = (BrowseTag) getIntent().getSerializableExtra("browseTag");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topBar.setTitle(browseTag == null ? "添加快捷访问" : "编辑快捷访问");
        topBar.addRightTextButton("排序", R.id.topbar_right_sort_button)
                .setOnClickListener(v -> startActivity(new Intent(this, BrowseTagSortActivity.class)));
        if (browseTag == null) {
            // Only reached when adding; each new tag starts with a fresh random colour.
            color = ColorUtils.getRandomColor(false);
            et_name.setText(getIntent().getStringExtra("title"));
            et_url.setText(getIntent().getStringExtra("url"));
            // Hiding delete in add mode keeps delete() from ever running with a null browseTag.
            tv_delete.setVisibility(View.GONE);
        } else {
            // A recommended tag has no colour: it gets a random one, as in the tag adapters.
            color = browseTag.getBackgroundColor() != null ? browseTag.getBackgroundColor() : ColorUtils.getRandomColor(false);
            et_name.setText(browseTag.getName());
            et_url.setText(browseTag.getUrl());
            tv_add.setText("保存");
        }
        // Only afterTextChanged is used; the preview is rebuilt after every edit of the name.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePreview();
            }
        });
        // Called once here so the prefilled or existing name shows in the preview before any
        // typing.
        updatePreview();
        tv_add.setOnClickListener(v -> save());
        tv_delete.setOnClickListener(v -> delete());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        List<BaseNode> groups = new ArrayList<>();
        for (BrowseCategory category : RecommendTagCache.getRecommendTags()) {
            List<BaseNode> items = new ArrayList<>();
            // A category with a null list still appears, as a group with no items.
            if (category.getList() != null) {
                for (BrowseTag tag : category.getList()) {
                    // The second argument marks whether a tag with this url is already stored; it
                    // is looked up once, when the list is built.
                    items.add(new TagItemNode(tag, BrowseRepository.hasTag(tag.getUrl())));
                }
            }
            groups.add(new TagGroupNode(items, category.getName()));
        }
        adapter.setList(groups);
        // Counts groups, not tags, so the heading stays visible even if every group is empty.
        tv_recommend.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListeners() {

    }

    private void updatePreview() {
        String name = et_name.getText().toString().trim();
        tv_name.setText(name);
        // The icon shows the first char of the trimmed name, e.g. "百度" gives "百"; an empty name
        // passes "" to the factory.
        iv_icon.setImageDrawable(LetterIconFactory.getInstance().create(name.isEmpty() ? "" : name.substring(0, 1), color));
    }

    private void save() {
        String name = et_name.getText().toString().trim();
        String url = et_url.getText().toString().trim();
        // Both fields must be non-empty after trimming; a name of only spaces is refused.
        if (CollectionUtils.isEmpty(name) || CollectionUtils.isEmpty(url)) {
            ToastUtils.showError("请填写名称和网址");
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        if (browseTag == null) {
            BrowseTag tag = new BrowseTag();
            tag.setName(name);
            tag.setUrl(url);
            tag.setBackgroundColor(color);
            // A false result means a matching tag already exists; nothing is saved and the screen
            // stays open.
            if (!BrowseRepository.insertTagIfAbsent(tag)) {
                ToastUtils.showError("该快捷访问已经存在");
                return;
            }
            ToastUtils.showSuccess("成功添加一个快捷访问");
        } else {
            browseTag.setName(name);
            browseTag.setUrl(url);
            // Writes the colour chosen in initViews, so a recommended tag that had none is stored
            // with the random one from then on.
            browseTag.setBackgroundColor(color);
            if (!BrowseRepository.updateTag(browseTag)) {
                ToastUtils.showError("保存失败");
                return;
            }
        }
        // Reached only after a successful insert or update; an edit closes without a success
        // toast.
        finish();
    }

    private void delete() {
        // On failure the screen stays open so the user can retry.
        if (BrowseRepository.deleteTag(browseTag)) {
            finish();
        } else {
            ToastUtils.showError("删除失败");
        }
    }
}
