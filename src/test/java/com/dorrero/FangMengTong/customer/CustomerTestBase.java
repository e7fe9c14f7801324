package com.dorrero.FangMengTong.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.Domain.CustomerDetail;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the Customer tests: an agent registered through the app, its customers, screens and rows. */
abstract class CustomerTestBase extends AppTestBase {

    private static int agents;

    /** One API call through ApiInvoker, waited for; fails on anything but a successful reply. */
    interface Call {
        void send(ApiInvoker.Callback callback);
    }

    static ApiResponse api(Call call) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        call.send(new ApiInvoker.Callback() {
            public void onSucceed(int code, ApiResponse rsp) {
                result.set(rsp);
            }

            public void onFail(int code, Exception ex) {
                result.set(ex);
            }

            public void onComplete(int code) {
            }
        });
        waitFor("api reply", () -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof ApiResponse && ((ApiResponse) result.get()).isSuccess());
        return (ApiResponse) result.get();
    }

    /** Registers a new agent with a seeded store code and logs in as SubmitRegisterActivity does; city 上海. */
    static User registerAgent() throws Exception {
        final String loginName = "1380000" + String.format("%04d", ++agents);
        ApiResponse rsp = api(cb -> ApiInvoker.getInstance().register(loginName, "张经纪", "pw123456", "SH001", cb));
        User user = JsonUtil.deSerialize(rsp.getBizData(), User.class);
        Session.getInstance().login(user, (String) rsp.getBizData("token"));
        City city = new City();
        city.setCode("310100");
        city.setName("上海");
        Session.getInstance().setCity(city);
        return user;
    }

    /** Adds a customer as CustomerAddActivity does; houseIds is null or comma-separated. Returns its id. */
    static String addCustomer(String name, String phone, String houseIds) throws Exception {
        final CustomerDetail c = new CustomerDetail();
        c.setName(name);
        c.setPhoneNo(phone);
        c.setGender("M");
        c.setHousesId(houseIds);
        return (String) api(cb -> ApiInvoker.getInstance().saveCustomerAdd(c, cb)).getBizData("customerId");
    }

    static MainActivity customerTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goto", R.id.radioCustomer);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that from started last, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the latest alert dialog is the one with this title (progress dialogs are alert dialogs too). */
    static AlertDialog alert(String title) throws Exception {
        waitFor("alert " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A tap (down then up) on a view, for rows that take taps through a touch listener. */
    static void tap(View v) {
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
    }
}
