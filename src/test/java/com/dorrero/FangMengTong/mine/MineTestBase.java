package com.dorrero.FangMengTong.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the Mine area's tests: a clean session in 上海, accounts and params made by the app's own calls. */
public abstract class MineTestBase extends AppTestBase {

    private static int accounts;

    @Before
    public void freshSession() {
        // The session singleton outlives each test's application, so its memory is cleared here.
        Session.getInstance().logout();
        City city = new City();
        city.setCode("310100");
        city.setName("上海");
        Session.getInstance().setCity(city);
        ShadowToast.reset();
    }

    static String newMobile() {
        return String.format("1390000%04d", ++accounts);
    }

    /** Registers at store SH001 and logs in, as SubmitRegisterActivity does. */
    static void register(String mobile, String password) throws Exception {
        final boolean[] done = { false };
        ApiInvoker.getInstance().register(mobile, "张三", password, "SH001", new Reply() {
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                Session.getInstance().login(JsonUtil.deSerialize(apiResponse.getBizData(), User.class),
                        (String) apiResponse.getBizDataMap().get("token"));
                done[0] = true;
            }
        });
        waitFor("register", () -> done[0]);
    }

    /** Stores the params of latestversion, as SplashActivity does. */
    @SuppressWarnings("unchecked")
    static void loadParams() throws Exception {
        final boolean[] done = { false };
        ApiInvoker.getInstance().loadLatestVersion(new Reply() {
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                Map<String, ?> ext = (Map<String, ?>) apiResponse.getBizDataMap().get("ext");
                FmtApplication.getInstance().setParams((List<Object>) ext.get("param"));
                done[0] = true;
            }
        });
        waitFor("params", () -> done[0]);
    }

    /** The Mine tab, as the home screen's Mine button opens it; a logged-in agent's profile is loaded. */
    static MainActivity openMineTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goto", R.id.radioMine);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (Session.getInstance().getCurrentUser() != null) {
            waitForProfile(main);
        }
        return main;
    }

    static void waitForProfile(final MainActivity main) throws Exception {
        waitFor("profile", () -> main.findViewById(R.id.myinfoLayout).getVisibility() == View.VISIBLE);
    }

    /** Starts the activity that from started last, expecting it to be of type next. */
    static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static abstract class Reply implements ApiInvoker.Callback {
        public void onComplete(int statusCode) {
        }

        public void onFail(int statusCode, Exception ex) {
            throw new AssertionError(ex);
        }
    }
}
