package com.dorrero.FangMengTong.shell;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shell tests' shared steps: a clean session (Session outlives each test's application), the city
 * list of the city selector, and an account registered through the app's own call.
 */
public abstract class ShellTestBase extends AppTestBase {

    protected static void newUser(City city) {
        if (Session.getInstance().getCurrentUser() != null) {
            Session.getInstance().logout();
        }
        Session.getInstance().setCity(city);
    }

    protected static City shanghai() {
        City city = new City();
        city.setCode("310100");
        city.setName("上海");
        return city;
    }

    /** Waits for the shown city selector to list the seeded cities and taps the one named. */
    protected static void pickCity(String name) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("city selector shown", popup != null && popup.isShowing());
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.cityListView);
        waitFor("cities", () -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.cityName)).getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no city " + name);
    }

    /** Registers a new account with a seeded store code and logs it in, as SubmitRegisterActivity does. */
    protected static void registerAndLogin(String mobile) throws Exception {
        final ApiResponse[] reply = new ApiResponse[1];
        ApiInvoker.getInstance().register(mobile, "张三", "123456", "SH001", new ApiInvoker.Callback() {
            public void onSucceed(int code, ApiResponse apiRsp) {
                reply[0] = apiRsp;
            }

            public void onFail(int code, Exception ex) {
                ex.printStackTrace();
            }

            public void onComplete(int code) {
            }
        });
        waitFor("registration", () -> reply[0] != null);
        Session.getInstance().login(JsonUtil.<User>deSerialize(reply[0].getBizData(), User.class),
                (String) reply[0].getBizDataMap().get("token"));
    }
}
