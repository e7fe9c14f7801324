/*
 * Holds the parameter sheet of one property as plain strings, keyed by the houseId the caller
 * passes in rather than by anything read from the map. detailFromMap fills all eleven descriptive
 * fields in one pass from map keys of the same names, and the getters and setters only expose
 * them. Figures such as household count, parking count, volume ratio, green rate and property
 * costs are kept as text, so any arithmetic or sorting on them needs parsing by the caller.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

/**
 * 楼盘参数
 *
 */
public class HouseParam {

    /**
     * Set only from the houseId argument of detailFromMap or from setHouseId, never from the map.
     */
    private String houseId;

    private String openingTime;

    private String developer;

    private String propertyCompany;

    private String propertyType;

    private String buildingType;

    private String decoration;

    private String houseHoldCount;

    private String parkingCount;

    /**
     * Kept as the map's text; no rounding or unit handling happens here.
     */
    private String volumeRatio;

    private String greenRate;

    private String propertyCosts;

    /**
     * Reads each key once with a String cast. A missing key leaves the field null, while a numeric
     * or boolean value throws ClassCastException, so numbers must arrive already as strings. A
     * null map throws NullPointerException on the first get.
     */
    public static HouseParam detailFromMap(Map<String,?> map, String houseId) {
        HouseParam pojo = new HouseParam();

        pojo.setHouseId(houseId);
        pojo.setBuildingType( (String)map.get("buildingType"));
        pojo.setDecoration( (String)map.get("decoration"));
        pojo.setDeveloper( (String)map.get("developer"));
        pojo.setGreenRate( (String)map.get("greenRate"));
        pojo.setHouseHoldCount( (String)map.get("houseHoldCount"));
        pojo.setOpeningTime( (String)map.get("openingTime"));
        pojo.setParkingCount( (String)map.get("parkingCount"));
        pojo.setPropertyCompany( (String)map.get("propertyCompany"));
        pojo.setPropertyCosts( (String)map.get("propertyCosts"));
        pojo.setPropertyType( (String)map.get("propertyType"));
        pojo.setVolumeRatio( (String)map.get("volumeRatio"));

        return pojo;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getPropertyCompany() {
        return propertyCompany;
    }

    public void setPropertyCompany(String propertyCompany) {
        this.propertyCompany = propertyCompany;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public String getDecoration() {
        return decoration;
    }

    public void setDecoration(String decoration) {
        this.decoration = decoration;
    }

    public String getHouseHoldCount() {
        return houseHoldCount;
    }

    public void setHouseHoldCount(String houseHoldCount) {
        this.houseHoldCount = houseHoldCount;
    }

    public String getParkingCount() {
        return parkingCount;
    }

    public void setParkingCount(String parkingCount) {
        this.parkingCount = parkingCount;
    }

    public String getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(String volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public String getGreenRate() {
        return greenRate;
    }

    public void setGreenRate(String greenRate) {
        this.greenRate = greenRate;
    }

    public String getPropertyCosts() {
        return propertyCosts;
    }

    public void setPropertyCosts(String propertyCosts) {
        this.propertyCosts = propertyCosts;
    }

}
