/*
 * Keeps an in-memory list of Estate items and serves it to an IDLAdapter as its data. Callers fill
 * the list with setDataList or addDataItem, and loadData hands back that same list object.
 */
package com.dorrero.FangMengTong.Main.Customer.DataSource;

import com.dorrero.FangMengTong.Domain.Estate;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityHouseDataSource implements IDLAdapter.DataSource {

    private List<Estate> dataList = new ArrayList<Estate>();

    public List<Estate> getDataList() {
        return dataList;
    }

    public void setDataList(List<Estate> dataList) {
        this.dataList = dataList;
    }

    public void addDataItem(Estate item) {
        // A null list, left by setDataList(null), is replaced with an empty one so the add still
        // works.
        if (this.dataList == null) {
            this.dataList = new ArrayList<Estate>();
        }

        this.dataList.add(item);
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return dataList;
    }
}
