/*
 * Checks MainActivity's tab shell: which tab's view is on top of the container, how a "goto" extra
 * switches tabs, and how the badges react to KVO events. assertShows identifies the visible tab by
 * a view id that only that tab's layout holds. badge finds a tab's badge by its position next to
 * the tab's button. Events are fired through the application's KVO, and the main looper is idled
 * so their handlers run before the checks.
 */
package com.dorrero.FangMengTong.shell;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.widgets.FlagRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ShellTestBase {

    /** The tab's view on top of the container, found by a view only that tab's layout holds. */
    private static void assertShows(MainActivity main, int tab, int viewOfTab) {
        assertTrue(((RadioButton) main.findViewById(tab)).isChecked());
        FrameLayout container = (FrameLayout) main.findViewById(R.id.container);
        // The last child is drawn on top, so it is the tab being shown.
        View top = container.getChildAt(container.getChildCount() - 1);
        assertNotNull(top.findViewById(viewOfTab));
    }

    /** FlagRadioGroup puts each tab's badge right after its RadioButton. */
    private static TextView badge(MainActivity main, int tab) {
        FlagRadioGroup tabBar = (FlagRadioGroup) main.findViewById(R.id.tabBar);
        // This depends on the badge being the very next child after the button.
        return (TextView) tabBar.getChildAt(tabBar.indexOfChild(main.findViewById(tab)) + 1);
    }

    @Test
    public void tabBarShowsOneTabControllerAtATime() {
        // setup runs create, start and resume; Recent is the tab shown first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(main, R.id.radioRecent, R.id.channelGroup);
        main.findViewById(R.id.radioEstate).performClick();
        assertShows(main, R.id.radioEstate, R.id.listView);
        main.findViewById(R.id.radioMine).performClick();
        assertShows(main, R.id.radioMine, R.id.versionUpdateLayout);
        main.findViewById(R.id.radioCustomer).performClick();
        assertShows(main, R.id.radioCustomer, R.id.loginBtn);

        // a later "goto" reaches the open screen, and Back leads home
        ActivityController<MainActivity> controller = openTab(R.id.radioCustomer);
        // newIntent delivers the extra to the activity that is already open, and idling runs any
        // work it queued before the check.
        controller.newIntent(new Intent().putExtra("goto", R.id.radioMine));
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(controller.get(), R.id.radioMine, R.id.versionUpdateLayout);
        // Back from a tab starts WelcomeActivity.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgesShowTheCountsTheyAreSent() throws Exception {
        MainActivity main = openTab(R.id.radioMine).get();
        TextView customer = badge(main, R.id.radioCustomer);
        assertEquals(View.GONE, customer.getVisibility());

        // logged out, any count leaves the badge hidden
        FmtApplication.getInstance().getKvo().fire("RefreshCustomerReaded", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, customer.getVisibility());

        registerAgent();
        FmtApplication.getInstance().getKvo().fire("RefreshCustomerReaded", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, customer.getVisibility());
        assertEquals("3", customer.getText().toString());
        // A count of zero hides the badge rather than showing 0.
        FmtApplication.getInstance().getKvo().fire("RefreshCustomerReaded", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, customer.getVisibility());

        // the Mine dot shows only with a new version flagged
        TextView mine = badge(main, R.id.radioMine);
        // The new-version flag is still unset at this point, so the event leaves the dot hidden.
        FmtApplication.getInstance().getKvo().fire("RefreshMineReaded");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mine.getVisibility());
        FmtApplication.getInstance().setNewVersion(true);
        FmtApplication.getInstance().getKvo().fire("RefreshMineReaded");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("1", mine.getText().toString());

        // leaving the app finishes the tab screen
        FmtApplication.getInstance().getKvo().fire("KVOExitApp", -1);
        assertTrue(main.isFinishing());
    }
}
