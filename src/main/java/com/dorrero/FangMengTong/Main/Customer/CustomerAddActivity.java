/*
 * Collects a new customer's name, phone, gender and an optional house, then saves them through the
 * API. Name and phone can come from the system contact picker, and the house from
 * CustomerHouseListActivity; both answers return through onActivityResult, told apart by their
 * request codes. Saving first asks the server whether the phone number already exists and asks the
 * user to confirm if so. Only then does it send the customer. A successful save fires a
 * customer-list refresh event and closes the screen through finishActivity, which first reopens
 * WelcomeActivity when that activity started this one.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.CustomerDetail;
import com.dorrero.FangMengTong.Enums.Gender;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomerAddActivity extends IDLActivity {

    /**
     * Request codes that onActivityResult uses to tell a contact pick from a house pick; they must
     * differ.
     */
    private final int phoneListReqCode = 100;
    private final int houseReqCode = 101;
    private TextView regionNameView;
    private TextView houseNameView;
    /**
     * Class name of the calling activity, read from the "from" extra; finishActivity compares it
     * with WelcomeActivity.
     */
    private String from;
    /**
     * Id of the house picked in the house list. It is null until fromHouseList runs and is sent as
     * it is with the new customer.
     */
    private String housesId;

    private LinearLayout layout;
    private View customerHouseLineView;
    @Override
    protected int getLayoutResId() {
        return R.layout.customer_fragment_add;
    }

    @Override
    protected void postOnCreate() {
        // The house row and its divider stay hidden until a house comes back from the house list.
        layout = (LinearLayout) findViewById(R.id.customerHouse);
        layout.setVisibility(View.GONE);
        regionNameView = (TextView) findViewById(R.id.regionName);
        houseNameView = (TextView) findViewById(R.id.houseName);
        customerHouseLineView = findViewById(R.id.customerHouseLineView);
        customerHouseLineView.setVisibility(View.GONE);
        from = getIntent().getStringExtra("from");
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        loadCustomerHouseDetail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // The back key goes through finishActivity so that the WelcomeActivity redirect applies;
        // returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only RESULT_OK results are applied; a cancelled pick leaves the form as it was.
        switch (reqCode) {
            case phoneListReqCode:
                if (resultCode == RESULT_OK) {
                    fromPhoneList(data);
                }
                break;
            case houseReqCode:
                if (resultCode == RESULT_OK) {
                    fromHouseList(data);
                }
                break;
            default:
                break;
        }
    }

    private void fromPhoneList(Intent data) {
        Uri contactData = data.getData();
        Cursor cursor = managedQuery(contactData, null, null, null, null);
        // Only the first row of the picked contact is read; an empty cursor leaves both the name
        // and the phone untouched.
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasPhone = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String phoneNumber = null;
            // The contact id is the last path segment of the returned URI and is used to look up
            // that contact's phone rows.
            String contactId = contactData.getLastPathSegment();
            // HAS_PHONE_NUMBER is compared as text with "1"; any other value skips the phone
            // lookup, and only the name is filled.
            if (hasPhone.equalsIgnoreCase("1")) {
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                final List<String> phoneList = new ArrayList<String>();
                while (phones.moveToNext()) {
                    phoneNumber = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Spaces and hyphens are removed, so "138 1234-5678" becomes "13812345678".
                    phoneNumber = phoneNumber.replaceAll("[ -]", "");
                    phoneList.add(phoneNumber);
                }
                // With exactly one number, phoneNumber still holds it from the loop and goes
                // straight into the field. With no numbers, the phone field is left alone.
                if (phoneList != null && phoneList.size() == 1) {
                    EditText customerPhoneText = (EditText) findViewById(R.id.customerPhoneText);
                    customerPhoneText.setText(phoneNumber);
                } else if (phoneList != null && phoneList.size() > 1) {
                    // Copies the numbers into an array for the chooser dialog.
                    String[] items = new String[phoneList.size()];
                    int index = 0;
                    for (String item : phoneList) {
                        items[index++] = item;
                    }

                    // With several numbers the user picks one in a single-choice dialog with the
                    // first one preselected. A tap writes the chosen number into the phone field
                    // and closes the dialog; the negative button only closes it.
                    Dialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getActivity().getString(R.string.customer_add_select_phone_hint))
                            .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String phoneNumber = items[which];
                                    EditText customerPhoneText = (EditText) findViewById(R.id.customerPhoneText);
                                    customerPhoneText.setText(phoneNumber);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                }
                phones.close();
            }
            // The display name is written into the name field whenever the contact row was found,
            // whether or not a phone was found.
            EditText customerNameText = (EditText) findViewById(R.id.customerNameText);
            customerNameText.setText(name);
        }

        // The cursor from managedQuery is closed here only below API level 14; on later levels it
        // is left to the activity that manages it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cursor.close();
        }
    }

    private void fromHouseList(Intent data) {
        // Reads the type, region name, house name and house id from the returned extras; only the
        // house id is kept for saving.
        String type = data.getExtras().getString("type");
        String regionName = data.getExtras().getString("regionName");
        String houseName = data.getExtras().getString("houseName");
        housesId = data.getExtras().getString("houseId");
        // Reveals the row and divider that postOnCreate hid.
        layout.setVisibility(View.VISIBLE);
        customerHouseLineView.setVisibility(View.VISIBLE);
        // Type "1" shows a fixed bracketed label. Any other type shows the region name in
        // brackets, so region "East" becomes "[East]".
        if ("1".equals(type)) {
            regionNameView.setText("[其它]");
        } else {
            regionNameView.setText("[" + regionName + "]");
        }
        houseNameView.setText(houseName);
    }

    private void loadCustomerHouseDetail() {
        findViewById(R.id.fromPhoneList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system contact picker; the result arrives in onActivityResult under
                // phoneListReqCode.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/contact");
                startActivityForResult(intent, phoneListReqCode);
            }
        });

        findViewById(R.id.addHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The house list is started with an empty bundle; its reply arrives under
                // houseReqCode.
                gotoActivityForResult(CustomerHouseListActivity.class, bundle, houseReqCode);
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                EditText customerNameText = (EditText) findViewById(R.id.customerNameText);
                EditText customerPhoneText = (EditText) findViewById(R.id.customerPhoneText);

                CustomerDetail customer = new CustomerDetail();
                // Name and phone are trimmed before they go into the customer object.
                customer.setName(customerNameText.getText().toString().trim());
                customer.setPhoneNo(customerPhoneText.getText().toString().trim());
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
                RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                // Gender is taken from the label of the checked radio button, mapped through
                // Gender.getByName, and stored as its code.
                customer.setGender(Gender.getByName(radioButton.getText().toString()).getCode());
                customer.setHousesId(housesId);
                // The save button always starts with the duplicate check, not with save directly.
                saveComfirm(customer);
            }
        });

    }

    /**
     * Returns this activity so that anonymous listeners can use it as a Context.
     */
    public Activity getActivity() {
        return this;
    }

    void finishActivity() {
        // When the screen was opened from WelcomeActivity, that activity is started again before
        // this one closes.
        if (WelcomeActivity.class.getName().equals(from)) {
            gotoActivity(WelcomeActivity.class);
        }
        // The isFinishing check keeps finish from being called again when several paths lead here,
        // such as the back key and onCloseAfterAlert.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Asks the server whether a customer with this phone number exists, and decides from the
     * answer whether save runs at once or only after the user confirms.
     */
    void saveComfirm(final CustomerDetail customer) {
        final ProgressDialog progressDialog = ProgressDialogUtil.show(getActivity(), null, "保存中...");
        ApiInvoker.getInstance().customerExists(customer.getPhoneNo(),
                new BaseApiCallback(this) {
                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        // Server code "1" means a customer with this number exists. The user must
                        // then confirm before save runs, and cancelling drops the save; any other
                        // code saves at once.
                        final String code = (String) apiResponse.getBizData("code");
                        String msg = (String) apiResponse.getBizData("msg");
                        if ("1".equals(code)) {
                            // The confirmation dialog is built on the UI thread, hence
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(getActivity()).setTitle("客户已经存在，你确认还需要添加吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            save(customer);
                                        }
                                    }).setNegativeButton("取消", null).
                                            create().show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    save(customer);
                                }
                            });
                        }
                    }

                    // Dismisses only the duplicate check's progress dialog; save opens its own.
                    public void onComplete(int statusCode) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
        );
    }

    void save(final CustomerDetail customer) {
        // A second progress dialog covers the save call itself.
        final ProgressDialog progressDialog = ProgressDialogUtil.show(getActivity(), null, "保存中...");
        ApiInvoker.getInstance().saveCustomerAdd(customer,
                new BaseApiCallback(getActivity()) {

                    public void onComplete(int statusCode) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }

                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        if (apiResponse.isSuccess()) {
                            // On success the RefreshCustomerList event is fired through the
                            // application's KVO, so customer lists listening for it can reload.
                            FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerList);
                            String msg = apiResponse.getMsg();
                            // With no message (null, empty or the text "null") the screen closes
                            // at once; otherwise it stays open and onCloseAfterAlert closes it.
                            if ("null".equals(msg) || msg == null || msg.length() <= 0) {
                                finishActivity();
                            }
                        }
                        // The base callback's onSucceed runs for successful and failed responses
                        // alike, after the handling above.
                        super.onSucceed(statusCode, apiResponse);
                    }

                    @Override
                    public void onCloseAfterAlert() {
                        // Closes the screen, including the WelcomeActivity redirect, once the base
                        // callback's alert is closed.
                        finishActivity();
                    }

                });
    }
}
