/*
 * Keeps an in-memory list of CustomerSearchStatus items for an IDLAdapter. Entries go in through
 * setDataList or addDataItem, and loadData returns the stored list itself.
 */
package com.dorrero.FangMengTong.Main.Customer.DataSource;

import com.dorrero.FangMengTong.Domain.CustomerSearchStatus;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerStatusDataSource implements IDLAdapter.DataSource {

    private List<CustomerSearchStatus> dataList = new ArrayList<CustomerSearchStatus>();

    public List<CustomerSearchStatus> getDataList() {
        return dataList;
    }

    public void setDataList(List<CustomerSearchStatus> dataList) {
        // The list passed in is stored as-is, so later changes the caller makes to it show up in
        // loadData.
        this.dataList = dataList;
    }

    public void addDataItem(CustomerSearchStatus item) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<CustomerSearchStatus>();
        }

        this.dataList.add(item);
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        // Returns null if setDataList(null) was called and no item has been added since.
        return dataList;
    }
}
