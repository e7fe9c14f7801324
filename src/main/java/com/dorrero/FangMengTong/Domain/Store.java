/*
 * Represents a store as a row of the sortable letter-indexed list. fromMap copies five string
 * fields from a decoded map, and fromListMap converts a whole list. The SortModel methods expose a
 * display name built from the store's name and code, plus the first letter used for grouping.
 */
package com.dorrero.FangMengTong.Domain;

import com.dorrero.FangMengTong.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Store implements SortModel{

	private String storeId;
	private String storeName;
	private String storeCode;

	private String firstLetter;

	/**
	 * Read from the map's sort key as text; nothing in this class orders by it.
	 */
	private String sort;

	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getStoreCode() {
		return storeCode;
	}
	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	/**
	 * With storeName "Central" and storeCode "A01" this returns "Central (A01)"; a null or empty
	 * code returns the bare name.
	 */
	@Override
	public String getName() {
		return storeCode != null && storeCode.length() != 0 ? storeName + " (" +  storeCode + ")" : storeName;
	}
	/**
	 * Writes only storeName, so a later getName still appends any existing code.
	 */
	@Override
	public void setName(String name) {
		storeName = name;
	}
	@Override
	public String getSortLetters() {
		return firstLetter;
	}
	@Override
	public void setSortLetters(String sortLetters) {
		firstLetter = sortLetters;

	}

	public static Store fromMap(Map<String, Object> map) {
		Store rest = null;
		if(map == null) {
			rest = null;
		} else {
			rest = new Store();
			rest.setStoreId((String)map.get("storeId"));
			rest.setStoreName((String)map.get("storeName"));
			rest.setStoreCode((String)map.get("storeCode"));
			rest.setFirstLetter((String)map.get("firstLetter"));
			rest.setSort((String)map.get("sort"));
		}
		return rest;
	}

	/**
	 * A null list returns null, and a null element in the list becomes a null entry.
	 */
	public static List<SortModel> fromListMap(List<Map<String, Object>> list) {
		List<SortModel> rest = null;
		if(list == null) {
			rest = null;
		} else {
			rest = new ArrayList<SortModel>();
			for(Map<String, Object> map : list){
				Store store = Store.fromMap(map);
				rest.add(store);
			}
		}
		return rest;
	}
}
