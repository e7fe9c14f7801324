/*
 * Provides pickCity, the city-selector step shared by the splash, start-up and version tests; it
 * finds the open selector popup, waits for its list and taps a city by name.
 */
package com.dorrero.FangMengTong.shell;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.R;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The shell tests' shared step: the city list of the city selector. */
public abstract class ShellTestBase extends AppTestBase {

    /** Waits for the shown city selector to list the seeded cities and taps the one named. */
    protected static void pickCity(String name) throws Exception {
        // The selector is the latest PopupWindow the application shadow recorded, and it must
        // already be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("city selector shown", popup != null && popup.isShowing());
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.cityListView);
        // Two seeded cities are expected; the list fills asynchronously, so its count is polled.
        waitFor("cities", () -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh to read its name, then clicked with its position and id, so
            // the list's click listener sees an ordinary tap.
            View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.cityName)).getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        // Reached only when no row's name matches.
        fail("no city " + name);
    }
}
