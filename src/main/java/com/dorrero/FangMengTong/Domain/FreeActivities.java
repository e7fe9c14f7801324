/*
 * Holds one activity record as plain strings, filled either field by field through its setters or
 * in one step by detailFromMap, which copies eight named keys out of a decoded map. No field is
 * converted or checked, so counts and times such as clickTimes or clickValidtime stay as the text
 * the map supplied.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

public class FreeActivities {

    private String buyId;

    private String telTimes;

    private String activityTitle;

    private String logoImage;

    private String clickTimes;

    private String clickValidtime;

    private String clickedTimes;

    private String remark;

    /**
     * Reads the keys buyId, telTimes, activityTitle, logoImage, clickTimes, clickValidtime,
     * clickedTimes and remark. An absent key leaves that field null. A value that is not a String,
     * such as a number from a JSON parser, makes the cast throw ClassCastException. A null map
     * throws NullPointerException on the first lookup.
     */
    public static FreeActivities detailFromMap(Map<String,?> map) {
        FreeActivities item = new FreeActivities();

        item.setBuyId((String) map.get("buyId"));
        item.setTelTimes((String) map.get("telTimes"));
        item.setActivityTitle((String) map.get("activityTitle"));
        item.setLogoImage((String) map.get("logoImage"));
        item.setClickTimes((String)map.get("clickTimes"));
        item.setClickValidtime((String)map.get("clickValidtime"));
        item.setClickedTimes((String)map.get("clickedTimes"));
        item.setRemark((String)map.get("remark"));

        return item;

    }


    public String getBuyId() {
        return buyId;
    }

    public void setBuyId(String buyId) {
        this.buyId = buyId;
    }

    public String getTelTimes() {
        return telTimes;
    }

    public void setTelTimes(String telTimes) {
        this.telTimes = telTimes;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getClickTimes() {
        return clickTimes;
    }

    public void setClickTimes(String clickTimes) {
        this.clickTimes = clickTimes;
    }

    public String getClickValidtime() {
        return clickValidtime;
    }

    public void setClickValidtime(String clickValidtime) {
        this.clickValidtime = clickValidtime;
    }

    public String getClickedTimes() {
        return clickedTimes;
    }

    public void setClickedTimes(String clickedTimes) {
        this.clickedTimes = clickedTimes;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
