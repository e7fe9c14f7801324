/*
 * Builds a customer's detail view from a nested key-value map: the scalar fields first, then
 * CustomerHouse entries from houseStatus and DefineHouse entries from defineHouses. Each house
 * entry is stamped with the customer's id, name and phone, so the scalar fields must be set before
 * the loop runs.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerDetail {
	
	private String id;
	private String name;
	private String phoneNo;
	private String gender;
	private List<CustomerHouse> houses;
	
	/**
	 * housesId and groupIds are not filled by customerFromMap; only their setters set them.
	 */
	private String housesId;
	private String groupIds; //派单编号
	private List<DefineHouse> defineHouses;
	
	/**
	 * Both nested casts are unchecked: a houseStatus or defineHouses value that is not a list
	 * throws ClassCastException at the cast, while a list holding non-map items fails only when
	 * the loop reaches them.
	 */
	@SuppressWarnings("unchecked")
	public static CustomerDetail customerFromMap(Map<String,?> m){
		CustomerDetail customer = new CustomerDetail();
		
		customer.setId((String) m.get("id"));
		customer.setName((String) m.get("name"));
		customer.setPhoneNo((String) m.get("phoneNo"));
		customer.setGender((String) m.get("gender"));
		
		List<Map<String,?>> houseStatusListMap = (List<Map<String, ?>>) m.get("houseStatus");
		// A missing houseStatus key leaves houses null, while an empty list gives an empty houses
		// list, so callers see null and empty as distinct cases.
		if(houseStatusListMap != null){
			
			List<CustomerHouse> houses = new ArrayList<CustomerHouse>();
			for(Map<String,?> dict : houseStatusListMap){
				CustomerHouse hs = new CustomerHouse();
				hs.setHouseBigStatusCode((String) dict.get("houseBigStatusCode"));
				hs.setHouseBigStatusName((String) dict.get("houseBigStatusName"));
				hs.setHouseName((String) dict.get("houseName"));
				hs.setHousesId((String) dict.get("housesId"));
				hs.setHouseSmallStatusCode((String) dict.get("houseSmallStatusCode"));
				hs.setHouseSmallStatusName((String) dict.get("houseSmallStatusName"));
				hs.setInfoId((String) dict.get("infoId"));
				hs.setRegionCode((String) dict.get("regionCode"));
				hs.setRegionName((String) dict.get("regionName"));
				hs.setUpdateTime((String) dict.get("updateTime"));
				
				// These reads depend on the setters above having run; moving the loop earlier
				// would copy nulls into every house.
				hs.setCustomerId(customer.getId());
				hs.setCustomerName(customer.getName());
				hs.setCustomerPhone(customer.getPhoneNo());
				
				houses.add(hs);
			}
			customer.setHouses(houses);
		}
		List<Map<String,?>> defineHouseListMap = (List<Map<String, ?>>) m.get("defineHouses");
		// Same null-versus-empty rule as houses; only houseId, houseName and updateTime are copied
		// for each defined house.
		if(defineHouseListMap != null){
			List<DefineHouse> defineHouses = new ArrayList<DefineHouse>();
			for(Map<String,?> dict : defineHouseListMap){
				DefineHouse house = new DefineHouse();
				house.setHouseId((String) dict.get("houseId"));
				house.setHouseName((String) dict.get("houseName"));
				house.setUpdateTime((String) dict.get("updateTime"));
				defineHouses.add(house);
			}
			customer.setDefineHouses(defineHouses);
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public List<CustomerHouse> getHouses() {
		return houses;
	}

	public void setHouses(List<CustomerHouse> houses) {
		this.houses = houses;
	}

	public String getHousesId() {
		return housesId;
	}

	public void setHousesId(String housesId) {
		this.housesId = housesId;
	}

	public String getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}

	public List<DefineHouse> getDefineHouses() {
		return defineHouses;
	}

	public void setDefineHouses(List<DefineHouse> defineHouses) {
		this.defineHouses = defineHouses;
	}

}
