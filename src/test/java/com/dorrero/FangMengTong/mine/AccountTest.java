package com.dorrero.FangMengTong.mine;

import android.widget.ListView;
import android.widget.RadioGroup;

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
        assertEquals(R.id.genderMale, gender.getCheckedRadioButtonId());
        gender.check(R.id.genderFemale);
        type(edit, R.id.emailTxt, "zs@example.com");
        type(edit, R.id.memoTxt, "浦东");
        click(edit, R.id.saveButton);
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

        type(pwd, R.id.oldPwdText, "old");
        click(pwd, R.id.saveButton);
        waitFor("changed", () -> pwd.isFinishing());
        assertNull(Session.getInstance().getCurrentUser());
        login(main, mobile, "new");
    }

    @Test
    public void changeMobileThenLogInWithIt() throws Exception {
        String mobile = registerAgent("pw").getLoginName(), other = newLoginName();
        MainActivity main = openMineTab();
        click(main, R.id.modifyMobileLayout);
        final ModfiyMobileActivity edit = next(main, ModfiyMobileActivity.class);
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
        type(edit, R.id.reNewPhoneNoText, other);
        click(edit, R.id.saveButton);
        waitFor("changed", () -> edit.isFinishing());
        assertEquals(other, Session.getInstance().getCurrentUser().getLoginName());

        Session.getInstance().logout();
        login(main, other, "pw");
    }

    @Test
    public void commissionsFromMineTab() throws Exception {
        registerAgent("pw");
        MainActivity main = openMineTab();
        click(main, R.id.commissionLayout);
        CommissionActivity commission = next(main, CommissionActivity.class);
        assertEquals("0", text(commission, R.id.total_settled_txt));
        assertEquals(0, ((ListView) commission.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
