/*
 * Shows one customer's details. It reads a serialized Customer from the "customer" intent extra,
 * asks ApiInvoker for the full record, and once a successful response arrives fills in the name,
 * phone, avatar, matched-house list and custom-house list. It observes two KVO events from
 * postOnCreate until onDestroy: RefreshCustomerDetail reloads the record from the same extra, and
 * DeleteCustomer closes the screen. Opening a customer flagged unread tells the server and
 * broadcasts the returned unread total. A lazily built popup menu leads to the modify and appeal
 * screens, each allowed only for certain house-list states.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Common.FreeTelephoneActivity;
import com.dorrero.FangMengTong.Domain.Customer;
import com.dorrero.FangMengTong.Domain.CustomerDetail;
import com.dorrero.FangMengTong.Domain.CustomerHouse;
import com.dorrero.FangMengTong.Enums.AuthStatus;
import com.dorrero.FangMengTong.Enums.Gender;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Main.Customer.Adapter.DefineHouseListAdapter;
import com.dorrero.FangMengTong.Main.Customer.Adapter.HouseListAdapter;
import com.dorrero.FangMengTong.Main.Customer.DataSource.HouseDataSource;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;
import com.dorrero.FangMengTong.Util.ListViewUtil;
import com.dorrero.FangMengTong.Util.ProgressDialogUtil;
import com.mitenia.framework.IDLActivity;
import com.mitenia.framework.KVO;
import com.mitenia.util.DensityUtil;

import java.util.Map;

/**
 * 我的客户详情页面
 *
 */
public class CustomerDetailActivity extends IDLActivity implements KVO.Observer {

    private TextView nameTxt;
    private TextView phoneNoTxt;
    private View popMenuBtn;
    /**
     * Changed only by togglePopMenu, so it matches the window's visibility only while every open
     * and close goes through that method.
     */
    private boolean popMenuDown; // pop menu显示或隐藏
    /**
     * Created on the first showPopMenu call and reused afterwards; onDestroy dismisses it if it is
     * still showing.
     */
    private PopupWindow selectorWindow;
    private ImageView customerAvater;
    private ListView houseListView;
    private HouseListAdapter houseListAdapter;
    private HouseDataSource houseDataSource;
    /**
     * Stays null until the first successful load. Every listener that reads it is attached in
     * updateView, which runs only after it is assigned.
     */
    private CustomerDetail detail;
    private LinearLayout defineHouseList;
    private DefineHouseListAdapter defineHouseListAdapter;
    private View callBtn;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_customer_detail;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameTxt = (TextView) findViewById(R.id.customerDetailName);
        phoneNoTxt = (TextView) findViewById(R.id.customerDetailPhoneNo);
        callBtn = findViewById(R.id.callBtn);
        popMenuBtn = findViewById(R.id.popMenuBtn);
        customerAvater = (ImageView) findViewById(R.id.customerAvater);

        houseListView = (ListView) findViewById(R.id.customerHouseListView);
        // The adapter reads rows through houseDataSource; updateView swaps that source's list and
        // then notifies the adapter.
        houseListAdapter = new HouseListAdapter(this);
        houseDataSource = new HouseDataSource();
        houseListAdapter.setDataSource(houseDataSource);
        houseListView.setAdapter(houseListAdapter);
        houseListView.setOnItemClickListener(new HouseListItemClick());

        defineHouseList = (LinearLayout) findViewById(R.id.defineHouseList);
        // The adapter is given the LinearLayout itself, so custom houses are placed into that
        // container rather than into a ListView.
        defineHouseListAdapter = new DefineHouseListAdapter(defineHouseList, this);

