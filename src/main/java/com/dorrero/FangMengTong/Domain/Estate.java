/*
 * Holds one estate list entry built from a key-value map, with names, codes, price and times kept
 * as strings. The factory also parses an optional numeric order, defaults the intermediary count
 * to 0 and resets the read flag. Equality and hashing use houseId alone, so Estates built from
 * different maps for the same house collapse into one in a HashSet or act as one HashMap key.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

public class Estate {
	
	private String houseId;
	private String houseName;
	private String salesEndTime;
	private String price;
	private String thumbUrl;
	/**
	 * An int, unlike the Y/N string in Customer; estateFromMap always sets it to 0.
	 */
	private int hasReaded;
	private String lastUpdateTime;
	private String statusCode;
	private String statusName;
	private String regionCode;
	private String regionName;
	private String houseQuality;
	/**
	 * Boxed so that a missing order stays null rather than 0; unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer orderNum;
	private String intermediaryNum;
	/**
	 * cityCode is not read by estateFromMap and stays null unless its setter is called.
	 */
	private String cityCode;
	
	
	public static Estate estateFromMap(Map<String,Object> dict){
		Estate estate = new Estate();
		estate.setHouseId((String) dict.get("houseId"));
		estate.setHouseName((String) dict.get("houseName"));
		estate.setStatusCode((String) dict.get("statusCode"));
		estate.setStatusName((String) dict.get("statusName"));
		estate.setRegionCode((String) dict.get("regionCode"));
		estate.setRegionName((String) dict.get("regionName"));
		estate.setSalesEndTime((String) dict.get("salesEndTime"));
		estate.setPrice((String) dict.get("price"));
		estate.setThumbUrl((String) dict.get("thumbUrl"));
		estate.setLastUpdateTime((String) dict.get("lastUpdateTime"));
		// orderNum arrives as a string; the trim check only skips null and blank values, and
		// parseInt receives the string as given, so 12 becomes 12 while abc throws
		// NumberFormatException.
		String orderNum = (String) dict.get("orderNum");
		if(orderNum != null && orderNum.trim().length() > 0){
			estate.setOrderNum(Integer.parseInt(orderNum));
		}
		String intermediaryNum = (String) dict.get("intermediaryNum");
		// A missing or blank intermediaryNum becomes the string 0, so this field is never null
		// after the factory; a present value is stored as given.
		if(intermediaryNum != null && intermediaryNum.trim().length() > 0){
			estate.setIntermediaryNum(intermediaryNum);
		}
		else{
			estate.setIntermediaryNum("0");
		}
		estate.hasReaded = 0;
		estate.setHouseQuality((String) dict.get("houseQuality"));
		return estate;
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
	public String getSalesEndTime() {
		return salesEndTime;
	}
	public void setSalesEndTime(String salesEndTime) {
		this.salesEndTime = salesEndTime;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public int getHasReaded() {
		return hasReaded;
	}
	public void setHasReaded(int hasReaded) {
		this.hasReaded = hasReaded;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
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
	public Integer getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
    public String getIntermediaryNum() {
		return intermediaryNum;
	}
	public void setIntermediaryNum(String intermediaryNum) {
		this.intermediaryNum = intermediaryNum;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getHouseQuality() {
		return houseQuality;
	}
	public void setHouseQuality(String houseQuality) {
		this.houseQuality = houseQuality;
	}
	/**
	 * Only houseId feeds the hash, matching equals; an Estate with a null houseId hashes to 31 * 1
	 * + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((houseId == null) ? 0 : houseId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so a subclass instance never equals a plain Estate.
		if (getClass() != obj.getClass())
			return false;
		Estate other = (Estate) obj;
		if (houseId == null) {
			if (other.houseId != null)
				return false;
		} else if (!houseId.equals(other.houseId))
			return false;
		return true;
	}
	
}
