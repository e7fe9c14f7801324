/*
 * Fills one recycled row of the recent list from a Recent item. Items with a non-blank estate id
 * show the estate block, and the others show a compact block, with unused blocks hidden. The
 * publish time either marks the row as pinned or is shown as a relative age. The logo is reset to
 * a placeholder, then loaded asynchronously when a logo path exists.
 */
package com.dorrero.FangMengTong.Main.Recent.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.Recent;
import com.dorrero.FangMengTong.Main.Estate.Task.LoadIconTask;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecentListAdapter extends IDLAdapter {
    public RecentListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.cell_recent_list;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {
        // A null item leaves the recycled row showing whatever it last displayed.
        Recent recent = (Recent) data;
        if (recent != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.title);
            textView.setText(recent.getTitle());
            View desc_layout = convertView.findViewById(R.id.desc_layout);
            View house_layout = convertView.findViewById(R.id.house_layout);
            View notHone_layout = convertView.findViewById(R.id.notHone_layout);
            TextView descTextView;
            TextView publishTime;
            View time_icon ;
            View top ;
            // Rows are reused, so every block's visibility is set in both branches; otherwise a
            // row recycled from the other kind would show both layouts.
            if(recent.getEstateId() != null && recent.getEstateId().trim().length() > 0){
               descTextView = (TextView) desc_layout.findViewById(R.id.desc);
               TextView estateTextView = (TextView) house_layout.findViewById(R.id.estateName);
               estateTextView.setText(recent.getEstateName());
                publishTime = (TextView) house_layout.findViewById(R.id.publishTime);
                time_icon = house_layout.findViewById(R.id.time_icon);
                top = house_layout.findViewById(R.id.top);
               desc_layout.setVisibility(View.VISIBLE);
               house_layout.setVisibility(View.VISIBLE);
               notHone_layout.setVisibility(View.GONE);
            }else{
                // Without an estate, the description, time and pin badge come from the
                // notHone_layout copies of the same ids.
                descTextView = (TextView) notHone_layout.findViewById(R.id.desc);
                publishTime = (TextView) notHone_layout.findViewById(R.id.publishTime);
                time_icon = notHone_layout.findViewById(R.id.time_icon);
                top = notHone_layout.findViewById(R.id.top);
                desc_layout.setVisibility(View.GONE);
                house_layout.setVisibility(View.GONE);
                notHone_layout.setVisibility(View.VISIBLE);
            }
            // A publish time in the future means the item is pinned, so the badge replaces the
            // clock icon and time text.
            if(isTop(recent.getPublishTime())){
                time_icon.setVisibility(View.GONE);
                publishTime.setVisibility(View.GONE);
                top.setVisibility(View.VISIBLE);

            }else{
                time_icon.setVisibility(View.VISIBLE);
                publishTime.setVisibility(View.VISIBLE);
                top.setVisibility(View.GONE);
                publishTime.setText(humanmizeTime(recent.getPublishTime()));
            }
            descTextView.setText(recent.getDescription());

            // The placeholder is set first so a recycled row never keeps the previous item's logo
            // while the new one loads.
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.recentPlaceHolderIcon);
            iconImageView.setImageResource(R.drawable.estate_detail_icon);

            String logoPath = recent.getLogoPath();
            // A null or blank path skips the load, and the placeholder stays.
            if (logoPath !=null && logoPath.trim().length() > 0){
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
                progressBar.setVisibility(View.VISIBLE);
                LoadIconTask loadIconTask = new LoadIconTask(getContext(),logoPath,iconImageView, progressBar);
                loadIconTask.execute(new String[] {logoPath});
            }
        }
    }

    /**
     * Returns true only when the time parses and lies at least one full minute ahead of now. Any
     * exception, including a null or badly formatted string, yields false.
     */
    private boolean isTop(String str){
        boolean flag = false;                                           //日期+置顶解析
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parse = sdf.parse(str);
            Date now = new Date();
            long time = now.getTime() - parse.getTime();                //获得时间差
            // Division truncates toward zero, so a time 30 seconds ahead gives 0 minutes and is
            // not treated as pinned.
            long minute = time / 1000 / 60;
            if (minute < 0) {
                flag = true;
            }
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Converts the elapsed minutes into the largest fitting unit, using 30-day months. For
     * example, 150 minutes gives "2小时前" (two hours ago), and 3000 minutes gives 50 hours, which is
     * "2天前" (two days ago).
     */
    private String humanmizeTime(String str){
        String publishTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parse = sdf.parse(str);
            Date now = new Date();
            long time = now.getTime() - parse.getTime();
            long minute = time / 1000 / 60;             //获得时间差
            if(minute < 0){
                publishTime = "置顶";
            }else if(minute < 60){
                publishTime = minute + "分钟" + "前";
            }else if(minute>= 60 && minute < 60*24){
                publishTime = (minute / 60)  + "小时" + "前";
            }else if(minute>= 60*24 && minute < 60*24*30){
                publishTime = ((minute / 60) / 24) + "天" + "前";
            }else{
                publishTime = (((minute / 60) / 24)/30) + "月" + "前";
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return publishTime;
    }

    @Override
    public int getDataIndex(int position) {
        return position;
    }
}
