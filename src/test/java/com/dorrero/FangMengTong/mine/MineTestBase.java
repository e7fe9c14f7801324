/*
 * Shared helpers for the Mine tests, built on AppTestBase: opening the Mine tab, waiting for a
 * profile, and clicking or typing into views. Clicks drain the main looper, so the toasts, dialogs
 * and started screens they cause can be asserted straight after.
 */
package com.dorrero.FangMengTong.mine;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the Mine area's tests: the Mine tab and its screens. */
public abstract class MineTestBase extends AppTestBase {

    /** The Mine tab, as the home screen's Mine button opens it; a logged-in agent's profile is loaded. */
    static MainActivity openMineTab() throws Exception {
        // Only a logged-in user gets the profile layout shown, so waiting for it while logged out
        // would never succeed.
        MainActivity main = openTab(R.id.radioMine).get();
        if (Session.getInstance().getCurrentUser() != null) {
            waitForProfile(main);
        }
        return main;
    }

    static void waitForProfile(final MainActivity main) throws Exception {
        waitFor("profile", () -> main.findViewById(R.id.myinfoLayout).getVisibility() == View.VISIBLE);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the posted work before the caller's assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Typing does not idle the looper; the next click does.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
