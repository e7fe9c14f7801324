/*
 * Gives the estate tests two helpers: a fresh login that also tells the app it succeeded, and
 * reading a text view out of a row the list's adapter builds.
 */
package com.dorrero.FangMengTong.estate;

import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.AppTestBase;


/** The app's own login call, and the text of the list's rows. */
public abstract class EstateTestBase extends AppTestBase {

    /** Logs in again, as LoginActivity does, e.g. after the back office verified the agent. */
    static void login(String loginName) throws Exception {
        // Logs in through ApiInvoker with the tests' fixed password 123456, and the firing that
        // follows is what makes open screens reload for the new login.
        loginWith(api(cb -> ApiInvoker.getInstance().login(loginName, "123456", cb)));
        fireLoginSuccess();
    }

    /** The text of a view in the list's row at position (the adapter's position, headers counted). */
    static String rowText(ListView list, int position, int id) {
        // getView gets a null convert view, so each call builds a new row from the adapter's
        // current data instead of reusing a view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
