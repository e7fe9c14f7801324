/*
 * Binds HouseType objects to rows of the estate_fht_cell_item layout, filling the name, title and
 * area text and a thumbnail. The thumbnail follows the same steps as the estate list. A
 * placeholder goes in first. For a non-blank URL, a LoadIconTask shows the row's progress bar and
 * later replaces the placeholder with the fetched bitmap.
 */
package com.dorrero.FangMengTong.Main.Estate.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.HouseType;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

public class HouseTypeListAdapter  extends IDLAdapter {

    public HouseTypeListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.estate_fht_cell_item;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {
        HouseType houseType = (HouseType)data;
        if(houseType != null){
            TextView houseTypeName = (TextView)convertView.findViewById(R.id.houseTypeName);
            houseTypeName.setText(houseType.getHouseTypeName());
            TextView houseTypeTitle = (TextView)convertView.findViewById(R.id.houseTypeTitle);
            houseTypeTitle.setText(houseType.getHouseTypeTitle());
            TextView houseTypeArea = (TextView)convertView.findViewById(R.id.houseTypeArea);
            houseTypeArea.setText(houseType.getHouseTypeArea());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.estatePlaceHolderIcon);
            // The placeholder is set before loading so a reused row never shows another house
            // type's picture while this one is fetched, or when it has none.
            imageView.setImageResource(R.drawable.estate_detail_icon);
            String url = houseType.getThumbUrl();
            // trim() makes a URL of only spaces count as absent, so neither a task nor the spinner
            // starts.
            if(url != null && url.trim().length() > 0){
                ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.loading);
                pb.setVisibility(View.VISIBLE);
                LoadIconTask task = new LoadIconTask(getContext(), url, imageView, pb);
                task.execute(url);
            }
        }

    }

    @Override
    public int getDataIndex(int position) {
        return position;
    }
}
