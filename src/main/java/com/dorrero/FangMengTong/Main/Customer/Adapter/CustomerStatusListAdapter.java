/*
 * Shows a list of customer status choices, one layout per row, with a tick on the row whose status
 * code equals currentStatus. Callers change the selection with setCurrentStatus and read it back
 * with getCurrentStatus.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.CustomerSearchStatus;
import com.dorrero.FangMengTong.Enums.CustomerStatus;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

/**
 * 客户列表状态切换
 */
@Deprecated
public class CustomerStatusListAdapter extends IDLAdapter{

	/**
	 * Starts on the ALL status, so before any selection the tick sits on the row whose code
	 * matches ALL's code.
	 */
	private String currentStatus = CustomerStatus.ALL.getCode();
	
	public CustomerStatusListAdapter(Context context){
		super(context);
	}
	
	
	@Override
	public int getLayoutResId(int position) {
		return R.layout.customer_fragment_status_list;
	}
	
	@Override
	public int getViewTypeCount(){
		// Every row uses the same single layout, so only one view type is reported.
		return 1;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}


	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}


	@Override
	public void refreshConvertViewWithData(int position, View convertView, Object data) {
		CustomerSearchStatus statusData = (CustomerSearchStatus) data;
		TextView tvStatusName = (TextView) convertView.findViewById(R.id.customerStatusName);
		tvStatusName.setText(statusData.getStatusName());
		
		ImageView image = (ImageView)convertView.findViewById(R.id.selectedIcon);
		// Rows are matched by code, not by position; only rows whose code equals the current
		// status show the tick.
		if(currentStatus.equals(statusData.getStatusCode())){
			image.setVisibility(View.VISIBLE);
		}else{
			image.setVisibility(View.GONE);
		}
	}

	@Override
	public int getDataIndex(int position) {
		return position;
	}

}
