/*
 * Edit screen for one customer, filled from a JSON "customer" extra. Save builds a fresh
 * CustomerDetail from the form and sends it through ApiInvoker.saveCustomerModify. Delete asks for
 * confirmation first and then sends the trimmed id. Both success paths fire KVO events so the
 * customer list and detail screens refresh, then close this screen. A house chosen on another
 * screen comes back through onActivityResult with request code houseReqCode, and its id is sent
 * with the next save.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;

public class CustomerModifyActivity extends IDLActivity {
    private RadioGroup radioGroup;
    private EditText customerIdText;
    private EditText customerNameText;
    private EditText customerPhoneText;
    private LinearLayout layout;
    private TextView regionNameView;
    private TextView houseNameView;
    private View customerHouseLineView;
    /**
     * Request code that onActivityResult matches for a returned house selection.
     */
    private final int houseReqCode = 101;
    /**
     * Id of the house picked most recently; null until a pick returns, and sent as is with every
     * save.
     */
    private String housesId;


    @Override
    protected int getLayoutResId() {
        return R.layout.customer_fragment_modify;
    }

    @Override
    protected void postOnCreate() {
        customerNameText = (EditText) findViewById(R.id.customerNameText);
        customerPhoneText = (EditText) findViewById(R.id.customerPhoneText);
        customerIdText = (EditText) findViewById(R.id.customerIdText);
        radioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
        final ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String customerJson = this.getIntent().getExtras().getString("customer");
        // The extra holds the customer serialized as JSON, which JsonUtil turns back into a
        // CustomerDetail.
        CustomerDetail customer = JsonUtil.deSerialize(customerJson, CustomerDetail.class);
        loadCustomerDetail(customer);
    }

    @Override
    protected void preOnCreate() {
        this.hideTitlebar();
    }

    /**
     * Only a RESULT_OK answer to houseReqCode is handled; cancelled picks and other request codes
     * are ignored.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case houseReqCode:
                if (resultCode == Activity.RESULT_OK) {
                    fromHouseList(data);
                }
                break;
        }

    }

    private void fromHouseList(Intent data) {
        // Region, house name and id all come from the returned extras; the region is shown wrapped
        // in brackets, for example "[East]".
        String regionName = data.getExtras().getString("regionName");
        String houseName = data.getExtras().getString("houseName");
        housesId = data.getExtras().getString("houseId");
        layout.setVisibility(View.VISIBLE);
        customerHouseLineView.setVisibility(View.VISIBLE);
        regionNameView.setText("[" + regionName + "]");
        houseNameView.setText(houseName);
    }

    private void loadCustomerDetail(CustomerDetail customer) {
        customerNameText.setText(customer.getName());
        customerIdText.setText(customer.getId());
        customerPhoneText.setText(customer.getPhoneNo());
        // Any gender value other than the female code, including null, selects the male button.
        if (Gender.F.getCode().equals(customer.getGender())) {
            radioGroup.check(R.id.genderFemale);
        } else {
            radioGroup.check(R.id.genderMale);
        }
        this.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideSoftKeyboard();
                // A new object is built from the current form values rather than editing the
                // loaded one, so only these fields, the gender and housesId are sent.
                CustomerDetail customer = new CustomerDetail();
                customer.setName(customerNameText.getText().toString().trim());
                customer.setPhoneNo(customerPhoneText.getText().toString().trim());
                customer.setId(customerIdText.getText().toString().trim());
                RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                // Gender is resolved from the checked button's label text, so the labels must
                // match the names Gender.getByName knows.
                Gender gender = Gender.getByName(radioButton.getText().toString());

                customer.setGender(gender.getCode());
                customer.setHousesId(housesId);
                // Dismissed in onComplete once the request finishes.
                final ProgressDialog progressDialog = ProgressDialogUtil.show(getActivity(), null, "loading...");
                ApiInvoker.getInstance().saveCustomerModify(customer, new BaseApiCallback(getActivity()) {
                    @Override
                    public void onComplete(int statusCode) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSucceed(int statusCode, ApiResponse apiResponse) {
                        if (apiResponse.isSuccess()) {
                            FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerList);
                            FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerDetail);

                            String msg = apiResponse.getMsg();
                            // Without a message to show, close right away
                            if ("null".equals(msg) || msg == null || msg.length() <= 0) {
                                CustomerModifyActivity.this.finish();
                            }
                        }
                        // The base handler runs after the local handling, whether or not the
                        // response reports success.
                        super.onSucceed(statusCode, apiResponse);
                    }

                    @Override
                    public void onCloseAfterAlert() {
                        CustomerModifyActivity.this.finish();
                    }
                });

            }
        });
        this.findViewById(R.id.delButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Only the positive button calls delete; the negative button has no listener and
                // just closes the dialog.
                new AlertDialog.Builder(getActivity()).setMessage("您确定删除该客户吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                }).setNegativeButton("取消", null).create().show();
            }
        });
    }

    /**
     * Sends the id currently in the form field. On success it fires the list-refresh and delete
     * events and closes the screen without checking apiResponse.isSuccess.
     */
    public void delete() {
        final ProgressDialog progressDialog = ProgressDialogUtil.show(getActivity(), null, "loading...");
        ApiInvoker.getInstance().delCustomer(customerIdText.getText().toString().trim(), new BaseApiCallback(getActivity()) {
            @Override
            public void onComplete(int statusCode) {
                progressDialog.dismiss();
            }

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerList);
                FmtApplication.getInstance().getKvo().fire(KVOEvents.DeleteCustomer);
                CustomerModifyActivity.this.finish();
            }
        });
    }

    /**
     * Lets the anonymous callbacks pass this activity, since this inside them is the inner object.
     */
    public Activity getActivity() {
        return this;
    }
}
