/*
 * Fills rows of a sorted, sectioned house list whose layout the SortAdapter base inflates. Each
 * row shows the catalog divider only on a section's first row and shows the house's region name in
 * brackets.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.Intentionhouse;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.sortlistview.SortAdapter;
import com.dorrero.FangMengTong.sortlistview.SortModel;

import java.util.List;

public class CityHouseAdapter extends SortAdapter{
	
	public CityHouseAdapter(Context mContext, List<SortModel> list) {
		super(mContext, list,R.layout.house_sort_list_item);
	}
	
	@Override
	protected void postView(final SortModel data, View view, boolean sectionFrist) {
		if (sectionFrist) {

			view.findViewById(R.id.catalogLine).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.catalogLine).setVisibility(View.GONE);
		}
		TextView tv = (TextView)view.findViewById(R.id.regionName);
		Intentionhouse house = (Intentionhouse) data;
		// A null region clears the text rather than skipping the call, so a recycled row never
		// keeps the previous house's region.
		if(house.getRegionName() != null){
			tv.setText("["+ house.getRegionName() + "]");
		}else{
			tv.setText("");
		}
	}
}
