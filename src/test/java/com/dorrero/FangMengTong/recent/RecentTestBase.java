package com.dorrero.FangMengTong.recent;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.Cache.RecentLocalStore;
import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Enums.Param;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/** Opens the Recent tab as the user does, in Shanghai, with the params the app loads from latestversion. */
abstract class RecentTestBase extends AppTestBase {

    @Before
    public void shanghaiAndParams() throws Exception {
        // The session and the store outlive a test's application: start logged out, with no cache.
        Session.getInstance().logout();
        RecentLocalStore.getInstance().deleteAllRecents();
        RecentLocalStore.getInstance().deleteRecentChannelByCity("310100");
        RecentLocalStore.getInstance().deleteRecentChannelByCity("320100");
        Session.getInstance().setCity(city("310100", "上海"));
        // As SplashActivity stores them.
        ApiInvoker.getInstance().loadLatestVersion(new ApiInvoker.Callback() {
            public void onSucceed(int status, ApiResponse rsp) {
                Map<String, ?> ext = (Map<String, ?>) rsp.getBizDataMap().get("ext");
                FmtApplication.getInstance().setParams((List<Object>) ext.get("param"));
            }

            public void onFail(int status, Exception ex) {
            }

            public void onComplete(int status) {
            }
        });
        waitFor("params", () -> FmtApplication.getInstance().getParam(Param.SHAREURLPREFIX.getCode()) != null);
    }

    /** Registers with a seeded store code and logs in, as SubmitRegisterActivity does. */
    static void registerAndLogin(String loginName) throws Exception {
        ApiInvoker.getInstance().register(loginName, "王经纪", "123456", "SH001", new ApiInvoker.Callback() {
            public void onSucceed(int status, ApiResponse rsp) {
                User user = JsonUtil.deSerialize(rsp.getBizData(), User.class);
                String token = (String) rsp.getBizDataMap().get("token");
                Session.getInstance().login(user, token);
                FmtApplication.getInstance().getKvo().fire("KVOLoginSuccess", user, token);
            }

            public void onFail(int status, Exception ex) {
            }

            public void onComplete(int status) {
            }
        });
        waitFor("login", () -> Session.getInstance().getCurrentUser() != null);
    }

    static City city(String code, String name) {
        City city = new City();
        city.setCode(code);
        city.setName(name);
        return city;
    }

    /** MainActivity on the Recent tab, as Welcome's gotoRecentBtn opens it. */
    static ActivityController<MainActivity> openTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("goto", R.id.radioRecent);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static XListView list(MainActivity main) {
        return (XListView) main.findViewById(R.id.xListView);
    }

    /** Ids of the dynamics the list shows, in order. */
    static List<String> ids(XListView list) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((Recent) rows.getItem(i)).getId());
        }
        return ids;
    }

    /** The row the list shows for the index-th dynamic. */
    static View row(XListView list, int index) {
        return list.getAdapter().getView(index + 1, null, list);
    }

    /** A tap on the index-th dynamic (the header row comes first). */
    static void tapRow(XListView list, int index) {
        list.performItemClick(row(list, index), index + 1, 0);
    }

    /** Scrolls to the end of the list and drags it up. */
    static void pullUp(XListView list) {
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        drag(list, 400, 100);
    }

    /** Scrolls to the top of the list and drags it down. */
    static void pullDown(XListView list) {
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        drag(list, 10, 460);
    }

    private static void drag(XListView list, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 8f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
