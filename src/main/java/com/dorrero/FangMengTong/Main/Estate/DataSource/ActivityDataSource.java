/*
 * Holds HouseActivity items and hands that same list object to the adapter from loadData. Items
 * added through addDataItem or getDataList therefore appear on the adapter's next load.
 */
package com.dorrero.FangMengTong.Main.Estate.DataSource;

import com.dorrero.FangMengTong.Domain.HouseActivity;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityDataSource implements IDLAdapter.DataSource {

    private List<HouseActivity> dataList = new ArrayList<HouseActivity>();

    public List<HouseActivity> getDataList() {
        return dataList;
    }

    public void setDataList(List<HouseActivity> dataList) {
        this.dataList = dataList;
    }

    public void addDataItem(HouseActivity item){
        // setDataList can store null, so an empty list is recreated before adding.
        if(dataList == null){
            dataList = new ArrayList<HouseActivity>();
        }
        dataList.add(item);
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return dataList;
    }
}
