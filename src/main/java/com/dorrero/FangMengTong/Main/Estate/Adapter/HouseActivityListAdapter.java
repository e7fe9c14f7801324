/*
 * Shows house activities in rows of the house_activity_cell_item layout, setting each row's title
 * and time from a HouseActivity. Every bind is logged with its position and item through FmtLog.
 */
package com.dorrero.FangMengTong.Main.Estate.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.HouseActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.mitenia.framework.IDLAdapter;

public class HouseActivityListAdapter extends IDLAdapter {

    public HouseActivityListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.house_activity_cell_item;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {
        FmtLog.debug("position:" + position + ",data:" + data);
        // Here the null test comes before the cast, so a null item is only logged and its row is
        // left untouched.
        if(data != null){
            HouseActivity activity = (HouseActivity)data;
            TextView title = (TextView)convertView.findViewById(R.id.activityTitle);
            title.setText(activity.getActivityTitle());
            TextView activityTime = (TextView)convertView.findViewById(R.id.activityTime);
            activityTime.setText(activity.getActivityTime());
        }
    }

    @Override
    public int getDataIndex(int position) {
        return position;
    }
}
