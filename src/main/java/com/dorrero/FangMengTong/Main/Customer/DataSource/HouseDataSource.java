/*
 * Keeps an in-memory list of CustomerHouse items for an IDLAdapter, filled through setDataList or
 * addDataItem. loadData returns the stored list object.
 */
package com.dorrero.FangMengTong.Main.Customer.DataSource;

import com.dorrero.FangMengTong.Domain.CustomerHouse;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;

public class HouseDataSource  implements IDLAdapter.DataSource {

    private List<CustomerHouse> dataList = new ArrayList<CustomerHouse>();

    public List<CustomerHouse> getDataList() {
        return dataList;
    }

    public void setDataList(List<CustomerHouse> dataList) {
        this.dataList = dataList;
    }

    public void addDataItem(CustomerHouse item) {
        // A null list, left by setDataList(null), is rebuilt here so the first add after it
        // succeeds.
        if (this.dataList == null) {
            this.dataList = new ArrayList<CustomerHouse>();
        }

        this.dataList.add(item);
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return dataList;
    }
}
