/*
 * Exercises the Customer tab inside MainActivity against the test backend. It covers the
 * logged-out view, paging with an unread dot and tab badge, pull-to-refresh, phone search, the
 * estate filter popup with its letter side bar, and multi-select SMS. Customers are seeded through
 * addCustomer before the tab loads. Rows are then reached with row() and clickRow(), where
 * position 0 is the header and the footer follows the last customer. rows() is shared with
 * CustomerAddTest through a static import.
 */
package com.dorrero.FangMengTong.customer;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.CustomerDetailActivity;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.Mine.Register.RegisterActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.sortlistview.SideBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Customer tab (CustomerViewController inside MainActivity). */
public class CustomerListTest extends CustomerTestBase {

    /**
     * Counts only the wrapped adapter's items, leaving out header and footer. Ten customers give
     * 10 here while the list positions run from 1 to 10, with the footer at 11.
     */
    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * The badge is taken as the view right after the customer radio button in tabBar.
     */
    static TextView badge(MainActivity main) {
        ViewGroup tabs = main.findViewById(R.id.tabBar);
        return (TextView) tabs.getChildAt(tabs.indexOfChild(main.findViewById(R.id.radioCustomer)) + 1);
    }

    @Test
    public void loggedOutTabOffersLoginAndRegisterAndLoadsOnLogin() throws Exception {
        // Without a login the tab shows the login prompt and hides the add and select buttons.
        MainActivity main = openTab(R.id.radioCustomer).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.notLoginView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.addCustomerBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.selectBtn).getVisibility());
        main.findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        registerAgent();
        addCustomer("王大", "13911110001", null);
        // Firing KVOLoginSuccess makes the already open tab reload, so the customer added above
        // appears without reopening it.
        FmtApplication.getInstance().getKvo().fire("KVOLoginSuccess");
        ListView list = main.findViewById(R.id.listCustomerView);
        waitFor("list after login", () -> rows(list) == 1);
        assertEquals(View.GONE, main.findViewById(R.id.notLoginView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.selectBtn).getVisibility());
        // Logging out switches the tab back to the not-logged-in view, which the test waits for.
        Session.getInstance().logout();
        waitFor("logged-out view", () -> main.findViewById(R.id.notLoginView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listPagesRefreshesAndShowsUnreadDotAndBadge() throws Exception {
        registerAgent();
        // The first customer added is the oldest, so it ends up alone on page 2.
        String unread = addCustomer("客户00", "13900000000", null);
        for (int i = 1; i <= 10; i++) {
            // Zero-padding keeps names and phones the same length: i=1 gives 客户01 and 13900000001,
            // i=10 gives 客户10 and 13900000010.
            addCustomer("客户" + (i < 10 ? "0" : "") + i, "139000000" + (i < 10 ? "0" : "") + i, null);
        }
        backend.markUnread(unread);
        MainActivity main = openTab(R.id.radioCustomer).get();
        ListView list = main.findViewById(R.id.listCustomerView);
        // Eleven customers fill page 1 with the 10 newest, which is all rows() counts at first.
        waitFor("page 1", () -> rows(list) == 10);
        waitFor("badge", () -> badge(main).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(main).getText().toString());
        // Row 1, the newest customer, is read, so its dot is invisible.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.circleView).getVisibility());

        // the footer loads page 2, which holds the oldest (unread) customer and ends paging
        clickRow(list, 11);
        waitFor("page 2", () -> rows(list) == 11);
        View unreadRow = row(list, 11);
        assertEquals("客户00", text(unreadRow, R.id.customerName));
        assertEquals(View.VISIBLE, unreadRow.findViewById(R.id.circleView).getVisibility());
        // Position 12 is the footer after 11 customers; its content hides once a page returns no
        // more, ending paging.
        assertEquals(View.GONE, row(list, 12).findViewById(R.id.xlistview_footer_content).getVisibility());

        // pulling down reloads page 1 with the newest customer on top
        addCustomer("新客户", "13900000099", null);
        // A drag of 390 px down from near the top triggers pull-to-refresh, which reloads only
        // page 1.
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 400));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 400));
        // After the refresh, rows() is back to 10 and 新客户 is first.
        waitFor("refreshed", () -> rows(list) == 10 && "新客户".equals(text(row(list, 1), R.id.customerName)));

        // opening the unread customer marks it read and clears the badge
        clickRow(list, 11);
        waitFor("page 2 again", () -> rows(list) == 12);
        clickRow(list, 12);
        // The dot hides at once on click, before the detail screen is even created.
        assertEquals(View.INVISIBLE, row(list, 12).findViewById(R.id.circleView).getVisibility());
        next(main, CustomerDetailActivity.class);
        // The badge clears only after the detail screen has been opened and the tab refreshed.
        waitFor("badge cleared", () -> badge(main).getVisibility() == View.GONE);
    }

    @Test
    public void searchesAndFiltersByEstateSortedByPinyin() throws Exception {
        registerAgent();
        String own = (String) api(cb -> ApiInvoker.getInstance().postGroup("自建楼", null, cb)).getBizData("houseId");
        addCustomer("王大", "13911110001", "1001");
        addCustomer("李二", "13911110002", null);
        addCustomer("赵三", "13911110003", own);
        MainActivity main = openTab(R.id.radioCustomer).get();
        ListView list = main.findViewById(R.id.listCustomerView);
        waitFor("list", () -> rows(list) == 3);

        EditText search = main.findViewById(R.id.searchText);
        // Searching by part of a phone number matches only 李二's 13911110002.
        search.setText("1110002");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("search", () -> rows(list) == 1);
        assertEquals("李二", text(row(list, 1), R.id.customerName));
        search.setText("无此人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows an alert; its negative button closes it and the list stays
        // empty.
        alert(main.getString(R.string.customer_search_nocontent_hint)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(0, rows(list));
        search.setText("");
        // Searching with empty text brings back all three customers.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("all again", () -> rows(list) == 3);

        main.findViewById(R.id.customerStatusSelector).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView houses = popup.getContentView().findViewById(R.id.listView);
        // The filter popup loads its estate list asynchronously, so the test waits for all 4
        // entries.
        waitFor("estates", () -> houses.getAdapter().getCount() == 4);
        int bj = -1, zj = -1, none = -1;
        // Each entry's position is found by name, so the test checks only the relative order it
        // asserts, not fixed positions.
        for (int i = 0; i < 4; i++) {
            String name = ((Intentionhouse) houses.getAdapter().getItem(i)).getHouseName();
            bj = "滨江壹号".equals(name) ? i : bj;
            zj = "自建楼".equals(name) ? i : zj;
            none = "无楼盘客户".equals(name) ? i : none;
        }
        // Entries are sorted by pinyin initial, so 滨江壹号 under B comes before 自建楼 under Z.
        assertTrue(bj < zj);
        assertEquals("B", text(row(houses, bj), R.id.catalog));
        assertEquals("Z", text(row(houses, zj), R.id.catalog));
        // The agent's own houses are labelled with " [其它]" after the name.
        assertEquals("自建楼 [其它]", text(row(houses, zj), R.id.title));
        // the side bar's "Z" (26th of 27 letters) scrolls to the first Z row
        SideBar bar = popup.getContentView().findViewById(R.id.sidrbar);
        // A height of 270 gives each of the 27 letters 10 px; y=255 falls in the band 250 to 260,
        // index 25, the 26th letter.
        bar.layout(0, 0, 24, 270);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 255));
        // Measuring and laying out the list applies the scroll the side bar asked for, so
        // getFirstVisiblePosition can be checked.
        houses.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        houses.layout(0, 0, 480, 40);
        assertEquals(zj, houses.getFirstVisiblePosition());

        // Picking an estate closes the popup, shows the estate in the title and filters the list.
        clickRow(houses, bj);
        assertFalse(popup.isShowing());
        assertEquals("滨江壹号", text(main, R.id.customerStatusTitle));
        waitFor("filtered", () -> rows(list) == 1 && "王大".equals(text(row(list, 1), R.id.customerName)));

        main.findViewById(R.id.customerStatusSelector).performClick();
        // 无楼盘客户 filters to customers with no house at all, leaving only 李二.
        clickRow(houses, none);
        waitFor("no-house customers", () -> rows(list) == 1 && "李二".equals(text(row(list, 1), R.id.customerName)));
    }

    @Test
    public void sendsOneSmsToTheSelectedCustomers() throws Exception {
        registerAgent();
        addCustomer("王大", "13911110001", null);
        addCustomer("李二", "13911110002", null);
        MainActivity main = openTab(R.id.radioCustomer).get();
        ListView list = main.findViewById(R.id.listCustomerView);
        waitFor("list", () -> rows(list) == 2);

        // Select mode hides the query bar, so search and selection are not shown together.
        main.findViewById(R.id.selectBtn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.queryBar).getVisibility());
        main.findViewById(R.id.smsBtn).performClick();
        // Pressing SMS with nothing selected only shows a toast.
        assertEquals("请先选择客户", ShadowToast.getTextOfLatestToast());
        // Clicks toggle selection: row 1 on, row 2 on, off, then on again, giving 2 selected.
        clickRow(list, 1);
        clickRow(list, 2);
        clickRow(list, 2);
        assertEquals("已选择1位", text(main, R.id.selectedTitle));
        clickRow(list, 2);
        assertEquals("已选择2位", text(main, R.id.selectedTitle));
        // Selecting alone starts nothing; the SMS intent is sent only from the button.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.smsBtn).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        // Numbers come joined by ";" in the sms URI and are compared as a set, so their order does
        // not matter.
        assertEquals(new HashSet<String>(Arrays.asList("13911110001", "13911110002")),
                new HashSet<String>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(";"))));

        // Cancel clears the selection, restores the query bar and hides every row's tick.
        main.findViewById(R.id.cancelBtn).performClick();
        assertEquals("已选择0位", text(main, R.id.selectedTitle));
        assertEquals(View.VISIBLE, main.findViewById(R.id.queryBar).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.customerSelectedIcon).getVisibility());
    }
}
