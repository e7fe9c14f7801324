/*
 * Shows a customer passed in as JSON and submits an appeal about one of that customer's houses.
 * postOnCreate deserializes the "customer" extra. loadCustomerHouseDetail then fills in the name,
 * phone and first house, and wires up a house chooser and the submit button. The chooser and
 * submit share houseId and checkIndex: the chooser updates both, and submit sends the current
 * houseId with the customer id and the trimmed appeal text. A successful response closes the
 * screen.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.CustomerDetail;
import com.dorrero.FangMengTong.Domain.CustomerHouse;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

import java.util.List;

public class CustomerAppealActivity extends IDLActivity {
    /**
     * Input method service, set in postOnCreate and used by onTouchEvent to hide the keyboard.
     */
    private InputMethodManager imm;
    private TextView customerNameText;
    private TextView customerPhoneText;
    private TextView houseNameText;
    /**
     * Id of the house the appeal is about; it stays null when the customer has no houses.
     */
    private String houseId;
    /**
     * Index of the chosen house, used as the preselected row when the chooser opens again.
     */
    private int checkIndex = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_fragment_appeal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down that reaches the activity hides the soft keyboard, but only if a focused
        // view with a window token exists.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void postOnCreate() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        customerNameText = (TextView) findViewById(R.id.customerName);
        customerPhoneText = (TextView) findViewById(R.id.customerPhone);
        houseNameText = (TextView) findViewById(R.id.houseName);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        // The "customer" extra must hold JSON for CustomerDetail; it is read each time the
        // activity is created.
        String customerJson = bundle.getString("customer");
        final CustomerDetail customer = JsonUtil.deSerialize(customerJson, CustomerDetail.class);
        loadCustomerHouseDetail(customer);
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    private void loadCustomerHouseDetail(final CustomerDetail customer) {
        customerNameText.setText(customer.getName());
        customerPhoneText.setText(customer.getPhoneNo());
        final List<CustomerHouse> houses = customer.getHouses();
        // The first house is preselected. Without houses, the house name and houseId stay empty.
        if (houses != null && houses.size() > 0) {
            CustomerHouse house = houses.get(0);
            houseNameText.setText(house.getHouseName());
            houseId = house.getHousesId();
            checkIndex = 0;
        }
        findViewById(R.id.addHouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list of names is rebuilt on each click in the same order as houses, so the
                // index the user picks maps back into that list.
                String[] items = new String[houses.size()];
                int index = 0;
                for (CustomerHouse house : houses) {
                    items[index++] = house.getHouseName();
                }

                Dialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.customer_appeal_select_house_hint))
                        .setSingleChoiceItems(items, checkIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A selection updates the shown name, houseId and checkIndex
                                // together, so the submit call and the next opening of the chooser
                                // agree.
                                houseId = houses.get(which).getHousesId();
                                houseNameText.setText(houses.get(which).getHouseName());
                                checkIndex = which;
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
        });
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                EditText content = (EditText) findViewById(R.id.appealText);
                // This progress dialog is dismissed in onComplete below.
                final ProgressDialog progressDialog = ProgressDialogUtil.show(getActivity(), null, "loading...");
                // Sends the customer id, the current houseId and the trimmed appeal text.
                ApiInvoker.getInstance().saveCustomerAppeal(customer.getId(), houseId, content.getText().toString().trim(),
                        new BaseApiCallback(getActivity()) {

                            @Override
                            public void onComplete(int statusCode) {
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                                // The screen closes only when the response reports success;
                                // otherwise it stays open with the entered text.
                                if (apiResponse.isSuccess()) {
                                    finish();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Returns this activity so that anonymous listeners can use it as a Context.
     */
    public Activity getActivity() {
        return this;
    }
}
