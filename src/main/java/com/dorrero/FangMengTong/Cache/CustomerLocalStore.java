/*
 * Keeps a read/unread flag per customer in table t_customer_readed, keyed by customer id with a
 * last update time and a has_readed flag that the update statements set to 'Y' or 'N'. A row must
 * be inserted first, because the update methods only change existing rows. Marking unread compares
 * the stored time with a new one, marking read flips 'N' to 'Y', and countUnRead totals the 'N'
 * rows.
 */
package com.dorrero.FangMengTong.Cache;

import android.database.Cursor;

import com.dorrero.FangMengTong.Domain.CustomerReaded;

import java.util.List;

/**
 * 客户相关本地存储
 */
public class CustomerLocalStore extends BaseLocalStore{

    /**
     * Eagerly created single instance; the private constructor blocks any other.
     */
    private static CustomerLocalStore instance = new CustomerLocalStore();

    private CustomerLocalStore(){}

    public static CustomerLocalStore getInstance(){
        return instance;
    }

    public void deleteAllData(){
        execSql(deleteAllSql);
    }

    private static String insertCustomerReadedSql =
            "insert into t_customer_readed (customer_id,last_update_time,has_readed) values (?,?,?)";

    private static String getCustomerReadedSql =
            "select customer_id,last_update_time,has_readed from t_customer_readed where customer_id = ?";

    /**
     * Matches only when the stored time differs: with stored time T1, passing T2 sets T2 and 'N',
     * while passing T1 again changes nothing, so an already read customer stays read.
     */
    private static String updateCustomerUnReadSql =
            "update t_customer_readed set last_update_time = ? , has_readed = 'N' where customer_id = ? and last_update_time != ?";

    /**
     * Only 'N' rows change, so calling it twice or for an unknown id does nothing.
     */
    private static String updateCustomerReadedSql =
            "update t_customer_readed set has_readed = 'Y' where customer_id = ? and has_readed = 'N'";

    private static String getUnReadCountSql =
            "select count(*) from t_customer_readed where has_readed = 'N'";

    private static String deleteAllSql = "delete from t_customer_readed";

    public void updateCustomerReaded(String customerId){
        execSql(updateCustomerReadedSql, new Object[]{customerId});
    }

    public void updateCustomerUnRead(CustomerReaded customerReaded){
        execSql(updateCustomerUnReadSql, new Object[]{
                customerReaded.getLastUpdateTime(),
                customerReaded.getCustomerId(),
                customerReaded.getLastUpdateTime()
        });
    }

    public int countUnRead(){
        Cursor c = getDbHelper().getReadableDatabase().rawQuery(getUnReadCountSql, null);
        try {
            if(c.moveToNext()){
                CursorHelper cursorHelper = new CursorHelper(c);
                // Index 1 is the helper's 1-based form of the count column 0; an empty cursor
                // falls through to 0.
                return cursorHelper.getInt(1);
            }
        } finally {
            c.close();
        }
        return 0;
    }

    public void insertCustomerReaded(CustomerReaded customerReaded){
        execSql(insertCustomerReadedSql,new Object[]{
            customerReaded.getCustomerId(),
            customerReaded.getLastUpdateTime(),
            customerReaded.getHasReaded()
        });
    }

    /**
     * Returns the first matching row, or null when the customer has no row yet.
     */
    public CustomerReaded loadCustomerReaded(String customerId){
        List<CustomerReaded> resultSet = querySql(getCustomerReadedSql, new String[]{customerId}, new DomainConverter<CustomerReaded>() {
            @Override
            public CustomerReaded convertAsDomain(CursorHelper cursorHelper) {
                CustomerReaded customerReaded = new CustomerReaded();
                customerReaded.setCustomerId(cursorHelper.getString("customer_id"));
                customerReaded.setLastUpdateTime(cursorHelper.getString("last_update_time"));
                customerReaded.setHasReaded(cursorHelper.getString("has_readed"));
                return  customerReaded;
            }
        });
        if(resultSet.size()>0){
            return resultSet.get(0);
        }
        return null;
    }
}
