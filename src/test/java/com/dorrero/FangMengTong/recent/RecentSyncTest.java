/*
 * Checks that the Recent tab keeps its list in step with the backend when the tab is reopened and
 * when the city or session changes. Each test opens the tab with openTab and waits for the first
 * page. It then changes state on the backend or in Session, and polls with waitFor until the list
 * shows the server's new set.
 */
package com.dorrero.FangMengTong.recent;

import android.widget.RadioGroup;

import com.dorrero.FangMengTong.Cache.RecentLocalStore;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecentSyncTest extends RecentTestBase {

    @Test
    public void aDynamicTheServerDeletesLeavesTheTabWhenItOpensAgain() throws Exception {
        ActivityController<MainActivity> first = openTab(R.id.radioRecent);
        final XListView shown = list(first.get());
        // The first page must be loaded, and so stored locally, before the deletion, so that the
        // reopened tab starts from a stored copy the server no longer agrees with.
        waitFor("first page", () -> ids(shown).contains("5005"));
        backend.deleteDynamic("5005");

        // Back to home (singleTask, so MainActivity goes) and into the tab again.
        first.get().findViewById(R.id.back).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        // The old activity is torn down, so only the newly opened activity's list is read below.
        first.pause().stop().destroy();
        final XListView list = list(openTab(R.id.radioRecent).get());
        // Both conditions must hold: the row leaves the list and RecentLocalStore, so the store
        // itself was synced and not just the view.
        waitFor("deleted dynamic gone", () -> !ids(list).contains("5005") && RecentLocalStore.getInstance().loadForRecent("5005") == null);
        // The rows before the deleted one keep their places, so index 3 is still 5004.
        assertEquals("5004", ids(list).get(3));
    }

    @Test
    public void cityChangeLoginAndLogoutReloadTheTab() throws Exception {
        MainActivity main = openTab(R.id.radioRecent).get();
        final XListView list = list(main);
        final RadioGroup bar = (RadioGroup) main.findViewById(R.id.channelGroup);
        waitFor("first page", () -> ids(list).size() == 10);

        // As Welcome's city picker changes the city.
        City nanjing = setCity("320100", "南京");
        FmtApplication.getInstance().getKvo().fire("ChangeCityEvent", nanjing);
        // Two channels and four dynamics for the new city code show that both the bar and the list
        // were rebuilt.
        waitFor("Nanjing", () -> bar.getChildCount() == 2 && ids(list).equals(Arrays.asList("5001", "5020", "5021", "5019")));

        // Login and logout wipe the store and reload from the server, which has meanwhile lost a dynamic.
        backend.deleteDynamic("5021");
        registerAgent();
        fireLoginSuccess();
        // 5021 is missing after login even though the store had it, so this list came from the
        // server.
        waitFor("reload on login", () -> ids(list).equals(Arrays.asList("5001", "5020", "5019")));
        backend.deleteDynamic("5020");
        Session.getInstance().logout();
        waitFor("reload on logout", () -> ids(list).equals(Arrays.asList("5001", "5019")));
    }
}
