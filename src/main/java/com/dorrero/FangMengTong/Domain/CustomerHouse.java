/*
 * Holds one house linked to a customer: the house's big and small status codes and names, its
 * region, its update time, the relation id, and a copy of the customer's id, name and phone. The
 * static factory reads the house fields from a map and the customer fields from a CustomerDetail
 * passed in.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

public class CustomerHouse {
	
	private String housesId;
	private String houseName;
	private String houseBigStatusCode;
	private String houseBigStatusName;
	private String houseSmallStatusCode;
	private String houseSmallStatusName;
	private String updateTime;
	private String regionCode;		//区域编号
	private String regionName;		//区域名称
	
	/**
	 * infoId comes from the map, while the three customer fields below are copied from the
	 * CustomerDetail rather than read from the map.
	 */
	private String infoId;			//客户关系编号
    private String customerId; 		//客户ID
    private String customerName; 	//客户姓名	
    private String customerPhone; 	//客户电话

	/**
	 * The customer argument must be non-null, or the first line throws NullPointerException; its
	 * id, name and phone are read once, so later setter calls on that CustomerDetail do not reach
	 * this object. CustomerDetail.customerFromMap builds its houses inline with the same keys
	 * rather than calling this method, so a key change has to be made in both places.
	 */
	public static CustomerHouse detailFromMap(Map<String,?> m,CustomerDetail customer){
		CustomerHouse ch = new CustomerHouse();
        
        ch.setCustomerId(customer.getId());
        ch.setCustomerName(customer.getName());
        ch.setCustomerPhone(customer.getPhoneNo());
        
        // Map values are cast to String; a numeric value under any of these keys throws
        // ClassCastException, and a missing key leaves the field null.
        ch.setHousesId((String) m.get("housesId"));
        ch.setHouseName((String) m.get("houseName"));
        
        ch.setHouseBigStatusCode((String) m.get("houseBigStatusCode"));		//楼盘大状态编号
        ch.setHouseBigStatusName((String) m.get("houseBigStatusName"));		//楼盘大状态名称
        ch.setHouseSmallStatusCode((String) m.get("houseSmallStatusCode"));	//楼盘小状态编号
        ch.setHouseSmallStatusName((String) m.get("houseSmallStatusName"));	//楼盘小状态名称
        ch.setUpdateTime((String) m.get("updateTime"));			//更新时间
        ch.setRegionCode((String) m.get("regionCode"));			//楼盘区域编号
        ch.setRegionName((String) m.get("regionName"));			//楼盘区域
        ch.setInfoId((String) m.get("infoId"));					//客户-楼盘关联信息编号

		return ch;
	}
	
	public String getHousesId() {
		return housesId;
	}
	public void setHousesId(String housesId) {
		this.housesId = housesId;
	}
	public String getHouseName() {
		return houseName;
	}
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}
	public String getHouseBigStatusCode() {
		return houseBigStatusCode;
	}
	public void setHouseBigStatusCode(String houseBigStatusCode) {
		this.houseBigStatusCode = houseBigStatusCode;
	}
	public String getHouseBigStatusName() {
		return houseBigStatusName;
	}
	public void setHouseBigStatusName(String houseBigStatusName) {
		this.houseBigStatusName = houseBigStatusName;
	}
	public String getHouseSmallStatusCode() {
		return houseSmallStatusCode;
	}
	public void setHouseSmallStatusCode(String houseSmallStatusCode) {
		this.houseSmallStatusCode = houseSmallStatusCode;
	}
	public String getHouseSmallStatusName() {
		return houseSmallStatusName;
	}
	public void setHouseSmallStatusName(String houseSmallStatusName) {
		this.houseSmallStatusName = houseSmallStatusName;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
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
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
    public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerPhone() {
		return customerPhone;
	}
	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

}
