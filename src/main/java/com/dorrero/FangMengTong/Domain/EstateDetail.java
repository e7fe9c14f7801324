/*
 * Builds an estate's detail view from a nested key-value map: eighteen string fields copied by
 * key, then an activity list and a house type list. Each nested entry is built by
 * HouseActivity.detailFromMap or HouseType.detailFromMap, which receive the entry's map and this
 * estate's houseId, so houseId must be set before the lists are built.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EstateDetail {
	
    private String houseId;
    private String houseName;
    private String price;
    private String regionCode;
    private String regionName;
    private String address;
    private String cooperation;
    private String discount;
    private String fangmengSupport;
    /**
     * Latitude and longitude are kept as strings straight from the map; nothing here parses or
     * range-checks them.
     */
    private String latitude;
    private String longitude;
    private String marketingSkill;
    private String serviceRepresentativeName;
    private String serviceRepresentativePhoneNo;
    private String statusCode;
    private String statusName;
    private String thumbUrl;
    /**
     * isPub is stored as the raw string from the map; no flag values are interpreted in this
     * class.
     */
    private String isPub;
    
    /**
     * Each list is null when the source map lacks the matching key, and empty when the key holds
     * an empty list.
     */
    private List<HouseActivity> activityList;
    private List<HouseType> houseTypeList;
    
	/**
	 * The two list casts are unchecked: a non-list value throws ClassCastException at the cast,
	 * while a list of non-map items fails only when the loop reaches such an item.
	 */
	@SuppressWarnings("unchecked")
	public static EstateDetail detailFromMap(Map<String,?> m){
		EstateDetail detail = new EstateDetail();
		// Every scalar value is cast to String; a number or boolean under any of these keys throws
		// ClassCastException, and a missing key leaves the field null. A null map throws
		// NullPointerException here.
		detail.setHouseId((String) m.get("houseId"));
		detail.setHouseName((String) m.get("houseName"));
		detail.setPrice((String) m.get("price"));
		detail.setRegionCode((String) m.get("regionCode"));
		detail.setRegionName((String) m.get("regionName"));
		detail.setAddress((String) m.get("address"));
		detail.setCooperation((String) m.get("cooperation"));
		detail.setDiscount((String) m.get("discount"));
		detail.setFangmengSupport((String) m.get("fangmengSupport"));
		detail.setLatitude((String) m.get("latitude"));
		detail.setLongitude((String) m.get("longitude"));
		detail.setMarketingSkill((String) m.get("marketingSkill"));
		detail.setServiceRepresentativeName((String) m.get("serviceRepresentativeName"));
		detail.setServiceRepresentativePhoneNo((String) m.get("serviceRepresentativePhoneNo"));
		detail.setStatusCode((String) m.get("statusCode"));
		detail.setStatusName((String) m.get("statusName"));
		detail.setThumbUrl((String) m.get("thumbUrl"));
		detail.setIsPub((String) m.get("isPub"));
		
		// Order matters: houseId was set above, and detail.getHouseId() passes it to each
		// activity; building the lists first would hand them null.
		List<Map<String,?>> activityListMap = (List<Map<String,?>>) m.get("activityList");
		if(activityListMap != null){
			List<HouseActivity> activityList = new ArrayList<HouseActivity>();
			for(Map<String,?> dict : activityListMap){
				// Items keep the source order, one HouseActivity per map; an exception from the
				// factory is not caught, so it aborts the whole detail build.
				HouseActivity e = HouseActivity.detailFromMap(dict,detail.getHouseId());
				activityList.add(e);
			}
			detail.setActivityList(activityList);
		}
		
		List<Map<String,?>> houseTypeListMap = (List<Map<String,?>>) m.get("houseTypeList");
		if(houseTypeListMap != null){
			List<HouseType> houseTypeList = new ArrayList<HouseType>();
			for(Map<String,?> dict : houseTypeListMap){
				// Same pattern as activities: one HouseType per map in source order, tagged with
				// the same houseId.
				HouseType e = HouseType.detailFromMap(dict, detail.getHouseId());
				houseTypeList.add(e);
			}
			detail.setHouseTypeList(houseTypeList);
		}
		
		return detail;
	}
	
	public List<HouseActivity> getActivityList() {
		return activityList;
	}

	/**
	 * The setters store the given list reference directly, so the caller and this object share the
	 * same list.
	 */
	public void setActivityList(List<HouseActivity> activityList) {
		this.activityList = activityList;
	}

	public List<HouseType> getHouseTypeList() {
		return houseTypeList;
	}

	public void setHouseTypeList(List<HouseType> houseTypeList) {
		this.houseTypeList = houseTypeList;
	}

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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
    public String getServiceRepresentativeName() {
		return serviceRepresentativeName;
	}
	public void setServiceRepresentativeName(String serviceRepresentativeName) {
		this.serviceRepresentativeName = serviceRepresentativeName;
	}
	public String getServiceRepresentativePhoneNo() {
		return serviceRepresentativePhoneNo;
	}
	public void setServiceRepresentativePhoneNo(String serviceRepresentativePhoneNo) {
		this.serviceRepresentativePhoneNo = serviceRepresentativePhoneNo;
	}
	public String getRegionCode() {
		return regionCode;
	}
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getCooperation() {
		return cooperation;
	}
	public void setCooperation(String cooperation) {
		this.cooperation = cooperation;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getMarketingSkill() {
		return marketingSkill;
	}
	public void setMarketingSkill(String marketingSkill) {
		this.marketingSkill = marketingSkill;
	}
	public String getFangmengSupport() {
		return fangmengSupport;
	}
	public void setFangmengSupport(String fangmengSupport) {
		this.fangmengSupport = fangmengSupport;
	}
	public String getIsPub() {
		return isPub;
	}
	public void setIsPub(String isPub) {
		this.isPub = isPub;
	}

}
