/*
 * Shared helpers for Recent tab tests: reading the list's ids and rows through its adapter, and
 * simulating pull-up and pull-down gestures with real touch events. XListView puts a header row
 * before the data, so positions passed to the outer adapter or to item clicks are shifted by one.
 * loadParams runs before each test so the tab finds its params.
 */
package com.dorrero.FangMengTong.recent;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/** The Recent tab's list as the user works it, in Shanghai, with the params the app loads from latestversion. */
abstract class RecentTestBase extends AppTestBase {

    @Before
    public void storeParams() throws Exception {
        loadParams();
    }

    static XListView list(MainActivity main) {
        return (XListView) main.findViewById(R.id.xListView);
    }

    /** Ids of the dynamics the list shows, in order. */
    static List<String> ids(XListView list) {
        // The outer adapter wraps the data with header and footer views; unwrapping it gives data
        // rows only, so item i is the i-th dynamic.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((Recent) rows.getItem(i)).getId());
        }
        return ids;
    }

    /** The row the list shows for the index-th dynamic. */
    static View row(XListView list, int index) {
        // The outer adapter counts the header, hence index + 1.
        return list.getAdapter().getView(index + 1, null, list);
    }

    /** A tap on the index-th dynamic (the header row comes first). */
    static void tapRow(XListView list, int index) {
        list.performItemClick(row(list, index), index + 1, 0);
    }

    /** Scrolls to the end of the list and drags it up. */
    static void pullUp(XListView list) {
        list.setSelection(list.getCount() - 1);
        // Idling lets the selection's layout happen before the drag starts from the new position.
        ShadowLooper.idleMainLooper();
        drag(list, 400, 100);
    }

    /** Scrolls to the top of the list and drags it down. */
    static void pullDown(XListView list) {
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        drag(list, 10, 460);
    }

    private static void drag(XListView list, int fromY, int toY) {
        // All events share the down time t. The eight MOVE events are 20 ms apart and the UP event
        // comes at t + 200.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 8; i++) {
            // Each step covers an eighth of the distance: from 400 to 100, the first MOVE is at
            // 362.5 and the eighth at 100.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 8f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
