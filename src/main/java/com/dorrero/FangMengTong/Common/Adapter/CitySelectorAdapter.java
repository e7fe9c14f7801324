/*
 * Shows each City as a row with its name and attaches the City object to the row view as its tag,
 * so the view itself carries the city it displays.
 */
package com.dorrero.FangMengTong.Common.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.City;
import com.mitenia.framework.IDLAdapter;

/**
 * 城市选择
 */
public class CitySelectorAdapter extends IDLAdapter {

    public CitySelectorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.adapter_city_selector;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {

        // Data items must be City objects; any other type throws ClassCastException here.
        City city = (City) data;
        TextView cityName = (TextView) convertView.findViewById(R.id.cityName);
        cityName.setText(city.getName());

        convertView.setTag(city);
    }

    @Override
    public int getDataIndex(int elementPosition) {
        return elementPosition;
    }
}
