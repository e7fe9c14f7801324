/*
 * Opens the estate detail screen for a house id, going to the server first when the local store
 * does not have that estate. refreshDataGoDetail looks the id up in EstateLocalStore and, on a
 * hit, calls gotoDetail at once. On a miss it asks ApiInvoker.loadEstate for rows newer than the
 * newest stored time, merges them into the store, then looks the id up again and navigates only if
 * the estate is now present. gotoDetail packs the estate as JSON into an Intent for
 * EstateDetailActivity.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Cache.EstateLocalStore;
import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Domain.MaxMinTime;
import com.dorrero.FangMengTong.Enums.CompareChar;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.DateUtil;
import com.dorrero.FangMengTong.Util.JsonUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EstateNoteHandler {

    /**
     * The id is a house id, the same key queryEstateById is given when fetched rows are matched
     * below.
     */
    public static void refreshDataGoDetail(final Context context, final String id){
        Estate estate = EstateLocalStore.getInstance().queryEstateById(id);
        if(estate == null) {
            String minOrderTime = "";
            String minOrderNum = "0";

            // The newest stored time becomes the time bound sent with CompareChar.gt, so only
            // later rows are requested; with no stored time, minOrderTime stays blank and
            // minOrderNum stays "0".
            MaxMinTime maxMinTime = EstateLocalStore.getInstance().queryMaxMinEstateTime();
            if(maxMinTime != null &&maxMinTime.getMaxTime() != null && maxMinTime.getMaxTime().length() > 0){
                minOrderTime = maxMinTime.getMaxTime();
            }
            ApiInvoker.getInstance().loadEstate(
                    Session.getInstance().getCity().getCode(), minOrderNum, minOrderTime, CompareChar.gt, "Y",
                    new ApiInvoker.Callback(){
                        @Override
                        public void onSucceed(int statusCode, ApiResponse apiResponse) {
                            List<Map<String, Object>> items = (List<Map<String, Object>>) apiResponse.getBizDataMap().get("items");
                            if (items != null && !items.isEmpty()) {
                                for (int i = 0; i < items.size(); i++) {
                                    Estate estateNew = Estate.estateFromMap(items.get(i));
                                    Estate estateDb = EstateLocalStore.getInstance().queryEstateById(estateNew.getHouseId());
                                    // Unknown house: delete then insert makes the stored copy the
                                    // fetched one.
                                    if(estateDb == null){
                                        EstateLocalStore.getInstance().deleteEstate(estateNew);
                                        EstateLocalStore
                                                .getInstance().insertEstate(estateNew);
                                    }else{
                                        String lastNewUpdatetime = estateNew.getLastUpdateTime();
                                        String lastDbUpdatetime = estateDb.getLastUpdateTime();
                                        Date lastNewDate;
                                        Date lastDbDate;
                                        try {
                                            lastNewDate = DateUtil.parseLongDate(lastNewUpdatetime);
                                            lastDbDate = DateUtil.parseLongDate(lastDbUpdatetime);
                                            // Known house: the stored row is replaced only when
                                            // the fetched update time is strictly later; an equal
                                            // or earlier time keeps it. If either time fails to
                                            // parse, the stored row is left as is and the loop
                                            // goes on to the next item.
                                            if(lastNewDate.after(lastDbDate)){
                                                EstateLocalStore.getInstance().deleteEstate(estateNew);
                                                EstateLocalStore
                                                        .getInstance().insertEstate(estateNew);
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }

                            // The id is read back after the merge; if the response did not contain
                            // that estate, no screen opens and nothing else happens.
                            Estate estateDb = EstateLocalStore.getInstance().queryEstateById(id);
                            if(estateDb != null){
                                gotoDetail(context, estateDb);
                            }
                        }

                        @Override
                        public void onFail(int statusCode, Exception ex) {

                        }

                        @Override
                        public void onComplete(int statusCode) {

                        }
                    });


        }else{
            gotoDetail(context, estate);
        }
    }

    private static void gotoDetail(Context context, Estate estate){
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), EstateDetailActivity.class);
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The detail screen gets the estate as a JSON string plus a "from" extra of "note"; taps
        // in the estate list send only the "estate" extra.
        bundle.putString("estate", JsonUtil.writeValueAsString(estate));
        bundle.putString("from", "note");
        intent.putExtras(bundle);
        context.getApplicationContext().startActivity(intent);
    }
}
