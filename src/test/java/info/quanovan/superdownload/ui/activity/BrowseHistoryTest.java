/*
 * Tests the history screen reached from the browser's more sheet and from the home grid. One test
 * seeds an entry three days old through the DAO, loads two pages, then checks the day-grouped
 * list, single deletes, both clear choices and opening a row back in the same browser. The other
 * checks that a row opened from home starts a new BrowseActivity with the url as its openUrl
 * extra.
 */
package info.quanovan.superdownload.ui.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.BrowseHistory;
import info.quanovan.superdownload.util.AppContextHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static info.quanovan.superdownload.ui.activity.BrowseActivityTest.choose;
import static info.quanovan.superdownload.ui.activity.BrowseActivityTest.historyUrls;
import static info.quanovan.superdownload.ui.activity.BrowseActivityTest.more;
import static info.quanovan.superdownload.ui.activity.BrowseActivityTest.pageLoaded;
import static info.quanovan.superdownload.ui.activity.BrowseActivityTest.type;
import static info.quanovan.superdownload.ui.activity.ShellTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BrowseHistoryTest extends BrowserTestBase {

    @Test
    public void historyFromTheBrowserIsGroupedByDayOpensItsPageAndIsDeleted() throws Exception {
        BrowseHistory old = new BrowseHistory();
        old.setTitle("Old");
        old.setUrl("http://old.com");
        // Three days back puts this entry under its own date header, apart from today's.
        old.setCreateTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        AppContextHolder.getInstance().getBrowseHistoryDao().insert(old);
        BrowseActivity browser = BrowseActivityTest.openBrowser();
        type(browser, "a.com");
        pageLoaded(browser, "A");
        type(browser, "b.com");
        pageLoaded(browser, "B");
        // The seeded row plus the two loaded pages make three, and the list must not be opened
        // before both saves have finished.
        waitFor(() -> historyUrls().size() == 3);

        more(browser, R.id.btn_history);
        HistoryActivity history = next(HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Looks up the oldest row first so the whole list, including the last header, is laid out
        // before the titles are read.
        row(list, "Old");
        // Headers come before their day's rows, and both days and rows run newest first.
        assertEquals(Arrays.asList(day.format(new Date()), "B", "A", day.format(new Date(old.getCreateTime())), "Old"), titles(list));
        row(list, "B").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> historyUrls().equals(Arrays.asList("http://a.com", "http://old.com")));

        history.findViewById(R.id.topbar_right_clear_button).performClick();
        // Item 1 is expected to remove only entries from before today, which leaves a.com under
        // today's header, two items in all.
        choose((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        assertEquals(Collections.singletonList("http://a.com"), historyUrls());
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, "A").performClick();
        // Tapping a row finishes the history screen and the same browser loads the page, which
        // shows after idling.
        assertTrue(history.isFinishing());
        idle();
        assertEquals("http://a.com", BrowseActivityTest.web(browser).getUrl());

        history.findViewById(R.id.topbar_right_clear_button).performClick();
        // Item 0 is expected to clear all history.
        choose((MaterialDialog) ShadowDialog.getLatestDialog(), 0);
        assertEquals(0, historyUrls().size());
    }

    /** Each row's date or title. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            // Header rows have no tv_title and are TextViews themselves, so the row view is read
            // directly.
            titles.add((title != null ? title : (TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void historyFromTheBrowseHomeOpensANewBrowser() throws Exception {
        BrowseActivity browser = BrowseActivityTest.openBrowser();
        type(browser, "a.com");
        pageLoaded(browser, "A");
        waitFor(() -> historyUrls().size() == 1);
        backToMain();
        // The history tile on the home grid is expected to open the history screen marked as
        // opened from outside the browser.
        row(BrowseTagsTest.grid(mainController.get()), "历史记录").performClick();
        HistoryActivity history = next(HistoryActivity.class);
        row(history.findViewById(R.id.recyclerView), "A").performClick();
        // From there a row does not reuse the earlier browser. It starts a new BrowseActivity
        // carrying the url as openUrl.
        assertEquals("http://a.com", next(BrowseActivity.class).getIntent().getStringExtra("openUrl"));
    }
}
