/*
 * Keeps HouseType items for an adapter. loadData returns the live list itself, so items added and
 * then refreshed show up without another hand-off.
 */
package com.dorrero.FangMengTong.Main.Estate.DataSource;

import com.dorrero.FangMengTong.Domain.HouseType;
import com.mitenia.framework.IDLAdapter;

import java.util.ArrayList;
import java.util.List;

public class HouseTypeDataSource implements IDLAdapter.DataSource{

    private List<HouseType> dataList = new ArrayList<HouseType>();

    public List<HouseType> getDataList() {
        return dataList;
    }

    public void setDataList(List<HouseType> dataList) {
        this.dataList = dataList;
    }

    public void addDataItem(HouseType item){
        // Guards against a null list stored through setDataList.
        if(dataList == null){
            dataList = new ArrayList<HouseType>();
        }
        dataList.add(item);
    }

    @Override
    public List<?> loadData(IDLAdapter idlAdapter) {
        return dataList;
    }
}
