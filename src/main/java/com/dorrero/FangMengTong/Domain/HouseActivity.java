/*
 * Holds one estate activity entry, built from a reply map by detailFromMap. The house id is passed
 * in rather than read from the map, which ties the entry to whichever house the caller names. The
 * text fields come straight from the map's keys. hasReaded is a separate read flag that the
 * factory leaves at its default.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

/**
 * 楼盘活动. activityId is a dynamic (Recent) id.
 */
public class HouseActivity {
    private String houseId;
    private String activityId;
    private String activityTitle;
    private String activityTime;
    private String activityContent;
    /**
     * createTime and activityTime are separate strings; nothing here parses or compares either
     * one.
     */
    private String createTime;
    private int hasReaded;

    /**
     * Like HouseType.detailFromMap: houseId comes from the caller, each other field is cast to
     * String from the map, and hasReaded starts at 0.
     */
    public static HouseActivity detailFromMap(Map<String, ?> map, String houseId) {
        HouseActivity pojo = new HouseActivity();

        pojo.setHouseId(houseId);
        // Each cast throws ClassCastException if the map holds a non-string under that key; a
        // missing key just leaves the field null.
        pojo.setActivityId((String) map.get("activityId"));
        pojo.setActivityTitle((String) map.get("activityTitle"));
        pojo.setActivityTime((String) map.get("activityTime"));
        pojo.setActivityContent((String) map.get("activityContent"));
        pojo.setCreateTime((String) map.get("createTime"));

        return pojo;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public void setActivityContent(String activityContent) {
        this.activityContent = activityContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getHasReaded() {
        return hasReaded;
    }

    public void setHasReaded(int hasReaded) {
        this.hasReaded = hasReaded;
    }
}
