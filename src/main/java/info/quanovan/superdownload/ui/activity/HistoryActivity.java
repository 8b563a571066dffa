/*
 * Lists the stored browse history as one flat adapter list, with a BrowseHistoryHeader row
 * inserted before each new calendar day. loadHistory builds that list and also runs again after
 * each clear. A tap on a history row either starts a new BrowseActivity with the url or posts the
 * row on the EventBus, depending on the "outside" extra, and in both cases this screen closes.
 * Header rows ignore taps.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.base.BaseActivity;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.bean.BrowseHistoryHeader;
import info.quanovan.superdownload.ui.adapter.BrowseHistoryAdapter;
import info.quanovan.superdownload.util.dao.BrowseRepository;

import org.simple.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Browse history, newest first under a header per day. A row opens its page: with "outside" (from
 * the browse home) in a new BrowseActivity, else in the browser that opened this screen.
 */
public class HistoryActivity extends BaseActivity {

    /**
     * Milliseconds in one day, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final BrowseHistoryAdapter adapter = new BrowseHistoryAdapter(new ArrayList<>());

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_history;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topBar.setTitle("历史记录");
        topBar.addRightTextButton("清除", R.id.topbar_right_clear_button).setOnClickListener(v -> showClearDialog());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadHistory();
    }

    @Override
    protected void initListeners() {

    }

    private void loadHistory() {
        // Days are cut in the device's default locale and time zone, so two visits near local
        // midnight can land under different headers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<MultiItemEntity> items = new ArrayList<>();
        String lastDate = null;
        // A header is added only when the day differs from the row before. The order from the
        // repository therefore decides the grouping: days A, A, B give header A, two rows, header
        // B, one row.
        for (BrowseHistory history : BrowseRepository.getHistory(0)) {
            String date = format.format(new Date(history.getCreateTime()));
            if (!date.equals(lastDate)) {
                items.add(new BrowseHistoryHeader(date));
                lastDate = date;
            }
            items.add(history);
        }
        adapter.setList(items);
    }

    private void onItemClick(BaseQuickAdapter<?, ?> a, View view, int position) {
        MultiItemEntity item = adapter.getItem(position);
        // Header rows carry no url, so taps on them are ignored.
        if (!(item instanceof BrowseHistory)) return;
        if (getIntent().getBooleanExtra("outside", false)) {
            Intent intent = new Intent(this, BrowseActivity.class);
            intent.putExtra("openUrl", ((BrowseHistory) item).getUrl());
            startActivity(intent);
        } else {
            // The receiver is whatever subscribes to the "SELECT_BROWSE_TAG" tag; the history row
            // itself is the payload.
            EventBus.getDefault().post(item, "SELECT_BROWSE_TAG");
        }
        finish();
    }

    private void showClearDialog() {
        new MaterialDialog.Builder(this)
                .title("清除历史记录")
                .items("全部", "一天前的", "一周前的")
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Item 0 clears everything; item 1 deletes entries older than now minus one
                    // DAY, and item 2 those older than now minus 604,800,000 ms.
                    if (position == 0) {
                        BrowseRepository.clearHistory();
                    } else {
                        BrowseRepository.deleteHistoryBefore(new Date(System.currentTimeMillis() - (position == 1 ? DAY : 7 * DAY)));
                    }
                    // Rebuilt from the repository so the list shows what is left after the
                    // deletion.
                    loadHistory();
                })
                .show();
    }
}
