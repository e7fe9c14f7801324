/*
 * Binds Customer objects to list cells of one layout: name, last update time, phone, latest house
 * and its status, an unread dot, and a selection marker. When a check map is set and non-empty,
 * the adapter is in selection mode and marks the customers found in the map by id.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.Customer;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

import java.util.Map;

public class CustomerListAdapter extends IDLAdapter{

	/**
	 * Selected customers keyed by customer id; being present in the map is what marks a row as
	 * selected.
	 */
	private Map<String,Customer> checkMap;

	public CustomerListAdapter(Context context){
		super(context);
	}
	
	public void setCheckMap(Map<String,Customer> checkMap){
		this.checkMap = checkMap;
	}
	
	@Override
	public int getLayoutResId(int position) {
		return R.layout.cell_customer_list;
	}
	
	@Override
	public void refreshConvertViewWithData(int position, View convertView, Object data) {
		
		// Only view type 0 is bound; rows of any other type keep whatever the inflated layout
		// shows.
		if(getItemViewType(position) == 0){
			
			Customer customer = (Customer) data;
			TextView tvCustomerName = (TextView) convertView.findViewById(R.id.customerName);
			tvCustomerName.setText(customer.getName());
			TextView tvLatestUpdateTime = (TextView) convertView.findViewById(R.id.customerLatestUpdateTime);
			tvLatestUpdateTime.setText(customer.getLastestUpdateTime());
			TextView tvCustomerPhoneNo = (TextView) convertView.findViewById(R.id.customerPhoneNo);
			tvCustomerPhoneNo.setText(customer.getPhoneNo());
			
			TextView tvCustomerHouse = (TextView) convertView.findViewById(R.id.customerHouseName);
			tvCustomerHouse.setText(customer.getLatestHouseName());
			
			TextView tvCustomerStatus = (TextView) convertView.findViewById(R.id.customerHouseStatus);
			tvCustomerStatus.setText(customer.getLatestHouseStatusName());
			View view = convertView.findViewById(R.id.circleView);
			// Only the exact value "N" shows the unread dot; any other value hides it but keeps
			// its space.
			if(customer.getHasReaded().equals("N")){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.INVISIBLE);
			}
		
			View selectIcon = convertView.findViewById(R.id.customerSelectedIcon);
			View blankView = convertView.findViewById(R.id.blankView);
			
			// Outside selection mode the icon and spacer are GONE so the column collapses; in
			// selection mode both take space, and only the icon of a selected customer becomes
			// visible.
			if(checkMap != null && !checkMap.isEmpty()){
				Customer check = checkMap.get(customer.getId());
				//checkMap中存在该客户，表示是已经选择了的，则显示选择标志
				if(check != null){
					selectIcon.setVisibility(View.VISIBLE);
					blankView.setVisibility(View.INVISIBLE);
				}else{
					selectIcon.setVisibility(View.INVISIBLE);
					blankView.setVisibility(View.INVISIBLE);

				}
			}else{
				selectIcon.setVisibility(View.GONE);
				blankView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getDataIndex(int position) {
		return position;
	}
	
	
}
