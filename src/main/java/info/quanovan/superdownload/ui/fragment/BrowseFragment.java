package info.quanovan.superdownload.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseFragment;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.ui.activity.AddBrowseTagActivity;
import info.quanovan.superdownload.ui.activity.BrowseActivity;
import info.quanovan.superdownload.ui.activity.HistoryActivity;
import info.quanovan.superdownload.ui.adapter.BrowseTagAdapter;
import info.quanovan.superdownload.util.dao.BrowseRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class BrowseFragment extends BaseFragment {

    @BindView(R.id.tv_input)
    TextView tv_input;
    @BindView(R.id.rv_item)
    RecyclerView rv_item;


    /**
     * The adapter starts empty and is filled by onResume, so the grid shows nothing until the
     * first load finishes.
     */
    BrowseTagAdapter adapter = new BrowseTagAdapter(null);

    private void onInputClick(View v) {
        Intent intent = new Intent(getContext(), BrowseActivity.class);
        startActivity(intent);
        // Passing 0, 0 turns off the activity transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BrowseTag item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        Intent intent;
        if ("local://add".equals(item.getUrl())) {
            startActivity(new Intent(getContext(), AddBrowseTagActivity.class));
        } else if ("local://history".equals(item.getUrl())) {
            intent = new Intent(getContext(), HistoryActivity.class);
            intent.putExtra("outside", true);
            startActivity(intent);
        } else {
            intent = new Intent(getContext(), BrowseActivity.class);
            intent.putExtra("openUrl", item.getUrl());
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        BrowseTag item = this.adapter.getItem(position);
        if (item == null) {
            return true;
        }
        // The add tile is not a stored tag, so a long press on it does nothing, but returning true
        // still consumes the event.
        if ("local://add".equals(item.getUrl())) {
            return true;
        }
        // A 100 ms vibration confirms the long press before the tag is passed on.
        VibrateUtils.vibrate(100L);
        Intent intent = new Intent(getContext(), AddBrowseTagActivity.class);
        intent.putExtra("browseTag", item);
        startActivity(intent);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mt_fragment_browser;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        // Landscape gets 6 columns and portrait 4; the choice is made once, when the views are set
        // up.
        rv_item.setLayoutManager(new GridLayoutManager(getContext(), ScreenUtils.isLandscape() ? 6 : 4));
        tv_input.setOnClickListener(this::onInputClick);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        adapter.setOnItemLongClickListener((adapter, view, position) -> onItemLongClick(adapter, view, position));
        rv_item.setAdapter(adapter);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tv_input.getLayoutParams();
        // Top margin is one fifth of ScreenUtils.getScreenHeight(); for example, 2000 gives 400.
        params.topMargin = ScreenUtils.getScreenHeight() / 5;
        tv_input.setLayoutParams(params);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up tags added or changed in the activities opened from
        // this screen.
        Observable.just("")
                .flatMap(s -> {
                    List<BrowseTag> tags = BrowseRepository.getAllTags();
                    BrowseTag tag = new BrowseTag();
                    tag.setUrl("local://add");
                    // The returned list is changed in place, so getAllTags must return a list that
                    // can be modified.
                    tags.add(tag);
                    return Observable.just(tags);
                })
                .subscribeOn(Schedulers.io())
                .compose(lifecycleProvider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<BrowseTag>>() {
                    @Override
                    public void onNext(List<BrowseTag> tagItems) {
                        // setList replaces the whole data set, so the placeholder from the
                        // previous load is dropped instead of being added twice.
                        adapter.setList(tagItems);
                    }
                    @Override
                    public void onFinally() {
                    }
                });
    }

}
