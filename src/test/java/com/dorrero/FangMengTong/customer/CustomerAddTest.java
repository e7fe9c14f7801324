/*
 * Exercises the add-customer screen and the house picker through Robolectric. The first test adds
 * a customer with a house picked in another city, then confirms a second customer with the same
 * phone. The second test adds, renames, picks and deletes the agent's own houses inside the
 * picker. The picker is started by hand with the extras of the intent the add screen asked for.
 * Its result intent is then passed back with receiveResult, so one screen's result reaches the
 * other. CustomerDetailTest reuses position and houses through static imports.
 */
package com.dorrero.FangMengTong.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.Main.Customer.CustomerAddActivity;
import com.dorrero.FangMengTong.Main.Customer.CustomerHouseListActivity;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorrero.FangMengTong.customer.CustomerListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a customer with an intended house, and managing the agent's own (custom) houses. */
public class CustomerAddTest extends CustomerTestBase {

    /**
     * Returns the adapter position of the first Intentionhouse whose name matches exactly. A
     * missing estate throws an AssertionError right away instead of handing back -1, which would
     * otherwise surface later as a wrong or null row.
     */
    static int position(ListView list, String houseName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (houseName.equals(((Intentionhouse) list.getAdapter().getItem(i)).getHouseName())) {
                return i;
            }
        }
        throw new AssertionError(houseName + " not listed");
    }

    static ListView houses(Activity picker) {
        // The list id is looked up inside houseContentLayout rather than on the whole activity, so
        // the search is scoped to that container.
        return picker.findViewById(R.id.houseContentLayout).findViewById(R.id.listHouseView);
    }

    @Test
    public void addsCustomerWithHousePickedInAnotherCityAndConfirmsAKnownPhone() throws Exception {
        registerAgent();
        MainActivity main = openTab(R.id.radioCustomer).get();
        ListView list = main.findViewById(R.id.listCustomerView);
        // Waits until the latest dialog, the loading one, is no longer showing, so the empty list
        // has loaded before add is pressed. getLatestDialog is not null-checked, so this relies on
        // the tab having shown a dialog.
        waitFor("empty list loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.addCustomerBtn).performClick();
        CustomerAddActivity add = next(main, CustomerAddActivity.class);
        // No house has been chosen yet, so the house card is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.customerHouse).getVisibility());

        add.findViewById(R.id.addHouse).performClick();
        // Robolectric records the picker launch instead of running it; the recorded intent
        // supplies the extras for the picker and is later given back as the request of
        // receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        CustomerHouseListActivity picker = start(CustomerHouseListActivity.class, pick.intent.getExtras());
        // Opened from the add screen, the picker hides its add button; the second test shows it
        // becoming visible once otherRadio is chosen with no extras.
        assertEquals(View.GONE, picker.findViewById(R.id.addBtn).getVisibility());
        // The default city 上海 is expected to list 12 estates.
        waitFor("上海 estates", () -> houses(picker).getAdapter().getCount() == 12);
        assertEquals("上海", text(picker, R.id.cityName));
        picker.findViewById(R.id.cityName).performClick();
        // The city chooser is a popup window, so its list is reached through the application
        // shadow's latest popup rather than through the picker's own views.
        ListView cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cityListView);
        waitFor("cities", () -> cities.getAdapter().getCount() == 2);
        // Choosing the second city reloads the estate list; the next wait expects 南京's 3 estates.
        clickRow(cities, 1);
        waitFor("南京 estates", () -> houses(picker).getAdapter().getCount() == 3);
        // The row is found by name so the test does not depend on how the picker orders its
        // estates.
        int xw = position(houses(picker), "玄武湖畔");
        assertEquals("[玄武]", text(row(houses(picker), xw), R.id.regionName));
        clickRow(houses(picker), xw);
        // Picking a row both finishes the picker and sets RESULT_OK; the result intent is then
        // handed to the add screen by hand.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, add.findViewById(R.id.customerHouse).getVisibility());
        assertEquals("[玄武]", text(add.findViewById(R.id.customerHouse), R.id.regionName));
        assertEquals("玄武湖畔", text(add.findViewById(R.id.customerHouse), R.id.houseName));

        ((EditText) add.findViewById(R.id.customerNameText)).setText("王大");
        ((EditText) add.findViewById(R.id.customerPhoneText)).setText("13911110001");
        add.findViewById(R.id.genderFemale).performClick();
        add.findViewById(R.id.saveButton).performClick();
        waitFor("saved", add::isFinishing);
        waitFor("listed", () -> rows(list) == 1);
        // Position 1 is the first customer, because positions in this list count the header view
        // while rows() counts only customers.
        assertEquals("玄武湖畔", text(row(list, 1), R.id.customerHouseName));

        // the same phone again: the user is asked to confirm, then it is added
        CustomerAddActivity again = start(CustomerAddActivity.class, new Bundle());
        ((EditText) again.findViewById(R.id.customerNameText)).setText("王大");
        ((EditText) again.findViewById(R.id.customerPhoneText)).setText("13911110001");
        again.findViewById(R.id.saveButton).performClick();
        // The duplicate phone brings up a confirmation alert; pressing its positive button saves
        // the customer anyway, giving two rows.
        alert("客户已经存在，你确认还需要添加吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("saved again", again::isFinishing);
        waitFor("two listed", () -> rows(list) == 2);

        // reached from the welcome screen, leaving goes back there
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Bundle fromWelcome = new Bundle();
        // With "from" set to WelcomeActivity's class name, the back button is expected to start
        // that screen.
        fromWelcome.putString("from", WelcomeActivity.class.getName());
        start(CustomerAddActivity.class, fromWelcome).findViewById(R.id.back).performClick();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addsRenamesPicksAndDeletesCustomHouses() throws Exception {
        registerAgent();
        // No extras are passed, unlike the picker opened from the add screen, so the add button
        // can appear.
        CustomerHouseListActivity picker = start(CustomerHouseListActivity.class, new Bundle());
        // Choosing the other radio shows the agent's own houses and reveals the add button.
        picker.findViewById(R.id.otherRadio).performClick();
        View addBtn = picker.findViewById(R.id.addBtn);
        assertEquals(View.VISIBLE, addBtn.getVisibility());

        addBtn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新增楼盘", text(dialog.getWindow().getDecorView(), R.id.dialogTitle));
        // Confirming with an empty name is rejected with a toast; the same dialog is then filled
        // in and confirmed again.
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals("楼盘名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.groupName)).setText("自建楼");
        dialog.findViewById(R.id.confirmBtn).performClick();
        waitFor("added", () -> houses(picker).getAdapter().getCount() == 1);
        // The catalog letter follows the name's pinyin initial: 自建楼 gives Z here, and after the
        // rename 阳光小区 gives Y.
        assertEquals("Z", text(row(houses(picker), 0), R.id.catalog));
        assertEquals("自建楼", text(row(houses(picker), 0), R.id.title));

        // The edit button sits inside the row, so it is clicked on the row view rather than
        // through an item click.
        row(houses(picker), 0).findViewById(R.id.editGroupBtn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("编辑楼盘", text(edit.getWindow().getDecorView(), R.id.dialogTitle));
        EditText name = edit.findViewById(R.id.groupName);
        assertEquals("自建楼", name.getText().toString());
        name.setText("阳光小区");
        edit.findViewById(R.id.confirmBtn).performClick();
        // The rename is applied asynchronously, so the test waits on the row's title before
        // checking the new catalog letter.
        waitFor("renamed", () -> "阳光小区".equals(text(row(houses(picker), 0), R.id.title)));
        assertEquals("Y", text(row(houses(picker), 0), R.id.catalog));

        // The title takes taps through a touch listener, so tap() sends down and up events instead
        // of calling performClick.
        tap(row(houses(picker), 0).findViewById(R.id.title));
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // The picked custom house comes back in the result intent with type "1" and its current
        // name.
        assertEquals("1", picked.getStringExtra("type"));
        assertEquals("阳光小区", picked.getStringExtra("houseName"));

        // The picker is finishing after the pick, but its views still respond in Robolectric, so
        // deletion is exercised on the same screen.
        row(houses(picker), 0).findViewById(R.id.delGroupBtn).performClick();
        Dialog del = ShadowDialog.getLatestDialog();
        // The delete dialog reuses the title and message views: the question goes in the title and
        // the house name in the message.
        assertEquals("您确定要删除该楼盘吗？", text(del.getWindow().getDecorView(), R.id.dialogTitle));
        assertEquals("阳光小区", text(del.getWindow().getDecorView(), R.id.dialogMessage));
        del.findViewById(R.id.confirmBtn).performClick();
        waitFor("deleted", () -> houses(picker).getAdapter().getCount() == 0);
    }
}
