/*
 * Builds list rows of groups from decoded maps and marks each row as checked or not by looking up
 * its groupId in a separate selection map. fromMapList calls fromMap once per entry, and isChecked
 * is the only field that does not come from the data map.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Group {
    
	private String groupId;

    private String groupName;

    private String firstLetter;

    private boolean isChecked;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    /**
     * Returns null for a null or empty map. Once the map has data, checkedmap must not be null. An
     * id absent from checkedmap leaves isChecked at its default false.
     */
    public static Group fromMap(Map<String, Object> map, Map<String, Boolean> checkedmap) {
    	Group data = null;
    	if(map != null && !map.isEmpty()) {
    		data = new Group();
        	data.setGroupId((String)map.get("groupId"));
        	data.setGroupName((String)map.get("groupName"));
        	data.setFirstLetter((String)map.get("firstLetter"));
        	Boolean isChecked = checkedmap.get(data.getGroupId());
    		if(isChecked != null){
    			data.setChecked(isChecked);
    		}
    	}
    	return data;
    }

    /**
     * A null or empty list gives an empty list, never null. An empty map inside the list adds a
     * null element, so callers may see nulls.
     */
    public static List<Group> fromMapList(List<Map<String, Object>> list, Map<String, Boolean> checkedmap) {
    	List<Group> rest = new ArrayList<Group>();
    	if(list != null && !list.isEmpty()) {
    		for(Map<String, Object> map : list){
    			rest.add(Group.fromMap(map,checkedmap));
    		}
    	}
    	return rest;
    }

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
