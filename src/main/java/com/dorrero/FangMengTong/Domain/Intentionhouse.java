/*
 * Represents an intended property as a row of the sortable letter-indexed list, answering
 * SortModel's name and sort-letter calls from houseName and firstLetter. fromMap builds one row
 * from a decoded map, and the two list factories convert whole lists. fromListMapToQueryWhere also
 * appends two fixed rows for filtering. No factory sets isChecked.
 */
package com.dorrero.FangMengTong.Domain;

import com.dorrero.FangMengTong.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Intentionhouse implements SortModel{
	// 楼盘编码
	private String houseId;
	// 楼盘名称
	private String houseName;

	private String regionCode;

	private String regionName;

	private String type;
	// 首字母
	private String firstLetter;

	private boolean isChecked;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	/**
	 * SortModel's sort letters and firstLetter are the same field, so setSortLetters and
	 * setFirstLetter overwrite each other.
	 */
	@Override
	public String getSortLetters() {
		return firstLetter;
	}

	/**
	 * Likewise, the name and houseName share one field.
	 */
	@Override
	public String getName() {
		return houseName;
	}

	@Override
	public void setName(String name) {
		houseName = name;
	}

	@Override
	public void setSortLetters(String sortLetters) {
		firstLetter = sortLetters;

	}

    /**
     * A null map yields null. Otherwise six keys are copied: each missing key leaves null, and
     * each non-String value throws ClassCastException.
     */
    public static Intentionhouse fromMap(Map<String, Object> map) {
    	Intentionhouse data = null;
    	if(map == null) {
    		data = null;
    	} else {
    		data = new Intentionhouse();
        	data.setHouseId((String)map.get("houseId"));
        	data.setHouseName((String)map.get("houseName"));
        	data.setFirstLetter((String)map.get("firstLetter"));
            data.setRegionCode((String)map.get("regionCode"));
            data.setRegionName((String)map.get("regionName"));
            data.setType((String)map.get("type"));
    	}
    	return data;
    }

    /**
     * A null list returns null rather than an empty list, and a null element becomes a null entry
     * in the result.
     */
    public static List<SortModel> fromListMap(List<Map<String, Object>> list) {
    	List<SortModel> rest = null;
    	if(list == null) {
    		rest = null;
    	} else {
    		rest = new ArrayList<SortModel>();
    		for(Map<String, Object> map : list){
    			rest.add(Intentionhouse.fromMap(map));
    		}
    	}
    	return rest;
    }

	/**
	 * Unlike fromListMap, a null list gives an empty list before the extras are added. Two rows
	 * always follow the converted ones: first id "0" named for customers without a property, then
	 * an empty id named for all customers, both with sort letter "#" and an empty type. For a list
	 * of 3 maps the result has 5 entries, the last two in that order.
	 */
	public static List<SortModel> fromListMapToQueryWhere(List<Map<String, Object>> list) {
		List<SortModel> rest = new ArrayList<SortModel>();
		if(list != null){
			for(Map<String, Object> map : list){
				rest.add(Intentionhouse.fromMap(map));
			}
		}

		Intentionhouse data = new Intentionhouse();
		data.setHouseId("0");
		data.setHouseName("无楼盘客户");
		data.setFirstLetter("#");
		data.setType("");
		rest.add(data);

		data = new Intentionhouse();
		data.setHouseId("");
		data.setHouseName("所有客户");
		data.setFirstLetter("#");
		data.setType("");
		rest.add(data);
		return rest;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
