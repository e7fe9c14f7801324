/*
 * Drives the Recent tab through its channel bar, rows, paging and refresh, and checks that the
 * database cursors it opens get closed. The first test is one ordered session: a server first
 * page, a server second page on pull-up, a refresh that refills the store, a pull-up served from
 * the store, a channel switch, and a switch during a pending refresh. Each step depends on the
 * store contents the step before it left. The second test swaps in a database helper that records
 * every cursor it creates.
 */
package com.dorrero.FangMengTong.recent;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.Cache.FmtDBHelper;
import com.dorrero.FangMengTong.Cache.RecentLocalStore;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecentTabTest extends RecentTestBase {

    @Test
    public void tabShowsTheCitysChannelsAndPagesThroughTheStoreAndTheServer() throws Exception {
        MainActivity main = openTab(R.id.radioRecent).get();
        final XListView list = list(main);
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.channelGroup);
        // The first page arrives asynchronously, so its ten rows are polled for.
        waitFor("first page", () -> ids(list).size() == 10);

        // The channel bar of Shanghai, kept in t_recent_channel, with the first channel checked.
        assertEquals(3, bar.getChildCount());
        assertEquals("楼盘动态", ((RadioButton) bar.getChildAt(0)).getText().toString());
        assertEquals("上海看房团", ((RadioButton) bar.getChildAt(2)).getText().toString());
        assertEquals(bar.getChildAt(0).getId(), bar.getCheckedRadioButtonId());
        // Channels are persisted per city code: three for 310100, matching the bar's three
        // buttons.
        assertEquals(3, RecentLocalStore.getInstance().queryRecentChannel("310100").size());

        assertEquals(Arrays.asList("5001", "5002", "5003", "5004", "5005", "5006", "5007", "5008", "5009", "5010"), ids(list));
        // A pinned dynamic without an estate, and a dynamic of an estate with its relative time.
        View pinned = row(list, 0);
        assertEquals("置顶：春季购房节全城启动", ((TextView) pinned.findViewById(R.id.title)).getText().toString());
        // notHone_layout is the variant for a dynamic without an estate, and house_layout is the
        // variant for one with an estate; the asserts check which one each row shows.
        View notHouse = pinned.findViewById(R.id.notHone_layout);
        assertEquals(View.VISIBLE, notHouse.getVisibility());
        assertEquals(View.GONE, pinned.findViewById(R.id.house_layout).getVisibility());
        assertEquals(View.VISIBLE, notHouse.findViewById(R.id.top).getVisibility());
        assertEquals(View.GONE, notHouse.findViewById(R.id.publishTime).getVisibility());
        View estate = row(list, 2);
        View house = estate.findViewById(R.id.house_layout);
        assertEquals(View.VISIBLE, house.getVisibility());
        assertEquals("滨江壹号", ((TextView) house.findViewById(R.id.estateName)).getText().toString());
        // Only the suffix is checked because the relative time depends on the clock when the test
        // runs.
        assertTrue(((TextView) house.findViewById(R.id.publishTime)).getText().toString().endsWith("月前"));
        assertEquals(View.GONE, house.findViewById(R.id.top).getVisibility());
        assertEquals("滨江壹号本周开盘活动，详情请咨询驻场专员。",
                ((TextView) estate.findViewById(R.id.desc_layout).findViewById(R.id.desc)).getText().toString());

        // The store holds one page, so more comes from the server, and a short page ends the list.
        View footer = list.findViewById(R.id.xlistview_footer_content);
        // The footer is visible while more pages may follow.
        assertEquals(View.VISIBLE, footer.getVisibility());
        pullUp(list);
        waitFor("second page", () -> ids(list).size() == 16);
        // The second page brings six rows, fewer than ten, and 5019 sits between 5011 and 5012 in
        // the server's order.
        assertEquals(Arrays.asList("5011", "5019", "5012", "5013", "5014", "5015"), ids(list).subList(10, 16));
        assertEquals(View.GONE, footer.getVisibility());

        // Pull to refresh stores everything and starts again at page 0; more then comes from the store,
        // which still has a dynamic the server has since lost.
        pullDown(list);
        waitFor("refresh", () -> ids(list).size() == 10);
        // Deleting only after the refresh leaves 5015 in the store, so seeing it after pull-up
        // proves the page came from the store.
        backend.deleteDynamic("5015");
        pullUp(list);
        waitFor("page from the store", () -> ids(list).size() == 16);
        assertEquals(Arrays.asList("5011", "5019", "5012", "5013", "5014", "5015"), ids(list).subList(10, 16));

        // Another channel: the shared dynamics it has in the store at once, then its own from the server.
        ((RadioButton) bar.getChildAt(2)).performClick();
        // Read right after the click with no wait, so only dynamics already stored for this
        // channel can appear.
        assertEquals(Arrays.asList("5001", "5019"), ids(list));
        // Once the server answers, 5018, which the store lacked, is merged in order.
        waitFor("channel refresh", () -> ids(list).equals(Arrays.asList("5001", "5018", "5019")));

        // A channel checked while a refresh is still on its way (the stand-in answers only once its lock is free)
        // shows its own first page once the refresh is done.
        synchronized (backend) {
            pullDown(list);
            ((RadioButton) bar.getChildAt(0)).performClick();
        }
        // Ten rows ending in 5010 are the first channel's page, not the three-row result of the
        // other channel's refresh.
        waitFor("first channel again", () -> ids(list).size() == 10 && "5010".equals(ids(list).get(9)));
    }

    @Test
    public void theTabClosesTheCursorsItReads() throws Exception {
        // the app's database as it is, with every cursor it opens noted
        final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();
        // The helper's static instance is replaced by reflection, so the app uses a database built
        // with the recording cursor factory.
        Field db = FmtDBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        FmtApplication app = FmtApplication.getInstance();
        // The factory builds ordinary SQLiteCursors and keeps each one, so their closing can be
        // checked after the page loads.
        db.set(null, new FmtDBHelper(app, "fmt.db", (d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        }, app.getAppVersionCode()));
        final XListView list = list(openTab(R.id.radioRecent).get());
        waitFor("first page", () -> ids(list).size() == 10);
        // Without at least one cursor, the closed check below would pass with nothing tested.
        assertTrue(cursors.size() > 0);
        for (Cursor c : cursors) {
            assertTrue(c.isClosed());
        }
    }
}
