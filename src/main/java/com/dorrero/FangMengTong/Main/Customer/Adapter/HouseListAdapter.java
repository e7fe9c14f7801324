/*
 * Fills a house row with its name, update time and a four-stage progress track: filing, with-look,
 * subscribe and settlement. refreshConvertViewWithData picks one branch by the house's big-status
 * code and drives three helpers. setImage sets the stage icons, setColor the three connectors
 * between stages, and setText the parenthesized sub-status under each stage. Stages before the
 * current one get the complete icon and red connectors, the current stage the current icon, and
 * later stages the future icon with black connectors.
 */
package com.dorrero.FangMengTong.Main.Customer.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.CustomerHouse;
import com.dorrero.FangMengTong.Enums.HouseBigStatus;
import com.dorrero.FangMengTong.R;
import com.mitenia.framework.IDLAdapter;

public class HouseListAdapter extends IDLAdapter {

    public HouseListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.customer_house_cell_item;
    }

    @Override
    public void refreshConvertViewWithData(int position, View convertView, Object data) {
        // The item must be a non-null CustomerHouse, since there is no null guard before it is
        // used.
        CustomerHouse house = (CustomerHouse)data;
        TextView cellTextView = (TextView)convertView.findViewById(R.id.customerHouseName);
        cellTextView.setText(house.getHouseName());
        cellTextView = (TextView)convertView.findViewById(R.id.customerHouseUpdateTime);
        cellTextView.setText(house.getUpdateTime());

        // The status code must be non-null because equals is called on it. Any code other than the
        // four tested goes to the final branch.
        String code = house.getHouseBigStatusCode();
        // Each branch sets all four icons, all three connectors and all four labels. Rows are
        // recycled, so anything left unset would keep the previous house's state.
        if(code.equals(HouseBigStatus.WITHLOOK.getCode())){
            setImage(convertView,R.id.houseStatusFiling,R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.filingAndWithLook,R.drawable.red);
            setImage(convertView, R.id.houseStatusWithLook, R.drawable.icon_customer_estate_status_current);
            // Passed stages show their fixed sub-status from the enum. Only the current stage
            // shows the house's own sub-status name, and later stages are blanked by passing null.
            setText(convertView,R.id.filingSmallStatus,HouseBigStatus.FILING.getSmallStatus());
            setText(convertView,R.id.withLookSmallStatus,house.getHouseSmallStatusName());
            setColor(convertView,R.id.withLookAndSubscribe, R.drawable.FMT_Color_Black);
            setImage(convertView, R.id.houseStatusSubscribe, R.drawable.icon_customer_estate_status_future);
            setColor(convertView,R.id.subscribeAndSettlement, R.drawable.FMT_Color_Black);
            setImage(convertView, R.id.houseStatusSettlement, R.drawable.icon_customer_estate_status_future);
            setText(convertView,R.id.subscribeSmallStatus,null);
            setText(convertView,R.id.settlementSmallStatus,null);
        }else if(code.equals(HouseBigStatus.SUBSCRIBE.getCode())){
            setImage(convertView,R.id.houseStatusFiling,R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.filingAndWithLook,R.drawable.red);
            setImage(convertView, R.id.houseStatusWithLook, R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.withLookAndSubscribe,R.drawable.red);
            setImage(convertView, R.id.houseStatusSubscribe, R.drawable.icon_customer_estate_status_current);
            setText(convertView,R.id.filingSmallStatus,HouseBigStatus.FILING.getSmallStatus());
            setText(convertView,R.id.withLookSmallStatus,HouseBigStatus.WITHLOOK.getSmallStatus());
            setText(convertView,R.id.subscribeSmallStatus,house.getHouseSmallStatusName());
            setColor(convertView,R.id.subscribeAndSettlement, R.drawable.FMT_Color_Black);
            setImage(convertView, R.id.houseStatusSettlement, R.drawable.icon_customer_estate_status_future);
            setText(convertView,R.id.settlementSmallStatus,null);
        }else if(code.equals(HouseBigStatus.SETTLEMENT.getCode())){
            setImage(convertView,R.id.houseStatusFiling, R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.filingAndWithLook,R.drawable.red);
            setImage(convertView, R.id.houseStatusWithLook, R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.withLookAndSubscribe,R.drawable.red);
            setImage(convertView, R.id.houseStatusSubscribe, R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.subscribeAndSettlement,R.drawable.red);
            setImage(convertView, R.id.houseStatusSettlement, R.drawable.icon_customer_estate_status_current);
            setText(convertView,R.id.filingSmallStatus,HouseBigStatus.FILING.getSmallStatus());
            setText(convertView,R.id.withLookSmallStatus,HouseBigStatus.WITHLOOK.getSmallStatus());
            setText(convertView,R.id.subscribeSmallStatus,HouseBigStatus.SUBSCRIBE.getSmallStatus());
            setText(convertView,R.id.settlementSmallStatus,house.getHouseSmallStatusName());
        }else if(code.equals(HouseBigStatus.FINISHED.getCode())){
            setImage(convertView,R.id.houseStatusFiling,R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.filingAndWithLook,R.drawable.red);
            setImage(convertView, R.id.houseStatusWithLook, R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.withLookAndSubscribe,R.drawable.red);
            setImage(convertView, R.id.houseStatusSubscribe, R.drawable.icon_customer_estate_status_complete);
            setColor(convertView,R.id.subscribeAndSettlement,R.drawable.red);
            setImage(convertView, R.id.houseStatusSettlement, R.drawable.icon_customer_estate_status_complete);
            setText(convertView,R.id.filingSmallStatus,HouseBigStatus.FILING.getSmallStatus());
            setText(convertView,R.id.withLookSmallStatus,HouseBigStatus.WITHLOOK.getSmallStatus());
            setText(convertView,R.id.subscribeSmallStatus,HouseBigStatus.SUBSCRIBE.getSmallStatus());
            setText(convertView,R.id.settlementSmallStatus,house.getHouseSmallStatusName());
        }
        else {
            // The fallback treats the house as being at filing: filing is current and every later
            // stage is in the future.
            setText(convertView,R.id.filingSmallStatus,house.getHouseSmallStatusName());
            setImage(convertView, R.id.houseStatusFiling, R.drawable.icon_customer_estate_status_current);
            setColor(convertView,R.id.filingAndWithLook,R.drawable.FMT_Color_Black);
            setImage(convertView, R.id.houseStatusWithLook, R.drawable.icon_customer_estate_status_future );
            setColor(convertView,R.id.withLookAndSubscribe,R.drawable.FMT_Color_Black);
            setImage(convertView, R.id.houseStatusSubscribe, R.drawable.icon_customer_estate_status_future);
            setColor(convertView,R.id.subscribeAndSettlement, R.drawable.FMT_Color_Black);
            setImage(convertView, R.id.houseStatusSettlement, R.drawable.icon_customer_estate_status_future);
            setText(convertView,R.id.withLookSmallStatus,null);
            setText(convertView,R.id.subscribeSmallStatus,null);
            setText(convertView,R.id.settlementSmallStatus,null);
        }
    }

    /**
     * The view found by id must be an ImageView for the cast to succeed.
     */
    private void setImage(View convertView,int id,int source){
        ImageView imageView = (ImageView)convertView.findViewById(id);
        imageView.setImageResource(source);
    }
    /**
     * This sets a background resource rather than a color value, so callers pass drawable ids.
     */
    private void setColor(View convertView,int id,int color){
        View colorView = convertView.findViewById(id);
        colorView.setBackgroundResource(color);
    }
    private void setText(View convertView,int id,String smallStatus){
        TextView textView = (TextView)convertView.findViewById(id);
        // Null becomes an empty string, clearing any stale label; other text is wrapped, so "X"
        // becomes "(X)".
        textView.setText(smallStatus == null?"":"("+smallStatus+")");
    }

    @Override
    public int getDataIndex(int position) {
        // Positions map one-to-one onto data items.
        return position;
    }
}
