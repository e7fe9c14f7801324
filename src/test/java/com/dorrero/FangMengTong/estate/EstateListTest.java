/*
 * Drives the estate tab's list in MainActivity: the first page, paging through the footer,
 * pull-to-refresh, and reloads after a login, a filing, a city change and an estate hidden on the
 * server. Positions are the adapter's, with the XListView header at 0, so rows sit at 1 to n and
 * the footer at n+1. Each test waits for the row count to settle before reading rows with rowText.
 */
package com.dorrero.FangMengTong.estate;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Domain.CustomerDetail;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class EstateListTest extends EstateTestBase {

    /** Rows of the list, without XListView's header and footer. */
    private static int rows(ListView list) {
        // For example, a first page of 10 estates gives an adapter count of 12.
        return list.getAdapter().getCount() - 2;
    }

    private static void pullDown(ListView list) {
        // A 300-pixel downward drag from near the top of the list, sent as down, move and up 50 ms
        // apart. The refresh waits below show it is enough to make the list refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 305, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 305, 0));
    }

    @Test
    public void estateTabPagesThroughTheCityAndRefreshes() throws Exception {
        MainActivity main = openTab(R.id.radioEstate).get();
        final ListView list = (ListView) main.findViewById(R.id.listView);
        waitFor("the first page", () -> rows(list) == 10);
        // ordered by orderNum, then by last update
        assertEquals("滨江壹号", rowText(list, 1, R.id.hoseName));
        assertEquals("浦东", rowText(list, 1, R.id.region));
        assertEquals("2099-12-31", rowText(list, 1, R.id.salesEndTime));
        assertEquals("2", rowText(list, 1, R.id.intermediaryNum));
        // Row 1's quality view is hidden while row 2's shows 精装修, so whether the field shows is
        // decided row by row.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.houseQuality).getVisibility());
        assertEquals("精装修", rowText(list, 2, R.id.houseQuality));
        assertEquals("普陀新城", rowText(list, 10, R.id.hoseName));

        // the footer loads the rest; a short page turns load-more off
        View footer = list.getAdapter().getView(11, null, list);
        // With 10 rows the footer sits at position 11, and clicking it asks for the next page.
        list.performItemClick(footer, 11, 0);
        waitFor("the second page", () -> rows(list) == 12);
        assertEquals("长宁雅居", rowText(list, 11, R.id.hoseName));
        assertEquals("徐汇滨江苑", rowText(list, 12, R.id.hoseName));
        // The second page brought only 2 estates, fewer than the 10 of a full page, and the
        // footer's content is then hidden so no further load is offered.
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

        // pulling down rebuilds the first page from the store
        pullDown(list);
        // The refresh drops the second page: back to 10 rows, starting again with 滨江壹号.
        waitFor("the refresh", () -> rows(list) == 10);
        assertEquals("滨江壹号", rowText(list, 1, R.id.hoseName));
    }

    @Test
    public void theListFollowsLoginFilingsTheCityAndHiddenEstates() throws Exception {
        MainActivity main = openTab(R.id.radioEstate).get();
        final ListView list = (ListView) main.findViewById(R.id.listView);
        waitFor("the first page", () -> rows(list) == 10);
        assertEquals("静安华府", rowText(list, 3, R.id.hoseName));
        assertEquals("8", rowText(list, 3, R.id.intermediaryNum));

        // a login wipes the stored estates and reloads the first page
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 0);
        waitFor("the second page", () -> rows(list) == 12);
        registerAgent();
        fireLoginSuccess();
        waitFor("the reload after login", () -> rows(list) == 10);

        // an agent files a customer at 静安华府; coming back to the tab updates its count
        CustomerDetail customer = new CustomerDetail();
        customer.setName("张三");
        customer.setPhoneNo("13800001111");
        customer.setGender("M");
        customer.setHousesId("1003");
        // Files the customer for estate 1003 through the app's own ApiInvoker call, as an agent
        // would.
        api(cb -> ApiInvoker.getInstance().saveCustomerAdd(customer, cb));
        ((RadioButton) main.findViewById(R.id.radioRecent)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.radioEstate)).setChecked(true);
        // Leaving for the recent tab and coming back to the estate tab brings the updated count, 8
        // becoming 9.
        waitFor("the new count", () -> "9".equals(rowText(list, 3, R.id.intermediaryNum)));
        // a count update without its count shows 0, as the store keeps it, and the next update still goes through
        backend.uncount("1003");
        // Two round trips: the first brings an update with no count, shown as 0, and the second
        // checks that this missing count does not stop later updates.
        for (int i = 0; i < 2; i++) {
            ((RadioButton) main.findViewById(R.id.radioRecent)).setChecked(true);
            ((RadioButton) main.findViewById(R.id.radioEstate)).setChecked(true);
        }
        waitFor("no count", () -> "0".equals(rowText(list, 3, R.id.intermediaryNum)));

        // a city change reloads the list for the new city
        FmtApplication.getInstance().getKvo().fire("ChangeCityEvent", setCity("320100", "南京"));
        waitFor("Nanjing's estates", () -> rows(list) == 3);
        assertEquals("玄武湖畔", rowText(list, 1, R.id.hoseName));

        // an estate the back office hides leaves the list and the store on the next refresh
        backend.hideEstate("2001");
        pullDown(list);
        waitFor("the refresh without it", () -> rows(list) == 2);
        assertEquals("河西金茂府", rowText(list, 1, R.id.hoseName));
        // The hidden estate also leaves EstateLocalStore, so a later read from the store cannot
        // bring it back.
        assertNull(EstateLocalStore.getInstance().queryEstateById("2001"));
    }
}
