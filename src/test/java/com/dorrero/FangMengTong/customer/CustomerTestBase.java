/*
 * Shared static helpers for the Customer tests, built on AppTestBase's api() and waitFor.
 * addCustomer seeds customers directly through ApiInvoker. start launches an activity with given
 * extras, and row and clickRow lay a list out so rows exist as child views. alert waits for a
 * titled alert dialog, and touch and tap build the motion events used for drags, side-bar presses
 * and taps.
 */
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
import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.Domain.CustomerDetail;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the Customer tests, in 上海: an agent's customers, screens and rows. */
abstract class CustomerTestBase extends AppTestBase {

    /** Adds a customer as CustomerAddActivity does; houseIds is null or comma-separated. Returns its id. */
    static String addCustomer(String name, String phone, String houseIds) throws Exception {
        // Every seeded customer is male, which CustomerDetailTest relies on for the avatar check.
        final CustomerDetail c = new CustomerDetail();
        c.setName(name);
        c.setPhoneNo(phone);
        c.setGender("M");
        c.setHousesId(houseIds);
        // The backend's reply carries the new customer's id under customerId.
        return (String) api(cb -> ApiInvoker.getInstance().saveCustomerAdd(c, cb)).getBizData("customerId");
    }

    static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        // putExtras copies the bundle into the intent, so an empty Bundle just starts the activity
        // with no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        // setup() runs the activity through create, start and resume, so its views exist and
        // loading has begun when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static View row(ListView list, int position) {
        // A 480 by 4000 px layout gives the list room to lay out many rows as children; a row
        // beyond that height would have no child and come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Child views are indexed from the first visible position, so the adapter position is
        // shifted by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        // Passes the laid-out row view, its position and its adapter id, the same arguments a real
        // tap on the row would give the click listener.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the latest alert dialog is the one with this title (progress dialogs are alert dialogs too). */
    static AlertDialog alert(String title) throws Exception {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so
        // progress dialogs without a title are simply waited past.
        waitFor("alert " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are set to the same moment, with no meta state.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A tap (down then up) on a view, for rows that take taps through a touch listener. */
    static void tap(View v) {
        // Down then up at (5, 5), inside the view, so listeners that act on the up event see a
        // complete tap.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
    }
}
