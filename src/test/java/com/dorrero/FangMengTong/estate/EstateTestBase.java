package com.dorrero.FangMengTong.estate;

import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.AppTestBase;

import org.junit.Before;

/** Shanghai as the session's city, and the app's own login call. */
public abstract class EstateTestBase extends AppTestBase {

    @Before
    public void shanghai() {
        setCity("310100", "上海");
    }

    /** Logs in again, as LoginActivity does, e.g. after the back office verified the agent. */
    static void login(String loginName) throws Exception {
        loginWith(api(cb -> ApiInvoker.getInstance().login(loginName, "123456", cb)));
        fireLoginSuccess();
    }

    /** The text of a view in the list's row at position (the adapter's position, headers counted). */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
