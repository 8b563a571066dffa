/*
 * Tests the browse home grid and tag editing against BrowseRepository. The grid holds the three
 * stored tags and a last add tile with empty text. Its clicks are checked by the intent or
 * activity each one starts, and the tag tests follow one tag through add, rename, reorder and
 * delete, reading the stored list back after each step.
 */
package info.quanovan.superdownload.ui.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.BrowseTag;
import info.quanovan.superdownload.util.dao.BrowseRepository;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseTagsTest extends BrowserTestBase {

    static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.rv_item);
    }

    @Test
    public void browseHomeOpensTagsHistoryAddAndTheBrowser() throws Exception {
        MainActivity main = startApp();
        RecyclerView grid = grid(main);
        row(grid, "百度").performClick();
        // Three default tags plus the add tile make four items.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("https://m.baidu.com/", nextIntent().getStringExtra("openUrl"));
        row(grid, "历史记录").performClick();
        Intent history = nextIntent();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // The outside extra is true when history is opened from home.
        assertTrue(history.getBooleanExtra("outside", false));
        row(grid, "").performClick();
        // The add tile starts the editor with no extras, so it opens empty for a new tag.
        assertNull(next(AddBrowseTagActivity.class).getIntent().getExtras());
        row(grid, "百度").performLongClick();
        // A long press opens the same editor filled with the tag's name for editing.
        assertEquals("百度", next(AddBrowseTagActivity.class).et_name.getText().toString());
        main.findViewById(R.id.tv_input).performClick();
        // The browser started from the home input has no web view set up yet at this point.
        assertNull(next(BrowseActivity.class).agentWeb);
    }

    @Test
    public void addEditSortAndDeleteATag() throws Exception {
        MainActivity main = startApp();
        RecyclerView grid = grid(main);
        row(grid, "").performClick();
        AddBrowseTagActivity add = next(AddBrowseTagActivity.class);
        add.et_name.setText("例子");
        // tv_name follows et_name as it is edited.
        assertEquals("例子", add.tv_name.getText().toString());
        add.et_url.setText("example.com");
        add.tv_add.performClick();
        assertTrue(add.isFinishing());
        List<BrowseTag> tags = BrowseRepository.getAllTags();
        assertEquals("http://example.com", tags.get(3).getUrl());

        backToMain();
        row(grid(main), "例子").performLongClick();
        add = next(AddBrowseTagActivity.class);
        add.et_name.setText("改名");
        add.tv_add.performClick();
        // Saving from an edit updates the existing tag at index 3 rather than adding one.
        assertEquals("改名", BrowseRepository.getAllTags().get(3).getName());

        add.findViewById(R.id.topbar_right_sort_button).performClick();
        BrowseTagSortActivity sort = next(BrowseTagSortActivity.class);
        RecyclerView list = sort.findViewById(R.id.recyclerView);
        // Moving the last row onto the first swaps those two, and done saves the new order: the
        // renamed tag first and the former first tag last.
        sort.adapter.dragCallback.onMove(list, list.getChildViewHolder(row(list, "改名")), list.getChildViewHolder(row(list, "百度")));
        sort.findViewById(R.id.topbar_right_done_button).performClick();
        assertEquals("改名", BrowseRepository.getAllTags().get(0).getName());
        assertEquals("百度", BrowseRepository.getAllTags().get(3).getName());

        backToMain();
        row(grid(main), "改名").performLongClick();
        add = next(AddBrowseTagActivity.class);
        add.tv_delete.performClick();
        // Deleting leaves three tags and takes the url out of the stored tags.
        assertEquals(3, BrowseRepository.getAllTags().size());
        assertFalse(BrowseRepository.hasTag("http://example.com"));
    }

    @Test
    public void recommendedTagIsAddedFromItsGroupThenOpened() throws Exception {
        row(grid(startApp()), "").performClick();
        AddBrowseTagActivity add = next(AddBrowseTagActivity.class);
        row(add.recyclerView, "视频").performClick();
        // In a recommended group, the row button first adds the tag.
        row(add.recyclerView, "优酷").findViewById(R.id.tv_btn_open).performClick();
        assertTrue(BrowseRepository.hasTag("https://m.youku.com/"));
        // After adding, the same button shows the open label, and a second tap opens the url in
        // the browser.
        assertTrue(hasText(row(add.recyclerView, "优酷"), "打开"));
        row(add.recyclerView, "优酷").findViewById(R.id.tv_btn_open).performClick();
        assertEquals("https://m.youku.com/", nextIntent().getStringExtra("openUrl"));
    }
}
