/*
 * Drives the Mine tab's account screens: profile editing, password change, mobile change and
 * commissions. Each change is made through its own screen and checked against its validation
 * toasts in order. Where it counts, the change is then shown to be kept on the server by logging
 * out and logging in again through LoginActivity. Agents come from registerAgent with a chosen
 * password, so the tests can log in with that password later.
 */
package com.dorrero.FangMengTong.mine;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.CommissionActivity;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.Mine.ModfiyMobileActivity;
import com.dorrero.FangMengTong.Main.Mine.ModfiyPwdActivity;
import com.dorrero.FangMengTong.Main.Mine.ModfiyUserActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AccountTest extends MineTestBase {

    /** Logs in through LoginActivity while the Mine tab is open, which then loads the profile. */
    private static void login(MainActivity main, String mobile, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginName, mobile);
        type(login, R.id.password, password);
        click(login, R.id.loginBtn);
        waitForProfile(main);
        // The session must now hold the user who logged in with this mobile, not an earlier one.
        assertEquals(mobile, Session.getInstance().getCurrentUser().getLoginName());
    }

    @Test
    public void editProfileFromMineTab() throws Exception {
        String mobile = registerAgent("pw").getLoginName();
        MainActivity main = openMineTab();
        click(main, R.id.userInfoLayout);
        final ModfiyUserActivity edit = next(main, ModfiyUserActivity.class);
        assertEquals(mobile, text(edit, R.id.userNameTxt));
        assertEquals("张三", text(edit, R.id.realNameTxt));
        RadioGroup gender = (RadioGroup) edit.findViewById(R.id.genderRadioGroup);
        // The new agent shows as 张三 and male, so the change to female below is a real change.
        assertEquals(R.id.genderMale, gender.getCheckedRadioButtonId());
        gender.check(R.id.genderFemale);
        type(edit, R.id.emailTxt, "zs@example.com");
        type(edit, R.id.memoTxt, "浦东");
        click(edit, R.id.saveButton);
        // The edit screen finishes itself only once the save has succeeded.
        waitFor("saved", () -> edit.isFinishing());

        // the server keeps the change: a new login brings it back
        Session.getInstance().logout();
        login(main, mobile, "pw");
        assertEquals("F", Session.getInstance().getCurrentUser().getGender());
        assertEquals("zs@example.com", Session.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        String mobile = registerAgent("old").getLoginName();
        MainActivity main = openMineTab();
        click(main, R.id.modifyPwdLayout);
        final ModfiyPwdActivity pwd = next(main, ModfiyPwdActivity.class);
        // The checks run in order: a blank old password, then a confirmation that differs from the
        // new one, then the server's 原密码错误 for a wrong old password. The first two are local
        // toasts checked at once, while the third waits for the reply.
        click(pwd, R.id.saveButton);
        assertEquals(pwd.getString(R.string.oldPwdBlankMessage), toast());
        type(pwd, R.id.oldPwdText, "bad");
        type(pwd, R.id.newPwdText, "new");
        type(pwd, R.id.confirmNewPwdText, "new2");
        click(pwd, R.id.saveButton);
        assertEquals(pwd.getString(R.string.confirmPwdMessage), toast());
        type(pwd, R.id.confirmNewPwdText, "new");
        click(pwd, R.id.saveButton);
        waitFor("wrong old password", () -> "原密码错误".equals(toast()));

        // Only the old field is retyped; the new and confirm fields still hold "new".
        type(pwd, R.id.oldPwdText, "old");
        click(pwd, R.id.saveButton);
        waitFor("changed", () -> pwd.isFinishing());
        // A successful change logs the user out, so the next login has to use the new password.
        assertNull(Session.getInstance().getCurrentUser());
        login(main, mobile, "new");
    }

    @Test
    public void changeMobileThenLogInWithIt() throws Exception {
        String mobile = registerAgent("pw").getLoginName(), other = newLoginName();
        MainActivity main = openMineTab();
        click(main, R.id.modifyMobileLayout);
        final ModfiyMobileActivity edit = next(main, ModfiyMobileActivity.class);
        // Each step fills all three fields and names the toast the save gives: blank old, blank
        // new, blank confirm, new equal to old, then confirm differing from new. The screen checks
        // them in that order, so step four trips the equality check before the confirm check.
        String[][] steps = {
                { "", "", "", edit.getString(R.string.oldMobileBlankMessage) },
                { mobile, "", "", edit.getString(R.string.newMobileBlankMessage) },
                { mobile, other, "", edit.getString(R.string.reNewMobileBlankMessage) },
                { mobile, mobile, mobile, edit.getString(R.string.newOldMobileSameMessage) },
                { mobile, other, other + "0", edit.getString(R.string.newReNewMobileNotSameMessage) } };
        for (String[] step : steps) {
            type(edit, R.id.oldPhoneNoText, step[0]);
            type(edit, R.id.newPhoneNoText, step[1]);
            type(edit, R.id.reNewPhoneNoText, step[2]);
            click(edit, R.id.saveButton);
            assertEquals(step[3], toast());
        }
        // The fields still hold mobile, other and other0 from the last step, and fixing the
        // confirm to other lets the save go through.
        type(edit, R.id.reNewPhoneNoText, other);
        click(edit, R.id.saveButton);
        waitFor("changed", () -> edit.isFinishing());
        // The session takes the new mobile as its login name at once, before any new login.
        assertEquals(other, Session.getInstance().getCurrentUser().getLoginName());

        Session.getInstance().logout();
        login(main, other, "pw");
    }

    @Test
    public void commissionsFromMineTab() throws Exception {
        String mobile = registerAgent("pw").getLoginName();
        // Two deals on the server for this agent: one settled at 1200.50 and one pending at 800.
        backend.settleDeal(mobile, "王五", "滨江壹号", "1200.50", "已结算", "2026-11-02 10:00:00");
        backend.settleDeal(mobile, "赵六", "静安华府", "800", "待结算", "2026-12-01 09:30:00");
        MainActivity main = openMineTab();
        assertEquals("1200.50", text(main, R.id.settledCommissionTxt));
        // The Mine tab shows the pending 800 with two decimals, as 800.00, next to the settled
        // 1200.50.
        assertEquals("800.00", text(main, R.id.settleableCommissionTxt));
        click(main, R.id.commissionLayout);
        CommissionActivity commission = next(main, CommissionActivity.class);
        assertEquals("1200.50", text(commission, R.id.total_settled_txt));
        final ListView list = (ListView) commission.findViewById(R.id.listView);
        waitFor("the deals", () -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("2026-11-02 10:00:00 王五 1200.50 已结算", cells(first));
        // In the list, the settled cell of the pending deal reads 0, not 800.
        assertEquals("2026-12-01 09:30:00 赵六 0 待结算", cells(second));
    }

    private static String cells(View row) {
        // Joins the time, customer, settled and status cells of a row with single spaces, so a
        // whole row can be compared as one string.
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] { R.id.cell_time_txt, R.id.cell_customer_txt, R.id.cell_settled_txt, R.id.cell_status_txt }) {
            sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }
}
