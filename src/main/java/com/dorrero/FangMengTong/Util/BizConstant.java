/*
 * Shared constants: query start and end indexes, default date bounds in long and short formats,
 * refresh flag values and a few keys. As interface fields they are implicitly public, static and
 * final, so any class can read them directly.
 */
package com.dorrero.FangMengTong.Util;

public interface BizConstant {
	int queryHouseActivityStartIndex = 0;
	int queryHouseActivityEndIndex = 2;
	int queryHouseTypeStartIndex = 0;
	int queryHouseTypeEndIndex = 3;
	String NOTE = "note";

	int MAP_VIEW_DEFAULT_ZOOM = 18;

	String pub_recent = "__P__";
	String order_num = "-99999999";
	String query_begin_default_long_date = "1970-01-01 00:00:00";
	String query_end_default_long_date = "2099-01-01 00:00:00";
	String query_begin_default_short_date = "1970-01-01";
	String query_end_default_short_date = "2099-01-01";
	int begin_day = -3;

	String refreshFlagY = "Y";
	String refreshFlagN = "N";
	
	String pushPlatform = "baidupush ";
	
	String BAIDU_API_KEY = "baiduApiKey";
}
