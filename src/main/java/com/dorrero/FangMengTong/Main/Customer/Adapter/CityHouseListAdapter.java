/*
 * Binds Estate objects to cells of one fixed layout through the IDLAdapter callbacks, writing the
 * bracketed region name and the house name into each cell.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

public class CityHouseListAdapter extends IDLAdapter{

	
	public CityHouseListAdapter(Context context){
		super(context);
	}
	
	@Override
	public int getLayoutResId(int position) {
		return R.layout.customer_city_house_cell_item;
	}

	@Override
	public void refreshConvertViewWithData(int position, View convertView, Object data) {
		final Estate house = (Estate) data;
		TextView tvRegionName = (TextView) convertView.findViewById(R.id.regionName);
		tvRegionName.setText("["+  house.getRegionName() + "]");
		TextView tvHouseName = (TextView)convertView.findViewById(R.id.houseName);
		tvHouseName.setText(house.getHouseName());
	}

	@Override
	public int getDataIndex(int position) {
		// Rows map one-to-one onto data items, so position 3 reads the fourth Estate.
		return position;
	}


	
}
