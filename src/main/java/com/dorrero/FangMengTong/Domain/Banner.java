/*
 * Holds one banner's image and click URLs and builds a list of them from raw key-value maps, one
 * Banner per map, in input order.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Banner {
	
	private String imageUrl;
	private String clickUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getClickUrl() {
		return clickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
	/**
	 * Null input yields null rather than an empty list; a map missing either key leaves that URL
	 * null, and a non-String value under a key throws ClassCastException.
	 */
	public static List<Banner> fromListMap(List<Map<String, Object>> bannersListMap){
		
		List<Banner> rest = bannersListMap == null ? null : new ArrayList<Banner>();
		if(bannersListMap != null){
			for(Map<String,Object> m : bannersListMap){
				Banner data = new Banner();
				data.setImageUrl((String) m.get("imageUrl"));
				data.setClickUrl((String) m.get("clickUrl"));
				rest.add(data);
			}
		}
		return rest;
	}
}
