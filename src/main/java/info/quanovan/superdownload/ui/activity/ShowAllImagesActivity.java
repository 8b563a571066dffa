/*
 * Shows the images passed in the "images" extra as a vertical list, with the page's title and the
 * count in the top bar. Each tap opens PreviewImageFragment for that image inside this activity.
 * All the work happens in initViews; initData and initListeners are empty.
 */
package info.quanovan.superdownload.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.bean.ImageData;
import info.quanovan.superdownload.ui.adapter.AllImagesAdapter;
import info.quanovan.superdownload.ui.fragment.PreviewImageFragment;
import info.quanovan.superdownload.util.CollectionUtils;

import java.util.List;

/**
 * Every image found on a web page ("images", with the page's "title"), one under another; a tap
 * previews one, where it can be saved.
 */
public class ShowAllImagesActivity extends BaseActivity {

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_show_all_images;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initViews(Bundle savedInstanceState) {
        // The extra is required: images.size() below throws if it is missing. The cast is
        // unchecked, hence the annotation.
        List<ImageData> images = (List<ImageData>) getIntent().getSerializableExtra("images");
        String title = getIntent().getStringExtra("title");
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // A missing or empty title falls back to the fixed label.
        topBar.setTitle(CollectionUtils.isNotEmpty(title) ? title : "网页图片");
        // The count comes from the list as passed in, e.g. 12 images show "共12张".
        topBar.setSubTitle("共" + images.size() + "张");
        AllImagesAdapter adapter = new AllImagesAdapter(images);
        adapter.setOnItemClickListener((a, view, position) ->
                PreviewImageFragment.newInstance(adapter.getItem(position)).showIn(this));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

    }
}
