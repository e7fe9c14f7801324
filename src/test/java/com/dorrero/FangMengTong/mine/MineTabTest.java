/*
 * Checks the Mine tab and the login screen as a user sees them. Blank and wrong credentials are
 * refused without creating a session, and closing a login opened from home returns home. Logging
 * in from the Mine tab swaps the login entry for the agent's profile, and logout swaps it back.
 * The profile values compared are those of the agent that registerAgent creates in the test
 * backend.
 */
package com.dorrero.FangMengTong.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends MineTestBase {

    /**
     * Reads one view's visibility so each layout check fits on one line.
     */
    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void loginRefusesBlankNameAndWrongPassword() throws Exception {
        String mobile = registerAgent("right").getLoginName();
        // The agent is registered and then logged out, so the account exists but no session does.
        Session.getInstance().logout();

        // The "from" extra names the screen that the close button returns to.
        Intent intent = new Intent().putExtra("from", WelcomeActivity.class.getName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Two spaces count as a blank name; the toast is checked straight after the click's idle,
        // with no waitFor.
        type(login, R.id.loginName, "  ");
        click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.loginNameBlankMessage), toast());

        type(login, R.id.loginName, mobile);
        type(login, R.id.password, "wrong");
        click(login, R.id.loginBtn);
        // A wrong password is refused only after a backend round trip, so the toast is waited for,
        // and the session stays empty.
        waitFor("refusal", () -> "用户名或密码错误".equals(toast()));
        assertNull(Session.getInstance().getCurrentUser());

        // closing a login opened from home goes back home
        click(login, R.id.close);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFromMineTabShowsProfileThenLogout() throws Exception {
        String mobile = registerAgent("pw").getLoginName();
        Session.getInstance().logout();

        final MainActivity main = openMineTab();
        // Logged out, only the login entry is shown: the profile, activities and logout rows are
        // hidden, and the new-version dot is off.
        assertEquals(View.VISIBLE, visibility(main, R.id.loginAndRegisterLayout));
        assertEquals(View.GONE, visibility(main, R.id.myinfoLayout));
        assertEquals(View.GONE, visibility(main, R.id.activityLayout));
        assertEquals(View.GONE, visibility(main, R.id.loginOrLogout));
        assertEquals("当前版本 1.8.0", text(main, R.id.currentVersion));
        assertEquals(View.GONE, visibility(main, R.id.circleView));
        // what VersionUpdateUtil does on finding a newer version
        FmtApplication.getInstance().setNewVersion(true);
        FmtApplication.getInstance().getKvo().fire("RefreshMineReaded");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(main, R.id.circleView));
        // The rtc row opens the rctWebsite string as an ACTION_VIEW Uri.
        click(main, R.id.rtcLayout);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(main.getString(R.string.rctWebsite), site.getDataString());

        click(main, R.id.loginAndRegisterBtn);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.loginName, mobile);
        type(login, R.id.password, "pw");
        click(login, R.id.loginBtn);
        // Logging in finishes LoginActivity, and the tab already open behind it loads the profile;
        // waitFor covers that backend round trip.
        waitFor("profile", () -> visibility(main, R.id.myinfoLayout) == View.VISIBLE);
        assertTrue(login.isFinishing());
        assertEquals(View.GONE, visibility(main, R.id.loginAndRegisterLayout));
        assertEquals(View.VISIBLE, visibility(main, R.id.activityLayout));
        assertEquals("注销", text(main, R.id.loginOrLogout));
        assertEquals("张三", text(main, R.id.agentNameTxt));
        assertEquals("链城地产", text(main, R.id.companyNameTxt));
        assertEquals("链城地产浦东店", text(main, R.id.storeNameTxt));
        // Settled commission is shown with two decimals, and a freshly registered agent reads as
        // not verified.
        assertEquals("0.00", text(main, R.id.settledCommissionTxt));
        assertEquals("未认证", text(main, R.id.verifyStatusTxt));
        assertEquals("4008001234", text(main, R.id.serviceRepresentativePhoneNoTxt));

        // The service row asks before dialing: the dialog title is the dial_phone_hint string
        // followed by the number.
        click(main, R.id.serviceRepresentativeLayout);
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dial_phone_hint) + "4008001234", shadowOf(dial).getTitle().toString());

        // Logout is checked without waiting, so the session clears and the tab returns to its
        // logged-out layout within the click and its idle.
        click(main, R.id.loginOrLogout);
        assertNull(Session.getInstance().getCurrentUser());
        assertEquals(View.GONE, visibility(main, R.id.myinfoLayout));
        assertEquals(View.VISIBLE, visibility(main, R.id.loginAndRegisterLayout));
        assertEquals(View.GONE, visibility(main, R.id.loginOrLogout));
    }
}