        // The launching intent must carry a "customer" string extra; if the intent has no extras,
        // getExtras() returns null and this line throws.
        String customerJson = getIntent().getExtras().getString("customer");
        Customer customer = JsonUtil.deSerialize(customerJson, Customer.class);
        loadCustomerDetail(customer);
        // Both observers are removed in onDestroy, which keeps the application-wide KVO from
        // holding on to a finished activity.
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.RefreshCustomerDetail, this);
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.DeleteCustomer, this);

        // Only the exact code "N" triggers the read update; null or any other value skips it.
        if ("N".equals(customer.getHasReaded())) {
            updateReaded(customer.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.RefreshCustomerDetail, this);
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.DeleteCustomer, this);
        if (null != selectorWindow && selectorWindow.isShowing()) {
            selectorWindow.dismiss();
        }
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    private void loadCustomerDetail(Customer customer) {
        // The dialog is dismissed in onComplete, so it closes whether or not the response reports
        // success.
        final ProgressDialog progressDialog = ProgressDialogUtil.show(this, null, "loading...");
        ApiInvoker.getInstance().loadCustomerDetail(customer.getId(), new BaseApiCallback(this) {

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                // On a non-success response, detail keeps its previous value and the view is left
                // untouched.
                if (apiResponse.isSuccess()) {
                    Map<String, ?> bizData = apiResponse.getBizDataMap();
                    detail = CustomerDetail.customerFromMap(bizData);
                    // updateView sets views and listeners, so the call is posted to the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateView();
                        }
                    });
                }
            }

            @Override
            public void onComplete(int statusCode) {
                progressDialog.dismiss();
            }

        });
    }

    private void updateReaded(final String customerId) {
        ApiInvoker.getInstance().putCustomerReaded(customerId, new BaseApiCallback(this) {

            @Override
            public void onSucceed(int statusCode, ApiResponse apiResponse) {
                // 触发客户阅读状态，设置红点是否显示
                Integer count = (Integer) apiResponse.getBizData("totalUnReaded");
                // A missing "totalUnReaded" becomes 0, so observers of RefreshCustomerReaded
                // always receive an Integer.
                if (null == count) {
                    count = 0;
                }
                FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerReaded, count);
            }
        });
    }

    private void updateView() {
        nameTxt.setText(detail.getName());
        phoneNoTxt.setText(detail.getPhoneNo());

        // Only a code that maps to F gets the female avatar; any other or unknown code falls back
        // to the male one.
        if (Gender.F.equals(Gender.getByCode(detail.getGender()))) {
            customerAvater.setImageResource(R.drawable.customer_avatar_female);
        } else {
            customerAvater.setImageResource(R.drawable.customer_avatar_male);
        }

        houseDataSource.setDataList(detail.getHouses());
        houseListAdapter.notifyDataSetChanged();
        // Runs after notifyDataSetChanged so that it works from the rows of the new list.
        ListViewUtil.setListViewHeightBasedOnChildren(houseListView);

        defineHouseListAdapter.setList(detail.getDefineHouses());
        defineHouseListAdapter.notifyDataSetChanged();

        // Both lists must be non-null here. The hint shows only when both are empty: 0 matched and
        // 2 custom houses hide it.
        if (detail.getHouses().isEmpty() && detail.getDefineHouses().isEmpty()) {
            findViewById(R.id.noHouseHint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noHouseHint).setVisibility(View.GONE);
        }

        // Each updateView replaces the listeners set by the previous refresh, so every button
        // keeps one handler that reads the latest detail.
        findViewById(R.id.customerDetailSMSIcon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with an "sms:" URI opens a messaging app with this customer's
                // number as the recipient.
                intent.setData(Uri.parse("sms:" + detail.getPhoneNo()));
                startActivity(intent);
            }
        });

        findViewById(R.id.addHouse).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The house-list screen receives only the customer id.
                bundle.putString("customerId", detail.getId());
                gotoActivity(CustomerHouseListActivity.class, bundle);
            }
        });

        findViewById(R.id.contactCommissioner).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // onClick already runs on the UI thread, and Activity.runOnUiThread then executes
                // the runnable immediately.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The number dialed belongs to the logged-in user's service
                        // representative, not to the customer.
                        String commissionerPhone = Session.getInstance().getCurrentUser().getServiceRepresentativePhoneNo();
                        FmtApplication.getInstance().callPhoneNo(commissionerPhone, getActivity());
                    }
                });
            }
        });

        ((TextView) findViewById(R.id.callTxt)).setText("点击联系客户 " + detail.getName());
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = Session.getInstance().getCurrentUser();
                // Without a current session user, the click does nothing.
                if (null != user) {
                    // Only the "pass" auth status opens the free-call screen. Every other status
                    // uses the system dialer and shows a notice that free calls need
                    // authentication.
                    if (AuthStatus.pass.equals(AuthStatus.getByCode(user.getAuthStatus()))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("telno", detail.getPhoneNo());
                        bundle.putString("name", detail.getName());
                        // This application-wide flag is set before FreeTelephoneActivity starts.
                        FmtApplication.getInstance().call = true;
                        gotoActivity(FreeTelephoneActivity.class, bundle);
                    } else {
                        FmtApplication.getInstance().useSystemCallPhoneNo(detail.getPhoneNo(), "您还没有认证，无法使用免费通话功能哦", CustomerDetailActivity.this);
                    }
                }

            }
        });
        popMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePopMenu();
            }
        });
    }

    private void togglePopMenu() {
        if (popMenuDown) {
            hidePopMenu();
        } else {
            showPopMenu();
        }
        // Flipped after acting, so the first call (flag false) shows the menu and the next call
        // hides it.
        popMenuDown = !popMenuDown;
    }

    private void showPopMenu() {
        if (null == selectorWindow) {
            // A fixed 85×58 dp window, converted to pixels for the current screen density.
            int width = DensityUtil.dip2px(this, 85f);
            int height = DensityUtil.dip2px(this, 58f);
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_memu_selector, null);
            assert contentView != null;
            selectorWindow = new PopupWindow(contentView, width, height);
            selectorWindow.setFocusable(false);

            contentView.findViewById(R.id.gotoModCustomerBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Modifying is refused while either list has entries. For example, one matched
                    // house shows the hint, and the menu stays open.
                    if(null != detail.getHouses() && detail.getHouses().size() > 0){
                        showMessage(getActivity().getString(R.string.customer_not_modify_hint));
                        return;
                    }
                    if(null != detail.getDefineHouses() && detail.getDefineHouses().size() > 0){
                        showMessage(getActivity().getString(R.string.customer_not_modify_hint));
                        return;
                    }
                    // The menu is closed through togglePopMenu so that popMenuDown stays in step
                    // before the next screen opens.
                    togglePopMenu();
                    Bundle bundle = new Bundle();
                    // The whole detail object is passed as JSON under "customer", the same key
                    // this activity reads.
                    bundle.putString("customer", JsonUtil.writeValueAsString(detail));
                    gotoActivity(CustomerModifyActivity.class, bundle);
                }
            });

            contentView.findViewById(R.id.gotoCustomerAppealBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An appeal needs at least one matched house; custom houses do not count.
                    if (detail.getHouses() == null || detail.getHouses().size() == 0 ) {
                        showMessage(getActivity().getString(R.string.customer_not_appeal_hint));
                        return;
                    }
                    togglePopMenu();
                    Bundle bundle = new Bundle();
                    bundle.putString("customer", JsonUtil.writeValueAsString(detail));
                    gotoActivity(CustomerAppealActivity.class, bundle);
                }
            });
        }
        // Shown anchored below popMenuBtn on every call, whether the window is new or reused.
        selectorWindow.showAsDropDown(popMenuBtn);

    }

    private void hidePopMenu() {
        if (null != selectorWindow) {
            selectorWindow.dismiss();
        }
    }

    /**
     * Inside the anonymous listeners, "this" refers to the listener, so they use this method to
     * reach the activity.
     */
    private Activity getActivity() {
        return this;
    }


    @Override
    public void onEvent(String event, Object... args) {
        if(KVOEvents.RefreshCustomerDetail.equals(event)){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The reload reuses the customer from the original intent; loadCustomerDetail
                    // needs only its id.
                    String customerJson = getIntent().getExtras().getString("customer");
                    Customer customer = JsonUtil.deSerialize(customerJson, Customer.class);
                    loadCustomerDetail(customer);
                }
            };
            // loadCustomerDetail opens a progress dialog, so it is run through runOnUiThread
            // whichever thread fires the event.
            getActivity().runOnUiThread(runnable);
        }else if(KVOEvents.DeleteCustomer.equals(event)){
            finish();
        }
    }


    class HouseListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int realPos = position;
            FmtLog.debug("position:" + position + ",id=" + id);
            // The click position is used directly as the data index, and positions outside the
            // list's range are ignored.
            if (realPos >= 0 && realPos < houseDataSource.getDataList().size()) {
                CustomerHouse itemData = houseDataSource.getDataList().get(realPos);
                FmtLog.debug("clicked:" + itemData);
                Bundle bundle = new Bundle();
                bundle.putString("house", JsonUtil.writeValueAsString(itemData));
                gotoActivity(CustomerHouseDetailActivity.class, bundle);
            }
        }
    }
}
