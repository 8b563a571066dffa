/*
 * Hosts a four-tab transfer screen. A QMUITabSegment2 tab bar drives a ViewPager2 whose pages are
 * four BaseSelectFragment instances, added in the same order as the tabs. Bus events on the main
 * thread select all items on the visible page and move or hide the floating add button, and the
 * stored button position is also applied when the views are set up. Each page change slides the
 * add button back, leaves choice mode through the host MainActivity, and posts REFRESH_IMAGE_DATA
 * on page index 3. The same refresh is posted when the fragment is shown again while that page is
 * current.
 */
package info.quanovan.superdownload.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2;

import info.quanovan.superdownload.base.BaseFragment;
import info.quanovan.superdownload.ui.activity.AddActivity;
import info.quanovan.superdownload.ui.activity.MainActivity;
import info.quanovan.superdownload.ui.adapter.FragmentPageAdapter;
import info.quanovan.superdownload.util.ButtonScrollHideBehavior;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.ColorUtil;
import info.quanovan.superdownload.util.prefs.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TransportFragment extends BaseFragment {
    @BindView(2131362365)
    QMUITabSegment2 mTabSegment;
    @BindView(2131362247)
    ViewPager2 viewPager;
    @BindView(2131362027)
    FloatingActionButton fab_comment;

    /**
     * Filled once in initListeners; the list index equals the pager position, so
     * fragments.get(viewPager.getCurrentItem()) returns the visible page.
     */
    List<BaseSelectFragment> fragments = new ArrayList<>();
    /**
     * Taken from the add button's CoordinatorLayout params in initViews; it is null if no behavior
     * is attached, which the page callback checks.
     */
    ButtonScrollHideBehavior scrollHideBehavior;

    /**
     * Returns when no pages exist yet or the views are unbound. Otherwise calls selectAll on the
     * visible page.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "SELECT_ALL_SELECTED")
    public void allSelected(String data) {
        if (CollectionUtils.isEmpty(fragments)) return;
        if (viewPager != null) {
            fragments.get(viewPager.getCurrentItem()).selectAll();
        }
    }

    /**
     * Maps a position code to the add button's placement: 0 is bottom-left, 1 bottom-centre, 2
     * bottom-right and 3 hidden. Any other value is bottom-right, so for example 5 takes the
     * default branch and behaves the same as 2.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "SWITCH_ADD_BUTTON_POSITION")
    public void switchAddButtonPosition(int position) {
        // The cast assumes the button's parent is a CoordinatorLayout. The params object is edited
        // in place and then set back so that the new gravity takes effect.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab_comment.getLayoutParams();
        switch (position) {
            case 0:
                fab_comment.setVisibility(View.VISIBLE);
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                fab_comment.setLayoutParams(layoutParams);
                break;
            case 1:
                fab_comment.setVisibility(View.VISIBLE);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                fab_comment.setLayoutParams(layoutParams);
                break;
            case 2:
                fab_comment.setVisibility(View.VISIBLE);
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                fab_comment.setLayoutParams(layoutParams);
                break;
            case 3:
                // Only hides the button and leaves its gravity unchanged; a later code from 0 to 2
                // shows it again with the gravity for that code.
                fab_comment.setVisibility(View.GONE);
                break;
            default:
                fab_comment.setVisibility(View.VISIBLE);
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                fab_comment.setLayoutParams(layoutParams);
                break;
        }
    }

    ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Calls slideUp on the button's behavior on every page change, so the button state
            // from the previous page is reset.
            if (scrollHideBehavior != null) {
                scrollHideBehavior.slideUp(fab_comment);
            }
            // Index 3 is the ImageFragment in the fragments list.
            if (position == 3) {
                EventBus.getDefault().post("", "REFRESH_IMAGE_DATA");
            }
            MainActivity activity = (MainActivity) getActivity();
            // getActivity returns null while the fragment is detached; in that case the callback
            // skips leaving choice mode.
            if (activity == null) {
                return;
            }
            // Leaves choice mode through the host activity on every page change, passing false.
            activity.exitChoiceMode(false);
        }
    };

    @Override
    protected int getLayoutId() {
        return 2131558477;
    }

    @Override
    protected void initViews() {
        scrollHideBehavior = (ButtonScrollHideBehavior) ((CoordinatorLayout.LayoutParams) fab_comment.getLayoutParams()).getBehavior();
        // One builder is reused for all four tabs. Each tab sets its text, bold typeface, 14dp
        // text size and colours again before build, and the order in which tabs are added must
        // match the order of the fragments list.
        com.qmuiteam.qmui.widget.tab.QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setText("下载中");
        builder.setTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD);
        builder.setTextSize(QMUIDisplayHelper.dpToPx(14), QMUIDisplayHelper.dpToPx(14));
        builder.setColor(ColorUtil.getColor(2131099936), ColorUtil.getColor(2131099684));
        mTabSegment.addTab(builder.build(getContext()));

        builder.setText("已完成");
        builder.setTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD);
        builder.setTextSize(QMUIDisplayHelper.dpToPx(14), QMUIDisplayHelper.dpToPx(14));
        builder.setColor(ColorUtil.getColor(2131099936), ColorUtil.getColor(2131099684));
        mTabSegment.addTab(builder.build(getContext()));

        builder.setText("播放记录");
        builder.setTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD);
        builder.setTextSize(QMUIDisplayHelper.dpToPx(14), QMUIDisplayHelper.dpToPx(14));
        builder.setColor(ColorUtil.getColor(2131099936), ColorUtil.getColor(2131099684));
        mTabSegment.addTab(builder.build(getContext()));

        builder.setText("图片");
        builder.setTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD);
        builder.setTextSize(QMUIDisplayHelper.dpToPx(14), QMUIDisplayHelper.dpToPx(14));
        builder.setColor(ColorUtil.getColor(2131099936), ColorUtil.getColor(2131099684));
        mTabSegment.addTab(builder.build(getContext()));


        // 20dp converted to pixels, used both as the gap between tabs in scrollable mode and as
        // the bar's left and right padding.
        int space = QMUIDisplayHelper.dp2px(getContext(), 20);
        mTabSegment.setIndicator(new com.qmuiteam.qmui.widget.tab.QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, false, 2130968812));
        mTabSegment.setMode(QMUITabSegment2.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setupWithViewPager(viewPager);
        mTabSegment.setPadding(space, 0, space, 0);

        // Applies the stored add-button position using the same mapping as the bus event.
        switchAddButtonPosition(AppSettings.getAddButtonPosition());

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

        // This order fixes each page's index, from 0 for DownloadFragment to 3 for ImageFragment,
        // and it matches the tab order and the index-3 refresh checks.
        fragments.add(new DownloadFragment());
        fragments.add(new CompleteFragment());
        fragments.add(new PlayHistoryFragment());
        fragments.add(new ImageFragment());

        viewPager.setAdapter(new FragmentPageAdapter<>(getActivity(), fragments));
        viewPager.registerOnPageChangeCallback(pageChangeCallback);


    }

    /**
     * Opens AddActivity with the isCheckUrl extra set to true.
     */
    @OnClick(2131362027)
    public void add() {
        Intent intent = new Intent(getContext(), AddActivity.class);
        intent.putExtra("isCheckUrl", true);
        startActivity(intent);
    }

    /**
     * Does nothing if called before the views are bound or after they are cleared.
     */
    public void selectTab(int index) {
        if (mTabSegment == null) return;
        mTabSegment.selectTab(index);
    }

    @Override
    public void onDestroy() {
        // Unregisters the page callback so the pager stops calling into this fragment; the step is
        // skipped when the views are already unbound.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        super.onDestroy();
    }

    /**
     * Showing the fragment again does not fire a page selection, so the image refresh for page 3
     * is repeated here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (viewPager != null && viewPager.getCurrentItem() == 3) {
                EventBus.getDefault().post("", "REFRESH_IMAGE_DATA");
            }
        }
    }
}
