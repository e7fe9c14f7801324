/*
 * Plain bean for one agent-entered house: its id, display name and update time. All three are
 * strings with no parsing or checks, so a time stays in whatever text form the caller gave.
 */
package com.dorrero.FangMengTong.Domain;

/**
 * 自定义楼盘: a house the agent typed in for a customer (HouseCategory.Other).
 */
public class DefineHouse {
    private String houseId;
    private String houseName;
    private String updateTime;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
