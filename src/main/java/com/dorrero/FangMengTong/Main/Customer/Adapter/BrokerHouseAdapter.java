/*
 * Shows broker house entries in a sorted, sectioned list by filling in rows that the SortAdapter
 * base class inflates from the pop_broker_houser_sort_list_item layout. For each row, postView
 * shows the catalog divider line on a section's first row and writes the house name, followed by
 * its category name in brackets, into the title.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.Enums.HouseCategory;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.sortlistview.SortAdapter;
import com.dorrero.FangMengTong.sortlistview.SortModel;

import java.util.List;

public class BrokerHouseAdapter extends SortAdapter{
	
	private String  currentHouseId="";
	
	public BrokerHouseAdapter(Context mContext,
			List<SortModel> list) {
		super(mContext, list, R.layout.pop_broker_houser_sort_list_item);
	}
	
	public void setCurrentHouseId(String currentHouseId) {
		this.currentHouseId = currentHouseId;
	}
	
	@Override
	protected void postView(final SortModel data, View view, boolean sectionFrist) {
		// The cast assumes every SortModel in the list is an Intentionhouse; any other subtype
		// throws ClassCastException here.
		final Intentionhouse house=  (Intentionhouse)data;
		if (sectionFrist) {
			
			view.findViewById(R.id.catalogLine).setVisibility(View.VISIBLE);
		}else{
			
			view.findViewById(R.id.catalogLine).setVisibility(View.GONE);
		}
		// When the type code matches no HouseCategory, the title text is left as it was; a house
		// named X with a matching category shows as "X [category name]".
		HouseCategory type=HouseCategory.getByCode(house.getType());
		if(type != null){
			((TextView)view.findViewById(R.id.title)).setText(house.getHouseName()+" ["+type.getName()+"]");
		}

	}

}
