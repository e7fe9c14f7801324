/*
 * Builds a full-screen popup that lists every CustomerStatus value and reports which one the user
 * picks. createBrokerHouseWind builds the window and list once and then returns the same window. A
 * row click marks that status as current in the adapter and passes the row's CustomerSearchStatus
 * to the optional ChangeListener. Taps on the mask area go to the click listener given to the
 * constructor, which the caller uses to close the popup.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorrero.FangMengTong.Domain.CustomerSearchStatus;
import com.dorrero.FangMengTong.Enums.CustomerStatus;
import com.dorrero.FangMengTong.Main.Customer.Adapter.CustomerStatusListAdapter;
import com.dorrero.FangMengTong.Main.Customer.DataSource.CustomerStatusDataSource;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CustomerStatusPopWindow {
    private Activity activity;
    private PopupWindow selectorWindow;
    private CustomerStatusDataSource statusDataSource;
    /**
     * Optional; while null, a row click only updates the adapter's current status.
     */
    private ChangeListener changelistener;
    private ListView customerStatusListView;
    private CustomerStatusListAdapter customerStatusListAdapter;
    /**
     * Receives taps on the mask area around the list.
     */
    private View.OnClickListener clickListener;

    public interface ChangeListener{
        public void change(CustomerSearchStatus param);
    }

    public void setChangelistener(ChangeListener changelistener) {
        this.changelistener = changelistener;
    }
    public CustomerStatusPopWindow(Activity activity,View.OnClickListener clickListener){
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /**
     * Built lazily; later calls return the cached window, so the list is filled only once. It is
     * sized to the window width and height reported by DeviceUtil.
     */
    public  PopupWindow createBrokerHouseWind(){
        if(selectorWindow == null){
            DisplayMetrics display = DeviceUtil.getWindowRect(activity);
            int width = display.widthPixels;
            int height = display.heightPixels;
            LayoutInflater inflater = LayoutInflater.from(activity);
            View contentView = inflater.inflate(R.layout.pop_customer_status_selector,null);
            assert contentView != null;
            setCustomerStatusList(contentView);

            View closeView = contentView.findViewById(R.id.maskPlaceHolder);
            closeView.setOnClickListener(clickListener);

            selectorWindow = new PopupWindow(contentView, width, height);
            // Focusable, so the popup can take focus while shown.
            selectorWindow.setFocusable(true);
        }

        return selectorWindow;
    }

    private void setCustomerStatusList(View contentView){
        customerStatusListView = (ListView) contentView.findViewById(R.id.customerStatusListView);
        customerStatusListAdapter = new CustomerStatusListAdapter(activity);
        statusDataSource = new CustomerStatusDataSource();
        customerStatusListAdapter.setDataSource(statusDataSource);
        customerStatusListView.setAdapter(customerStatusListAdapter);
        customerStatusListView.setOnItemClickListener(new CustomerStatusListItemClick());
        CustomerStatus[] values = CustomerStatus.values();
        final List<CustomerSearchStatus> list = new ArrayList<CustomerSearchStatus>();
        // One row for each enum constant, in declaration order, holding its code and name.
        for (CustomerStatus status : values) {
            CustomerSearchStatus cs = new CustomerSearchStatus();
            cs.setStatusCode(status.getCode());
            cs.setStatusName(status.getName());
            list.add(cs);
        }

        // The adapter's data is changed and notified on the UI thread; the list is final so the
        // Runnable can capture it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusDataSource.getDataList().addAll(list);
                customerStatusListAdapter.notifyDataSetChanged();
            }
        });
    }

    class CustomerStatusListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the same data source the adapter was given, so rows and items
            // line up.
            CustomerSearchStatus itemData = statusDataSource.getDataList().get(position);
            String newStatus = itemData.getStatusCode();
            customerStatusListAdapter.setCurrentStatus(newStatus);
            if(changelistener != null){
                changelistener.change(itemData);
            }
        }
    }
}
