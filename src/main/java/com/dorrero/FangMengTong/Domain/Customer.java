/*
 * Holds a customer list entry built from a key-value map, with the latest house, its status and
 * the update time kept as strings. The factory copies most keys by name and turns the numeric read
 * flag into a Y/N string.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

public class Customer {
	
	private String id;
	private String name;
	private String phoneNo;
	private String lastestUpdateTime;
	private String latestHouseStatusCode;
	private String latestHouseStatusName;
	private String latestHouseId;
	private String latestHouseName;
	private String hasReaded;

	public static Customer customerFromMap(Map<String,Object> dict){
		Customer customer = new Customer();
		customer.setId((String) dict.get("id"));
		customer.setName((String) dict.get("name"));
		customer.setPhoneNo((String) dict.get("phoneNo"));
		// The key spelling lastestUpdateTime must match the map exactly; it differs from the
		// latest prefix used by the other keys.
		customer.setLastestUpdateTime((String) dict.get("lastestUpdateTime"));
		customer.setLatestHouseStatusCode((String) dict.get("latestHouseStatusCode"));
		customer.setLatestHouseStatusName((String) dict.get("latestHouseStatusName"));
		customer.setLatestHouseId((String) dict.get("latestHouseId"));
		customer.setLatestHouseName((String) dict.get("latestHouseName"));
		// The source key is readFlag, not hasReaded; it is cast to String, so an Integer stored
		// under readFlag throws ClassCastException here.
		String hasReaded = (String) dict.get("readFlag");
		// Defaults to Y, so a missing flag, or any value other than 0 or 1, such as 2, leaves the
		// customer marked as read.
		customer.hasReaded = "Y";
		if(hasReaded != null){
			// For example readFlag 0 gives N and readFlag 1 gives Y; the flag is compared as text,
			// not as a number.
			if("0".equals(hasReaded)){
				customer.setHasReaded("N");
			}
			else if("1".equals(hasReaded)){
				customer.setHasReaded("Y");
			}
		}
		return customer;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getLastestUpdateTime() {
		return lastestUpdateTime;
	}
	public void setLastestUpdateTime(String lastestUpdateTime) {
		this.lastestUpdateTime = lastestUpdateTime;
	}
	public String getLatestHouseStatusCode() {
		return latestHouseStatusCode;
	}
	public void setLatestHouseStatusCode(String latestHouseStatusCode) {
		this.latestHouseStatusCode = latestHouseStatusCode;
	}
	public String getLatestHouseStatusName() {
		return latestHouseStatusName;
	}
	public void setLatestHouseStatusName(String latestHouseStatusName) {
		this.latestHouseStatusName = latestHouseStatusName;
	}
	public String getLatestHouseId() {
		return latestHouseId;
	}
	public void setLatestHouseId(String latestHouseId) {
		this.latestHouseId = latestHouseId;
	}
	public String getLatestHouseName() {
		return latestHouseName;
	}
	public void setLatestHouseName(String latestHouseName) {
		this.latestHouseName = latestHouseName;
	}
	public String getHasReaded() {
		return hasReaded;
	}
	public void setHasReaded(String hasReaded) {
		this.hasReaded = hasReaded;
	}

}
