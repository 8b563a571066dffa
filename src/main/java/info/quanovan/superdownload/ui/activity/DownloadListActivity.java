/*
 * Shows two download lists side by side in a ViewPager2 that the user swipes between: page 0 holds
 * the in-progress tasks and page 1 the finished ones. The top bar title follows the selected page
 * through a page-change callback. That callback indexes TITLES with the page position, so the
 * title array and the fragment list must stay in the same order and of the same length.
 */
package info.quanovan.superdownload.ui.activity;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.ui.adapter.FragmentPageAdapter;
import info.quanovan.superdownload.ui.fragment.BaseSelectFragment;
import info.quanovan.superdownload.ui.fragment.CompleteFragment;
import info.quanovan.superdownload.ui.fragment.DownloadFragment;

import java.util.Arrays;

/**
 * The downloads outside the main screen (opened from the browser): the downloading and the
 * completed page, swiped between; the title names the page shown.
 */
public class DownloadListActivity extends BaseActivity {
    /**
     * Indexed by page position: entry 0 names the DownloadFragment page and entry 1 the
     * CompleteFragment page.
     */
    private static final String[] TITLES = {"下载中", "已完成"};
    QMUITopBarLayout topBar;
    ViewPager2 viewPager;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_download_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        topBar = findViewById(R.id.topBar);
        // Set here because the pager starts on page 0 and the callback is only registered later,
        // in initListeners.
        topBar.setTitle(TITLES[0]);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        viewPager.setAdapter(new FragmentPageAdapter<BaseSelectFragment>(this,
                Arrays.asList(new DownloadFragment(), new CompleteFragment())));
    }

    @Override
    protected void initListeners() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A page added to the adapter without a matching title would make this index run
                // past the array.
                topBar.setTitle(TITLES[position]);
            }
        });
    }
}
