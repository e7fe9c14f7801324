/*
 * Plain code-and-name pair for a city; cityFromDict casts both reply values to String, so a
 * missing key leaves its field null.
 */
package com.dorrero.FangMengTong.Session;

import java.util.Map;

/**
 * 城市. Saved in the session as JSON, so it keeps a getter and setter for each field.
 */
public class City {
	private String code;
	private String name;

	/**
	 * Reads a row of the cities list, which names a city as the app's requests do: "cityCode", "cityName".
	 */
	public static City cityFromDict(Map<String, ?> dict) {
		City city = new City();
		city.setCode((String) dict.get("cityCode"));
		city.setName((String) dict.get("cityName"));
		return city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
