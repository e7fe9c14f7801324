/*
 * Static helpers for customers reached from notes. refreshDataGoDetail opens the customer detail
 * screen for an id, but only while a user is logged in. saveCustomerReadStatus keeps a
 * per-customer read flag in CustomerLocalStore and resets it to "N" whenever the customer's update
 * time changes.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrero.FangMengTong.Cache.CustomerLocalStore;
import com.dorrero.FangMengTong.Domain.Customer;
import com.dorrero.FangMengTong.Domain.CustomerReaded;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.JsonUtil;

public class CustomerNoteHandler {

    /**
     * Only the id is set on the Customer handed to the detail screen.
     */
    public static void refreshDataGoDetail(Context context, String customerId) {
        if (Session.getInstance().getCurrentUser() != null) {
            Customer customer = new Customer();
            customer.setId(customerId);
            gotoDetail(context, customer);
        }
    }

    private static void gotoDetail(Context context, Customer customer) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), CustomerDetailActivity.class);
        // NEW_TASK is required because the start goes through the application context, which is
        // not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("customer", JsonUtil.writeValueAsString(customer));
        // Marks that the detail screen was opened from a note.
        bundle.putString("from","note");
        intent.putExtras(bundle);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * 该客户当前的状态
     */
    @Deprecated
    public static String saveCustomerReadStatus(Customer customer) {
        // If there is no stored record, one is inserted with "N" and "N" is returned. If the
        // stored update time differs, the record is reset to "N" and "N" is returned. Otherwise
        // the stored flag is returned; an exception in the comparison, such as a null update time,
        // falls through to it.
        CustomerReaded customerReaded = CustomerLocalStore.getInstance().loadCustomerReaded(customer.getId());
        String readStatus = null;
        if(customerReaded == null){
            customerReaded = new CustomerReaded();
            customerReaded.setCustomerId(customer.getId());
            customerReaded.setLastUpdateTime(customer.getLastestUpdateTime());
            customerReaded.setHasReaded("N");
            CustomerLocalStore.getInstance().insertCustomerReaded(customerReaded);
            readStatus = "N";
        }else {
            try {
                if (!customer.getLastestUpdateTime().equals(customerReaded.getLastUpdateTime()) ) {
                    customerReaded.setLastUpdateTime(customer.getLastestUpdateTime());
                    customerReaded.setHasReaded("N");
                    CustomerLocalStore.getInstance().updateCustomerUnRead(customerReaded);
                    return "N";
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            readStatus = customerReaded.getHasReaded();
        }

        return readStatus;
    }
}
