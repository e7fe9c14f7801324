/*
 * Binds Estate objects to rows of the cell_estate_list layout: region, house name, sales end time,
 * intermediary count, an optional quality label and a thumbnail. The thumbnail starts as a bundled
 * placeholder. When the estate has a non-blank thumbnail URL, a LoadIconTask shows the row's
 * progress bar and swaps in the fetched bitmap from its background thread.
 */
package com.dorrero.FangMengTong.Main.Estate.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

public class EstateListAdapter extends IDLAdapter{
    private String willsale;

    public EstateListAdapter(Context mContext) {
        super(mContext);
        willsale = mContext.getResources().getString(R.string.willsale);
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.cell_estate_list;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {
        Estate estate = (Estate)data;
        if(estate != null){
            TextView region = (TextView)convertView.findViewById(R.id.region);
            region.setText(estate.getRegionName());

            TextView hoseName = (TextView)convertView.findViewById(R.id.hoseName);
            hoseName.setText(estate.getHouseName());

            TextView salesEndTime = (TextView)convertView.findViewById(R.id.salesEndTime);
            salesEndTime.setText(estate.getSalesEndTime());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.estatePlaceHolderIcon);
            // Reset to the placeholder before any load, so a reused row does not keep the previous
            // estate's picture while this one downloads or when this estate has no URL.
            imageView.setImageResource(R.drawable.estate_detail_icon);
            String url = estate.getThumbUrl();
            // A URL of only spaces counts as missing: "  " trims to length 0, so no task starts.
            if(url != null && url.trim().length() > 0){
                ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.loading);
                pb.setVisibility(View.VISIBLE);
                LoadIconTask task = new LoadIconTask(getContext(), url, imageView, pb);
                task.execute(url);
            }

            TextView intermediaryNum = (TextView)convertView.findViewById(R.id.intermediaryNum);
            intermediaryNum.setText(estate.getIntermediaryNum());

            TextView houseQuality = (TextView)convertView.findViewById(R.id.houseQuality);
            // Blank quality hides the label with GONE, so it takes no space. The else branch sets
            // VISIBLE again because a reused row may have been hidden earlier.
            if(estate.getHouseQuality() == null || estate.getHouseQuality().length() == 0){
                houseQuality.setVisibility(View.GONE);
            }else{
                houseQuality.setVisibility(View.VISIBLE);
                houseQuality.setText(estate.getHouseQuality());
            }
        }
    }

    @Override
    public int getDataIndex(int position) {
        return position;
    }
}
