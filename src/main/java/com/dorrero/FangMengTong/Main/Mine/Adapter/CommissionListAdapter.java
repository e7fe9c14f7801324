/*
 * Binds commission records to list rows for the IDLAdapter base class, which asks by position for
 * the layout, the data index and the row refresh. Every row uses the same layout and shows the
 * settle time, customer, settled commission and status as plain text.
 */
package com.dorrero.FangMengTong.Main.Mine.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.CommissionDetail;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.framework.IDLAdapter;

public class CommissionListAdapter extends IDLAdapter {

	public CommissionListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResId(int position) {
		return R.layout.mine_commission_cell_list;
	}

	@Override
	public void refreshConvertViewWithData(int position, View convertView,
			Object data) {
		FmtLog.debug("position:" + position + ",data:" + data);
		// data must be a CommissionDetail; any other type throws ClassCastException here.
		CommissionDetail detail = (CommissionDetail)data;
		
		
		
		// Each view is looked up afresh on every refresh, so a recycled convertView gets its text
		// overwritten for the new position.
		TextView cell_time_txt = (TextView)convertView.findViewById(R.id.cell_time_txt);
		cell_time_txt.setText(detail.getSettleTime());
		
		
		TextView cell_customer_txt = (TextView)convertView.findViewById(R.id.cell_customer_txt);
		cell_customer_txt.setText(detail.getCustomerName());
		
		TextView cell_settled_txt = (TextView)convertView.findViewById(R.id.cell_settled_txt);
		cell_settled_txt.setText(detail.getSettledCommission());
		
		TextView cell_status_txt = (TextView)convertView.findViewById(R.id.cell_status_txt);
		cell_status_txt.setText(detail.getStatus());
		
		
	}

	@Override
	public int getDataIndex(int position) {
		// Rows map one-to-one onto data items, so row 3 shows item 3.
		return position;
	}
}
