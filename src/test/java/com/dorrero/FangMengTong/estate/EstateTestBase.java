package com.dorrero.FangMengTong.estate;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;

import org.junit.Before;

import java.util.concurrent.atomic.AtomicReference;

/** Shanghai as the session's city, and the app's own calls to make an agent. */
public abstract class EstateTestBase extends AppTestBase {

    private static int agents;

    @Before
    public void shanghai() {
        Session.getInstance().setCity(city("310100", "上海"));
    }

    static City city(String code, String name) {
        City city = new City();
        city.setCode(code);
        city.setName(name);
        return city;
    }

    /** Registers a new agent with a seeded store code and logs in, as SubmitRegisterActivity does. */
    static String registerAgent() throws Exception {
        String loginName = "1390000" + String.format("%04d", ++agents);
        final AtomicReference<ApiResponse> reply = new AtomicReference<ApiResponse>();
        ApiInvoker.getInstance().register(loginName, "测试经纪人", "123456", "SH001", callback(reply));
        loginWith(reply);
        return loginName;
    }

    /** Logs in again, as LoginActivity does, e.g. after the back office verified the agent. */
    static void login(String loginName) throws Exception {
        final AtomicReference<ApiResponse> reply = new AtomicReference<ApiResponse>();
        ApiInvoker.getInstance().login(loginName, "123456", callback(reply));
        loginWith(reply);
    }

    private static void loginWith(final AtomicReference<ApiResponse> reply) throws Exception {
        waitFor("login", () -> reply.get() != null);
        User user = JsonUtil.deSerialize(reply.get().getBizData(), User.class);
        String token = (String) reply.get().getBizDataMap().get("token");
        Session.getInstance().login(user, token);
        FmtApplication.getInstance().getKvo().fire("KVOLoginSuccess", user, token);
    }

    static ApiInvoker.Callback callback(final AtomicReference<ApiResponse> reply) {
        return new ApiInvoker.Callback() {
            public void onSucceed(int status, ApiResponse response) {
                reply.set(response);
            }

            public void onFail(int status, Exception ex) {
                throw new AssertionError(ex);
            }

            public void onComplete(int status) {
            }
        };
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the list's row at position (the adapter's position, headers counted). */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
