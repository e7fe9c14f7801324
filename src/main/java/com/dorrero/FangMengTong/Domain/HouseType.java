/*
 * Describes one floor plan of a property. detailFromMap copies eight string fields from a decoded
 * map and stamps the houseId given by the caller, after which the object is read through its
 * getters. Nothing is converted, so the area, the code and both image URLs stay the text the map
 * held.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

/**
 * 户型
 */
public class HouseType {

    private String houseTypeId;

    /**
     * Comes from the caller, not the map, so plans read for one property all carry the same id.
     */
    private String houseId;

    /**
     * Separate from houseTypePicUrl; each is filled from its own map key, and either may differ
     * from the other or be null.
     */
    private String thumbUrl;

    private String houseTypeName;

    private String houseTypeCode;

    private String houseTypeArea;

    private String houseTypeTitle;

    private String houseTypePicUrl;

    private String houseTypeDesc;

    /**
     * A missing key leaves its field null, and a non-String value throws ClassCastException at the
     * cast. A null map throws NullPointerException on the first lookup.
     */
    public static HouseType detailFromMap(Map<String,?> map, String houseId) {
        HouseType pojo = new HouseType();

        pojo.setHouseId(houseId);
        pojo.setHouseTypeId( (String)map.get("houseTypeId"));
        pojo.setThumbUrl( (String)map.get("thumbUrl"));
        pojo.setHouseTypePicUrl( (String)map.get("houseTypePicUrl"));
        pojo.setHouseTypeName( (String)map.get("houseTypeName"));
        pojo.setHouseTypeCode( (String)map.get("houseTypeCode"));
        pojo.setHouseTypeArea( (String)map.get("houseTypeArea"));
        pojo.setHouseTypeTitle( (String)map.get("houseTypeTitle"));
        pojo.setHouseTypeDesc( (String)map.get("houseTypeDesc"));

        return pojo;
    }

    public String getHouseTypeId() {
        return houseTypeId;
    }

    public void setHouseTypeId(String houseTypeId) {
        this.houseTypeId = houseTypeId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getHouseTypeName() {
        return houseTypeName;
    }

    public void setHouseTypeName(String houseTypeName) {
        this.houseTypeName = houseTypeName;
    }

    public String getHouseTypeCode() {
        return houseTypeCode;
    }

    public void setHouseTypeCode(String houseTypeCode) {
        this.houseTypeCode = houseTypeCode;
    }

    public String getHouseTypeArea() {
        return houseTypeArea;
    }

    public void setHouseTypeArea(String houseTypeArea) {
        this.houseTypeArea = houseTypeArea;
    }

    public String getHouseTypeTitle() {
        return houseTypeTitle;
    }

    public void setHouseTypeTitle(String houseTypeTitle) {
        this.houseTypeTitle = houseTypeTitle;
    }

    public String getHouseTypePicUrl() {
        return houseTypePicUrl;
    }

    public void setHouseTypePicUrl(String houseTypePicUrl) {
        this.houseTypePicUrl = houseTypePicUrl;
    }

    public String getHouseTypeDesc() {
        return houseTypeDesc;
    }

    public void setHouseTypeDesc(String houseTypeDesc) {
        this.houseTypeDesc = houseTypeDesc;
    }

}
