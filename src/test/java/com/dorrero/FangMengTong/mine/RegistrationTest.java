/*
 * Walks agent registration and the store change through SelectCompanyActivity, which shows
 * companies first and, after a pick, a second instance with that company's stores. The first test
 * starts the store kind directly with "companyId" and "companyName" extras. rows and pick read and
 * tap the list through its adapter, so each test waits for the backend's rows, picks by title, and
 * follows the next screen. Registration checks the submit form's field order and that every screen
 * of the chain finishes. The store change checks the session and the Mine tab afterwards.
 */
package com.dorrero.FangMengTong.mine;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.Mine.Register.RegisterActivity;
import com.dorrero.FangMengTong.Main.Mine.Register.SelectCompanyActivity;
import com.dorrero.FangMengTong.Main.Mine.Register.SubmitRegisterActivity;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends MineTestBase {

    /** The rows' titles, as the list shows them. */
    private static String rows(SelectCompanyActivity activity) {
        // Rows are built with getView(i, null, list), so each title comes from a newly made row
        // view, not from what is on screen; an empty list gives the empty string.
        ListView list = (ListView) activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText());
        }
        return sb.toString();
    }

    private static void pick(SelectCompanyActivity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The index is found in the comma-joined titles, so a title must be listed and must not
        // contain a comma; a title that is not listed gives -1.
        int i = Arrays.asList(rows(activity).split(",")).indexOf(title);
        shadowOf(list).performItemClick(i);
    }

    @Test
    public void storesOutsideAToZComeLastAsOnTheSideBar() throws Exception {
        Intent intent = new Intent().putExtra("companyId", "21").putExtra("companyName", "金陵房产");
        final SelectCompanyActivity stores = Robolectric.buildActivity(SelectCompanyActivity.class, intent).setup().get();
        // The list fills after a backend call, so the test waits for any row before checking the
        // order.
        waitFor("stores", () -> !rows(stores).isEmpty());
        // Titles starting with a digit come after the one that does not, and between them "1912…"
        // precedes "8…", as in character order.
        assertEquals("金陵房产新街口店 (NJ001),1912街区店 (NJ002),8号线店 (NJ003)", rows(stores));
    }

    @Test
    public void newAgentRegistersThroughCompanyAndStore() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.startRegisterButn);
        final SelectCompanyActivity companies = next(register, SelectCompanyActivity.class);
        assertEquals("上海", text(companies, R.id.cityName));
        // Before any search the list holds both companies. The search key action, not typing
        // alone, reloads the list with only the matching company.
        waitFor("companies", () -> rows(companies).equals("安家置业,链城地产"));
        type(companies, R.id.filter_edit, "链城");
        ((EditText) companies.findViewById(R.id.filter_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("search", () -> rows(companies).equals("链城地产"));

        pick(companies, "链城地产");
        final SelectCompanyActivity stores = next(companies, SelectCompanyActivity.class);
        assertEquals("链城地产", text(stores, R.id.company_name));
        waitFor("stores", () -> rows(stores).equals("链城地产浦东店 (SH001),链城地产静安店 (SH002)"));
        pick(stores, "链城地产静安店 (SH002)");
        final SubmitRegisterActivity submit = next(stores, SubmitRegisterActivity.class);

        // Each submit stops at the first empty field, in the order login name, name, password,
        // each with its own toast. Only the fourth click, with all three filled, goes to the
        // backend.
        click(submit, R.id.submitButton);
        assertEquals(submit.getString(R.string.registerLoginNameBlankMessage), toast());
        type(submit, R.id.loginName, "13900009999");
        click(submit, R.id.submitButton);
        assertEquals(submit.getString(R.string.nameBlankMessage), toast());
        type(submit, R.id.name, "李四");
        click(submit, R.id.submitButton);
        assertEquals(submit.getString(R.string.passwordBlankMessage), toast());
        type(submit, R.id.password, "secret");
        click(submit, R.id.submitButton);
        waitFor("registered", () -> submit.isFinishing());

        // Registration leaves the new agent logged in, with the store picked on the second list as
        // the user's store.
        User user = Session.getInstance().getCurrentUser();
        assertEquals("13900009999", user.getLoginName());
        assertEquals("链城地产静安店", user.getStoreName());
        // WelcomeActivity is started, and every screen of the chain finishes, the login screen
        // included.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing() && companies.isFinishing() && stores.isFinishing() && login.isFinishing());
    }

    @Test
    public void changeStoreFromMineTab() throws Exception {
        MainActivity main = openMineTab();
        click(main, R.id.changeStoreLayout);
        // While logged out, the change-store row only shows a toast.
        assertEquals("请登录后,再更换门店", toast());

        registerAgent("pw");
        // The agent is registered and the login event fired, and the tab that is already open is
        // then waited on until it shows the profile with the first store.
        fireLoginSuccess();
        waitForProfile(main);
        assertEquals("链城地产浦东店", text(main, R.id.storeNameTxt));
        click(main, R.id.changeStoreLayout);
        final SelectCompanyActivity companies = next(main, SelectCompanyActivity.class);
        waitFor("companies", () -> rows(companies).contains("安家置业"));
        pick(companies, "安家置业");
        final SelectCompanyActivity stores = next(companies, SelectCompanyActivity.class);
        waitFor("stores", () -> rows(stores).equals("安家置业徐汇店 (SH101)"));
        pick(stores, "安家置业徐汇店 (SH101)");
        // Picking a store here changes the current store and closes both lists. The session user,
        // and then the Mine tab, show the new company and store.
        waitFor("store changed", () -> stores.isFinishing() && companies.isFinishing());
        assertEquals("安家置业徐汇店", Session.getInstance().getCurrentUser().getStoreName());
        assertEquals("安家置业", Session.getInstance().getCurrentUser().getCompanyName());
        waitFor("Mine shows the new store", () -> text(main, R.id.storeNameTxt).equals("安家置业徐汇店"));
        assertEquals("安家置业", text(main, R.id.companyNameTxt));
    }
}
