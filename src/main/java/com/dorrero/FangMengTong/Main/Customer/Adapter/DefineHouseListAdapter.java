/*
 * Builds a simple house list straight into a given ViewGroup instead of serving views to a list
 * widget. After setList, each notifyDataSetChanged call clears the group, inflates one
 * fixed-height row per DefineHouse with its name, then appends a thin divider line.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.DefineHouse;
import com.dorrero.FangMengTong.R;
import com.mitenia.util.DensityUtil;

import java.util.List;

public class DefineHouseListAdapter{

	private List<DefineHouse> list;

	private int margin = 0;
	private int itemHeight = 0;

	private Context context;

	private ViewGroup group;

	public DefineHouseListAdapter(ViewGroup group,Context context){
		this.group = group;
		this.context = context;
		// Margins and row height are converted once from dp to pixels for this context's density.
		margin = DensityUtil.dip2px(context, 15);
		itemHeight = DensityUtil.dip2px(context, 25);
	}

	public List<DefineHouse> getList() {
		return list;
	}

	public void setList(List<DefineHouse> list) {
		this.list = list;
	}

	public void notifyDataSetChanged(){
		// Every call rebuilds all children from the current list; requestLayout at the end asks
		// for a new layout pass, since this removal does not request one.
		group.removeAllViewsInLayout();
		if(list != null && !list.isEmpty()){
			int count = list.size();
			for(int i = 0;i < count; i ++){
				DefineHouse house = list.get(i);
				// Inflated without a parent, so the row gets its layout params explicitly below.
				View view = LayoutInflater.from(context).inflate(R.layout.define_customer_house_cell_item, null);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,itemHeight);
				// The first row gets margin above and below and later rows only below, so rows are
				// one margin apart: with 15 dp, every gap is 15 dp.
				if(i == 0){
					params.setMargins(0, margin, 0, margin);
				}else{
					params.setMargins(0, 0, 0, margin);
				}
				TextView tv = (TextView) view.findViewById(R.id.defineHouseName);
				tv.setText(house.getHouseName());
				view.setLayoutParams(params);
				group.addView(view);
			}
		}
		// The divider is added even when the list is null or empty, so the group never ends up
		// empty.
		View line = new View(context);
		LinearLayout.LayoutParams lineparam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DensityUtil.dip2px(context, 0.5f));
		line.setLayoutParams(lineparam);
		line.setBackgroundResource(R.color.table_line);
		group.addView(line);

		group.requestLayout();
	}

}
