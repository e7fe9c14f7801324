/*
 * Fills list rows with house activities. Each row uses the estate_fa_cell_item layout and shows
 * the title and time of the HouseActivity handed in for that position.
 */
package com.dorrero.FangMengTong.Main.Estate.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.HouseActivity;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

public class ActivityListAdapter extends IDLAdapter {

    public ActivityListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.estate_fa_cell_item;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {
        // The cast runs before the null check, so a null item passes the cast and leaves the row's
        // old text in place.
        HouseActivity activity = (HouseActivity)data;
        if(activity != null){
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
