/*
 * Shows the stored browse tags in a list the user can reorder by long-press dragging, and on the
 * done button writes the list back in its new order and closes. Tags are read from
 * BrowseRepository on the io scheduler, their ids are cleared, and the list is handed to the
 * adapter on the main thread. The same adapter list that dragging reorders is the one passed to
 * replaceAllTags. The back button closes without saving.
 */
package info.quanovan.superdownload.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.ui.adapter.BrowseTagSortAdapter;
import info.quanovan.superdownload.util.dao.BrowseRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class BrowseTagSortActivity extends BaseActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Starts with null data; setList fills it once loading finishes.
     */
    BrowseTagSortAdapter adapter = new BrowseTagSortAdapter(null);

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void initData(Bundle saveData) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // ItemTouchHelper drives dragging through the adapter's dragCallback; without attaching it
        // the rows could not be reordered.
        new ItemTouchHelper(adapter.dragCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        topBar.setTitleGravity(Gravity.LEFT);
        // Leaving through the back button finishes without calling replaceAllTags, so any
        // reordering is discarded.
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(view));
        topBar.setTitle("长按拖动排序");
        topBar.addRightTextButton("完成", R.id.topbar_right_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever order dragging left in the adapter's list replaces all stored tags, and
                // only then does the screen close.
                BrowseRepository.replaceAllTags(adapter.getData());
                finish();
            }
        });


    }

    @Override
    protected void initListeners() {
        // The empty string only starts the chain; loading runs on the io scheduler, results arrive
        // on the main thread, and the chain is cut at ON_DESTROY so onNext cannot touch the
        // adapter of a destroyed activity.
        Observable.just("")
                .flatMap(s -> {
                    List<BrowseTag> tags = BrowseRepository.getAllTags();
                    for (BrowseTag tag : tags) {
                        // Every tag's id is set to null before display, so the list later passed
                        // to replaceAllTags carries no ids.
                        tag.setId(null);
                    }
                    return Observable.just(tags);
                }).subscribeOn(Schedulers.io())
                .compose(lifecycleProvider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<BrowseTag>>() {
                    @Override
                    public void onNext(List<BrowseTag> tags) {
                        // Replaces the adapter's initial null data with the loaded tags.
                        adapter.setList(tags);
                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_browse_tag_sort;
    }
}
