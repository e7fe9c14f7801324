/*
 * Exercises the customer detail screen and the screens it opens: calls and SMS, intended houses,
 * the house QR code, modify and delete, and appeals. Customers and custom houses are created
 * directly through ApiInvoker, skipping the add screen. detail() then starts the screen with a
 * JSON-serialized Customer, as a list row would. menu() opens the screen's popup menu and taps one
 * item. Hand-offs to other screens are checked through the intents Robolectric records, or by
 * continuing on the started screen with next().
 */
package com.dorrero.FangMengTong.customer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Common.FreeTelephoneActivity;
import com.dorrero.FangMengTong.Domain.Customer;
import com.dorrero.FangMengTong.Main.Customer.CustomerAppealActivity;
import com.dorrero.FangMengTong.Main.Customer.CustomerDetailActivity;
import com.dorrero.FangMengTong.Main.Customer.CustomerHouseDetailActivity;
import com.dorrero.FangMengTong.Main.Customer.CustomerHouseListActivity;
import com.dorrero.FangMengTong.Main.Customer.CustomerModifyActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dorrero.FangMengTong.customer.CustomerAddTest.houses;
import static com.dorrero.FangMengTong.customer.CustomerAddTest.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer's detail page and what it leads to: calls, houses, QR code, modify, delete, appeal. */
public class CustomerDetailTest extends CustomerTestBase {

    /** Opens the detail page as a list row does, and waits for it to load. */
    static CustomerDetailActivity detail(String customerId) throws Exception {
        // Only the id and a read flag are filled in; the screen fetches the rest itself, so the
        // wait below watches callTxt, which gets text only after loading.
        Customer c = new Customer();
        c.setId(customerId);
        c.setHasReaded("Y");
        Bundle extras = new Bundle();
        extras.putString("customer", JsonUtil.writeValueAsString(c));
        CustomerDetailActivity d = start(CustomerDetailActivity.class, extras);
        // A non-empty callTxt is the signal that the detail data has arrived and the screen is
        // filled in.
        waitFor("detail", () -> text(d.findViewById(R.id.callBtn), R.id.callTxt).length() > 0);
        return d;
    }

