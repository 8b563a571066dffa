package info.quanovan.superdownload.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import info.quanovan.superdownload.parse.comics.Chapter;
import info.quanovan.superdownload.parse.comics.ComicsParser;
import info.quanovan.superdownload.ui.adapter.DirectoryAdapter;

import org.simple.eventbus.EventBus;

/**
 * 漫画目录: the comic's title over its chapter list (DirectoryAdapter), the chapter being read
 * highlighted. Hidden until show(). When the directory could not be loaded a tap on the empty
 * text loads it again ("LOAD_DIRECTORY").
 */
public class DirectoryView extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvEmpty;
    private final RecyclerView recyclerView;
    private final DirectoryAdapter adapter = new DirectoryAdapter(null);

    public DirectoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // taps on the panel stay here instead of reaching the reader below
        setClickable(true);
        tvTitle = newText(context, "目录", 18);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvEmpty = newText(context, "目录加载中...", 14);
        tvEmpty.setGravity(Gravity.CENTER);
        addView(tvEmpty, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(GONE);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private static TextView newText(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Shows the chapters of the loaded comic; a click on a chapter goes to listener.
     */
    public void set(ComicsParser parser, OnItemClickListener listener) {
        tvTitle.setText(parser.getTitle());
        adapter.setList(parser.getChapters());
        adapter.setOnItemClickListener(listener);
        tvEmpty.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    public void showEmpty() {
        tvEmpty.setText("暂无目录, 点击重新加载");
        tvEmpty.setOnClickListener(v -> {
            tvEmpty.setText("目录加载中...");
            EventBus.getDefault().post("", "LOAD_DIRECTORY");
        });
        tvEmpty.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
    }

    /**
     * Highlights the chapter and scrolls the list to it.
     */
    public void setCurrentReadChapter(Chapter chapter) {
        adapter.setSelectedChapter(chapter);
        int position = adapter.getData().indexOf(chapter);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