    /** Taps an item of the detail page's menu (modify or appeal). */
    static void menu(CustomerDetailActivity d, int item) {
        // The menu is a popup window, so the item is looked up in the application's latest popup
        // content view, not in the activity.
        d.findViewById(R.id.popMenuBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    static String title(AlertDialog dialog) {
        // Reads the title from the dialog's shadow; a dialog with no title would throw on
        // toString.
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void showsHousesAndCallsSmsesOrDialsTheCommissioner() throws Exception {
        User agent = registerAgent();
        // postGroup creates one of the agent's own houses; its houseId is then attached to
        // customers like any estate id.
        String own = (String) api(cb -> ApiInvoker.getInstance().postGroup("自建楼", null, cb)).getBizData("houseId");
        // The id list "1001," plus the own id gives one backend estate, shown in
        // customerHouseListView, and one own house, shown in defineHouseList.
        CustomerDetailActivity d = detail(addCustomer("王大", "13911110001", "1001," + own));
        assertEquals("王大", text(d, R.id.customerDetailName));
        // addCustomer always sets gender "M", so the male avatar resource is expected.
        assertEquals(R.drawable.customer_avatar_male,
                shadowOf(((ImageView) d.findViewById(R.id.customerAvater)).getDrawable()).getCreatedFromResId());
        View house = row((ListView) d.findViewById(R.id.customerHouseListView), 0);
        assertEquals("滨江壹号", text(house, R.id.customerHouseName));
        assertEquals("(待审核)", text(house, R.id.filingSmallStatus));
        assertEquals(R.drawable.icon_customer_estate_status_current,
                shadowOf(((ImageView) house.findViewById(R.id.houseStatusFiling)).getDrawable()).getCreatedFromResId());
        assertEquals("自建楼", text(((LinearLayout) d.findViewById(R.id.defineHouseList)).getChildAt(0), R.id.defineHouseName));
        assertEquals(View.GONE, d.findViewById(R.id.noHouseHint).getVisibility());
        assertEquals("点击联系客户 王大", text(d, R.id.callTxt));

        d.findViewById(R.id.callBtn).performClick();
        // An unverified agent gets an alert; its positive button falls back to the phone dialer
        // with a tel: URI.
        alert("您还没有认证，无法使用免费通话功能哦").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the button before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:13911110001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // once verified (the profile reloaded as the Mine tab does), the call is a free call
        backend.setAuthStatus(agent.getLoginName(), "1", null);
        Map<String, ?> profile = api(cb -> ApiInvoker.getInstance().loadMyProfile(cb)).getBizDataMap();
        Session.getInstance().login(User.userFormMap(Session.getInstance().getCurrentUser(), profile), Session.getInstance().getToken());
        d.findViewById(R.id.callBtn).performClick();
        // Intents started from the detail activity are recorded on its shadow and read back here
        // in order.
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(FreeTelephoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13911110001", call.getStringExtra("telno"));
        assertEquals("王大", call.getStringExtra("name"));

        d.findViewById(R.id.customerDetailSMSIcon).performClick();
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:13911110001", sms.getDataString());
        d.findViewById(R.id.contactCommissioner).performClick();
        // The commissioner button shows an alert whose title ends with a service number.
        assertTrue(title(ShadowAlertDialog.getLatestAlertDialog()).endsWith("4008001234"));
    }

    @Test
    public void addsAnIntendedHouseAndShowsItsQrCode() throws Exception {
        User agent = registerAgent();
        CustomerDetailActivity d = detail(addCustomer("李二", "13911110002", null));
        // A customer added with null houseIds shows the empty-house hint.
        assertEquals(View.VISIBLE, d.findViewById(R.id.noHouseHint).getVisibility());

        d.findViewById(R.id.addHouse).performClick();
        // Opened from the detail screen, the picker saves the chosen house for this customer
        // before finishing.
        CustomerHouseListActivity picker = next(d, CustomerHouseListActivity.class);
        waitFor("estates", () -> houses(picker).getAdapter().getCount() == 12);
        clickRow(houses(picker), position(houses(picker), "陆家嘴花园"));
        // The pick is saved through the backend first and the picker finishes after, so the test
        // waits rather than asserting at once.
        waitFor("saved", picker::isFinishing);
        ListView list = d.findViewById(R.id.customerHouseListView);
        // The detail screen reloads when the picker returns; in this list position 0 is the first
        // house.
        waitFor("detail reloaded", () -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, d.findViewById(R.id.noHouseHint).getVisibility());
        assertEquals("陆家嘴花园", text(row(list, 0), R.id.customerHouseName));

        clickRow(list, 0);
        CustomerHouseDetailActivity qr = next(d, CustomerHouseDetailActivity.class);
        assertEquals("李二", text(qr, R.id.customerName));
        assertEquals("陆家嘴花园", text(qr, R.id.houseName));
        ImageView image = qr.findViewById(R.id.customerHouseQrcode);
        // The QR image is produced asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable.
        waitFor("qr code", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels copies the bitmap's ARGB values row by row into an array sized width times
        // height, the input RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The PURE_BARCODE hint tells ZXing the image holds only the code, unrotated and with no
        // surroundings, so it reads it directly.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The URL must carry the picked estate's id 1002, the agent's user id and the customer's
        // phone; infoid is only checked to be present.
        assertTrue(url, url.contains("?houseId=1002&agentid=" + agent.getUserId() + "&custPhone=13911110002&infoid="));
    }

    @Test
    public void modifiesOnlyACustomerWithoutHousesAndDeletesIt() throws Exception {
        registerAgent();
        // A customer with an estate cannot be modified: the menu item shows a toast and assertNull
        // confirms no screen was started.
        CustomerDetailActivity withHouse = detail(addCustomer("王大", "13911110001", "1001"));
        menu(withHouse, R.id.gotoModCustomerBtn);
        assertEquals(withHouse.getString(R.string.customer_not_modify_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(withHouse).getNextStartedActivity());

        CustomerDetailActivity d = detail(addCustomer("李二", "13911110002", null));
        menu(d, R.id.gotoModCustomerBtn);
        CustomerModifyActivity modify = next(d, CustomerModifyActivity.class);
        EditText name = modify.findViewById(R.id.customerNameText);
        assertEquals("李二", name.getText().toString());
        name.setText("李小二");
        // Switching to female is checked after the reload through the avatar resource.
        modify.findViewById(R.id.genderFemale).performClick();
        modify.findViewById(R.id.saveButton).performClick();
        waitFor("saved", modify::isFinishing);
        // The detail screen reloads itself after the modify screen finishes, so the new name is
        // awaited.
        waitFor("detail reloaded", () -> "李小二".equals(text(d, R.id.customerDetailName)));
        assertEquals(R.drawable.customer_avatar_female,
                shadowOf(((ImageView) d.findViewById(R.id.customerAvater)).getDrawable()).getCreatedFromResId());

        menu(d, R.id.gotoModCustomerBtn);
        CustomerModifyActivity again = next(d, CustomerModifyActivity.class);
        // Deleting starts on the modify screen and needs the confirmation alert's positive button.
        again.findViewById(R.id.delButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定删除该客户吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes both the modify screen and the detail screen behind it.
        waitFor("deleted", () -> again.isFinishing() && d.isFinishing());
        // Listing page 1 with empty filters leaves only 王大, the customer with a house.
        List<?> left = (List<?>) api(cb -> ApiInvoker.getInstance().getCustomerList("", "", 1, cb)).getBizData("items");
        assertEquals(1, left.size());
    }

    @Test
    public void appealsAChosenMatchedHouseOnly() throws Exception {
        registerAgent();
        String own = (String) api(cb -> ApiInvoker.getInstance().postGroup("自建楼", null, cb)).getBizData("houseId");
        // A customer whose only house is the agent's own cannot be appealed; the menu only shows
        // the hint toast.
        CustomerDetailActivity ownOnly = detail(addCustomer("赵三", "13911110003", own));
        menu(ownOnly, R.id.gotoCustomerAppealBtn);
        assertEquals(ownOnly.getString(R.string.customer_not_appeal_hint), ShadowToast.getTextOfLatestToast());

        // Two estates are attached so the appeal screen has a choice to make.
        String id = addCustomer("王大", "13911110001", "1001,1002");
        CustomerDetailActivity d = detail(id);
        menu(d, R.id.gotoCustomerAppealBtn);
        CustomerAppealActivity appeal = next(d, CustomerAppealActivity.class);
        // The appeal screen starts on the first estate, 滨江壹号.
        assertEquals("滨江壹号", text(appeal, R.id.houseName));
        appeal.findViewById(R.id.addHouse).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(appeal.getString(R.string.customer_appeal_select_house_hint), title(choose));
        // Choosing item 1 in the list alert switches to 陆家嘴花园, whose id 1002 must reach the
        // backend.
        shadowOf(choose).clickOnItem(1);
        assertEquals("陆家嘴花园", text(appeal, R.id.houseName));
        ((EditText) appeal.findViewById(R.id.appealText)).setText("该客户由我首先报备");
        appeal.findViewById(R.id.submitButton).performClick();
        waitFor("submitted", appeal::isFinishing);
        // The backend records appeals in order; the last entry is the one just submitted.
        Map<String, Object> sent = backend.getAppeals().get(backend.getAppeals().size() - 1);
        assertEquals(id, sent.get("customerId"));
        assertEquals("1002", sent.get("houseId"));
        assertEquals("该客户由我首先报备", sent.get("content"));
    }
}
