/*
 * Caches new-home listings in local SQLite tables, keeping each house's summary row, detail,
 * activities, layout types, parameters and photo album JSON. All SQL is held as constants, and
 * every method either runs one statement through the inherited execSql or maps rows to a domain
 * object through querySql with an anonymous DomainConverter. Summary rows are split by city code,
 * which the one-argument overloads take from the current Session. insertEstateDetail writes the
 * detail, activity and layout tables inside one doInTransaction call. queryEstateDetail later
 * reads those rows back with nested queries.
 */
package com.dorrero.FangMengTong.Cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.dorrero.FangMengTong.Domain.Estate;
import com.dorrero.FangMengTong.Domain.EstateDetail;
import com.dorrero.FangMengTong.Domain.HouseActivity;
import com.dorrero.FangMengTong.Domain.HouseParam;
import com.dorrero.FangMengTong.Domain.HousePhoto;
import com.dorrero.FangMengTong.Domain.HouseType;
import com.dorrero.FangMengTong.Domain.MaxMinTime;
import com.dorrero.FangMengTong.Enums.PubStatus;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.BizConstant;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Built eagerly as a single shared instance behind a private constructor, so every caller goes
 * through getInstance and uses the same store.
 */
public class EstateLocalStore extends BaseLocalStore {
	
	/**
	 * Looks up a house only by id, with no city or sales-date filter, so queryEstateById also
	 * returns houses that pageEstateSql would hide.
	 */
	public static final String getEstateSql = "select house_id,house_name,status_code,status_name,region_code,region_name,sales_end_time,price,thumb_url,last_update_time,has_readed,order_num,intermediaryNum,city_code,house_quality from t_house where house_id = ?";
	/**
	 * Counts unread houses (has_readed 0) for one city; the result has a single column.
	 */
	public static final String getUnReadCountSql = "select count(*) from t_house where has_readed=0 and city_code = ?";
	/**
	 * Its parameters are, in order, today's date, city code, row offset and row count.
	 * sales_end_time is compared as text, so the filter holds only when stored values share the
	 * zero-padded yyyy-MM-dd form built in queryEstate. Rows sort by order_num first, then by
	 * newest last_update_time.
	 */
	public static final String pageEstateSql = "select house_id,house_name,status_code,status_name,region_code,region_name,sales_end_time,price,thumb_url,last_update_time,has_readed,order_num,intermediaryNum,city_code,house_quality from t_house where sales_end_time >= ? and city_code = ? order by order_num desc, last_update_time desc limit ?,?";
	/**
	 * The extra has_readed=0 test means repeated calls change nothing once a house is already
	 * marked read.
	 */
	public static final String updateEstateReadedSql = "update t_house set has_readed = 1 where house_id = ? and has_readed=0";
	public static final String deleteEstateSql = "delete from t_house where house_id = ?";
	public static final String deleteAllEstateSql = "delete from t_house";
	/**
	 * The fifteen placeholders must stay in the same order as the array built in insertEstate;
	 * adding a column means editing both together.
	 */
	public static final String insertEstateSql = "insert into t_house (house_id,house_name,status_code,status_name,region_code,region_name,sales_end_time,price,thumb_url,last_update_time,has_readed,order_num,intermediaryNum,city_code,house_quality) " + 
											" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Being an aggregate without GROUP BY, this gives one row even when the city has no houses;
	 * min_time and max_time are then NULL.
	 */
	public static final String minmaxEstateSql = "select min(last_update_time) min_time , max(last_update_time) max_time from t_house where city_code = ? ";
	public static final String updateIntermediaryNum = "update t_house set intermediaryNum = ? where house_id = ?";
	/**
	 * Reads one house's detail row; activities and layout types are loaded separately by the
	 * converter in queryEstateDetail.
	 */
	public static final String getEstateDetailSql = "select house_id,house_name,price,status_code,status_name,service_representative_name, service_representative_phone_no,region_code,region_name,address,latitude,longitude,thumb_url,cooperation,discount,marketing_skill, fangmeng_support,is_pub from t_house_detail  where house_id = ?";
	
	/**
	 * Its placeholders are house id, offset and row count, and the newest activities come first.
	 */
	public static final String getHouseActivitySql = "select house_id, activity_id, activity_title,activity_time,activity_content,create_time,has_readed from t_house_activity where house_id = ? order by create_time desc limit ? , ?";
	public static final String getAllHouseActivitySql = "select house_id, activity_id, activity_title,activity_time,activity_content,create_time,has_readed from t_house_activity where house_id = ? order by create_time desc ";
	public static final String getHouseActivityDeteilSql = "select house_id, activity_id, activity_title,activity_time,activity_content,create_time,has_readed from t_house_activity where activity_id = ?";
	public static final String insertHouseActivitySql = "insert into t_house_activity (house_id, activity_id, activity_title,activity_time,activity_content,create_time,has_readed)  values(?,?,?,?,?,?,?)";
	public static final String updateHouseActivityContentSql = "update t_house_activity set activity_content = ? where activity_id = ?";
	public static final String deleteHouseActivitySql = "delete from t_house_activity where activity_id = ?";
	public static final String deleteAllHouseActivitySql = "delete from t_house_activity";
	
	
	/**
	 * This statement has no ORDER BY, so which layouts land on each page follows SQLite's own row
	 * order.
	 */
	public static final String pageHouseTypeSql = "select house_id,house_type_id,thumb_url,house_type_pic_url,house_type_name,house_type_code,house_type_area,house_type_title,house_type_desc from t_house_type where house_id = ? limit ? , ?";
	public static final String getAllHouseTypeSql = "select house_id,house_type_id,thumb_url,house_type_pic_url,house_type_name,house_type_code,house_type_area,house_type_title,house_type_desc from t_house_type where house_id = ? ";
	public static final String insertHouseTypeSql = "insert into t_house_type (house_id,house_type_id,thumb_url,house_type_pic_url,house_type_name,house_type_code,house_type_area,house_type_title,house_type_desc) values (?,?,?,?,?,?,?,?,?)";
	public static final String deleteHouseTypeSql = "delete from t_house_type where house_type_id = ?";
	public static final String deleteAllHouseTypeSql = "delete from t_house_type";
	
	public static final String getHouseParamSql = "select house_id,opening_time,developer,property_company,property_type,building_type,decoration,house_hold_count,parking_count,volume_ratio,green_rate,property_costs from t_house_arg where house_id = ?";
	public static final String insertHouseParamSql = "insert into t_house_arg (house_id,opening_time,developer,property_company,property_type,building_type,decoration,house_hold_count,parking_count,volume_ratio,green_rate,property_costs) " + 
			" values(?,?,?,?,?,?,?,?,?,?,?,?)";
	public static final String deleteHouseParamSql = "delete from t_house_arg where house_id = ?";
	public static final String deleteAllHouseParamSql = "delete from t_house_arg";
	
	/**
	 * Each house's whole album is stored as a single JSON text column instead of one row per
	 * photo.
	 */
	public static final String insetHouseAlbumSql = "insert into t_house_album (house_id,album_json,create_time) values (?, ?, ?)";
	public static final String getHouseAlbumSql = "select house_id,album_json,create_time from t_house_album where house_id = ? ";
	public static final String deleteHouseAlbumSql = "delete from t_house_album where house_id = ?";
	public static final String deleteAllHouseAlbumSql = "delete from t_house_album";
	public static final String deleteAllEstateDetailSql = "delete from t_house_detail";
	public static final String deleteEstateDetailSql = "delete from t_house_detail where house_id = ?";
	public static final String insertEstateDetailSql = "insert into t_house_detail (house_id,house_name,price,status_code,status_name,service_representative_name, service_representative_phone_no,region_code,region_name,address,latitude,longitude,thumb_url,cooperation,discount,marketing_skill, fangmeng_support,is_pub) "+ 
			" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Overwrites only the publish flag of an existing detail row; a house with no detail row is
	 * left unchanged.
	 */
	public static final String updatePubStatusSql = "update t_house_detail set is_pub = ? where house_id = ?";
	
	private EstateLocalStore(){}
	
	private static EstateLocalStore instance = new EstateLocalStore();
	public static EstateLocalStore getInstance(){
		return instance;
	}
	
	/**
	 * Removes the house's summary, detail, parameter and album rows by house id. Activity and
	 * layout rows are keyed by their own ids and stay in place.
	 */
	public void deleteEstate(Estate domain){
		execSql(deleteEstateSql,new Object[]{domain.getHouseId()});
		execSql(deleteEstateDetailSql,new Object[]{domain.getHouseId()});
		execSql(deleteHouseParamSql,new Object[]{domain.getHouseId()});
		execSql(deleteHouseAlbumSql,new Object[]{domain.getHouseId()});
	}
	/**
	 * Clears only t_house, for every city; detail, activity, layout, parameter and album tables
	 * keep their rows.
	 */
	public void deleteAllEstateList(){
		execSql(deleteAllEstateSql);
	}
	/**
	 * Tags the row with the current session city, so the later city-filtered reads can find it
	 * again.
	 */
	public void insertEstate(Estate domain){
		String cityCode = Session.getInstance().getCity().getCode();
		insertEstate(domain, cityCode);
	}
	/**
	 * Stores the given city code in place of any city held on the Estate. Values bind
	 * positionally, in the column order of insertEstateSql.
	 */
	public void insertEstate(Estate domain,String cityCode){
		execSql(insertEstateSql, new Object[]{domain.getHouseId(),domain.getHouseName(),domain.getStatusCode(),domain.getStatusName(),domain.getRegionCode(),domain.getRegionName(),domain.getSalesEndTime()
				,domain.getPrice(),domain.getThumbUrl(),domain.getLastUpdateTime(),domain.getHasReaded(),domain.getOrderNum(),domain.getIntermediaryNum(),cityCode,domain.getHouseQuality()});
	}
	/**
	 * Marks one house read; the unread count drops by one only if the row was still unread.
	 */
	public void updateEstateReaded(String estateId){
		execSql(updateEstateReadedSql, new Object[]{estateId});
	}
	/**
	 * Counts unread houses for the city held in the current session.
	 */
	public int countUnRead(){
		String cityCode = Session.getInstance().getCity().getCode();
		return countUnRead(cityCode);
	}
	/**
	 * Opens a readable database directly instead of using querySql, and closes the cursor in
	 * finally even if reading fails. The total stays 0 when the cursor yields no row.
	 */
	public int countUnRead(String cityCode){
		int total = 0;
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Cursor cursor = db.rawQuery(getUnReadCountSql, new String[]{cityCode});
		try {
			if(cursor.moveToNext()){
				CursorHelper helper = new CursorHelper(cursor);
				total = helper.getInt(1);
			}
		} finally {
			cursor.close();
		}
		return total;
	}
	/**
	 * Pages through houses in the current session city; pageIndex is zero-based.
	 */
	public List<Estate> queryEstate(int pageIndex){
		String cityCode = Session.getInstance().getCity().getCode();
		return queryEstate(pageIndex, cityCode);
	}
	/**
	 * Converts a zero-based page index into a LIMIT offset. With a page size of 10, for example,
	 * pageIndex 2 binds offset 20 and count 10, giving rows 21 to 30. Houses whose sales ended
	 * before today are left out.
	 */
	public List<Estate> queryEstate(int pageIndex,String cityCode){
		DomainConverter<Estate> converter = new DomainConverter<Estate>(){
			@Override
			public Estate convertAsDomain(CursorHelper helper) {
				Estate d = new Estate();
				d.setHouseId(helper.getString("house_id"));
				d.setHouseName(helper.getString("house_name"));
				d.setStatusCode(helper.getString("status_code"));
				d.setStatusName(helper.getString("status_name"));
				d.setRegionCode(helper.getString("region_code"));
				d.setRegionName(helper.getString("region_name"));
				d.setSalesEndTime(helper.getString("sales_end_time"));
				d.setPrice(helper.getString("price"));
				d.setThumbUrl(helper.getString("thumb_url"));
				d.setLastUpdateTime(helper.getString("last_update_time"));
				d.setHasReaded(helper.getInt("has_readed"));
				// order_num is read as a string so that a NULL or blank value can be skipped,
				// leaving the Estate's default order. Any other non-numeric text makes
				// Integer.parseInt throw NumberFormatException.
				String orderNum = helper.getString("order_num");
				if(orderNum != null && orderNum.trim().length() > 0)
					d.setOrderNum(Integer.parseInt(orderNum));
				d.setIntermediaryNum(helper.getString("intermediaryNum"));
				d.setCityCode(helper.getString("city_code"));
				d.setHouseQuality(helper.getString("house_quality"));
				return d;
			}
		};
		// Today's date is formatted the same way as the stored sales_end_time so the SQL text
		// comparison lines up. It uses the device clock and the local time zone.
		String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();
		return querySql(pageEstateSql, new String[]{today,cityCode,String.valueOf(pageIndex*LIST_PAGE_SIZE),String.valueOf(LIST_PAGE_SIZE)}, converter);
	}
	/**
	 * Reads the row through the same column mapping as queryEstate. It returns the first match, or
	 * null when querySql gives null or no rows.
	 */
	public Estate queryEstateById(String estateId){
		DomainConverter<Estate> converter = new DomainConverter<Estate>(){
			@Override
			public Estate convertAsDomain(CursorHelper helper) {
				Estate d = new Estate();
				d.setHouseId(helper.getString("house_id"));
				d.setHouseName(helper.getString("house_name"));
				d.setStatusCode(helper.getString("status_code"));
				d.setStatusName(helper.getString("status_name"));
				d.setRegionCode(helper.getString("region_code"));
				d.setRegionName(helper.getString("region_name"));
				d.setSalesEndTime(helper.getString("sales_end_time"));
				d.setPrice(helper.getString("price"));
				d.setThumbUrl(helper.getString("thumb_url"));
				d.setLastUpdateTime(helper.getString("last_update_time"));
				d.setHasReaded(helper.getInt("has_readed"));
				String orderNum = helper.getString("order_num");
				if(orderNum != null && orderNum.trim().length() > 0)
					d.setOrderNum(Integer.parseInt(orderNum));
				d.setIntermediaryNum(helper.getString("intermediaryNum"));
				d.setCityCode(helper.getString("city_code"));
				d.setHouseQuality(helper.getString("house_quality"));
				return d;
			}
		};
		List<Estate> list = querySql(getEstateSql, new String[]{estateId}, converter);
		if(list == null || list.size() <= 0){
			return null;
		}else{
			return list.get(0);
		}
	}
	
	/**
	 * Reports the oldest and newest last_update_time cached for the session city.
	 */
	public MaxMinTime queryMaxMinEstateTime(){
		String cityCode = Session.getInstance().getCity().getCode();
		return queryMaxMinEstateTime(cityCode);
	}
	/**
	 * Returns null only when querySql yields nothing. For a city with no rows it returns a
	 * MaxMinTime whose two times are null, because the aggregate still produces one row.
	 */
	public MaxMinTime queryMaxMinEstateTime(String cityCode){
		DomainConverter<MaxMinTime> converter = new DomainConverter<MaxMinTime>(){
			@Override
			public MaxMinTime convertAsDomain(CursorHelper helper) {
				MaxMinTime d = new MaxMinTime();
				d.setMinTime(helper.getString("min_time"));
				d.setMaxTime(helper.getString("max_time"));
				return d;
			}
		};
		List<MaxMinTime> list = querySql(minmaxEstateSql, new String[]{cityCode}, converter);
		if(list == null || list.size() <= 0){
			return null;
		}else{
			return list.get(0);
		}
	}
	
	/**
	 * Each map must hold String values under the keys "houseId" and "intermediaryNum"; any other
	 * value type makes the cast throw ClassCastException. A null or empty list does nothing, and
	 * each entry runs as its own update.
	 */
	public void updateIntermediaryNum(List<Map> maps){
		if(maps == null || maps.isEmpty())
			return;
		for(Map map : maps){
			String houseId = (String)map.get("houseId");
			String intermediaryNum = (String)map.get("intermediaryNum");
			updateIntermediaryNum(houseId, intermediaryNum);
		}
	}
	/**
	 * A null or blank count is stored as "0" so the column never holds an empty value from this
	 * path. A house id with no row updates nothing.
	 */
	public void updateIntermediaryNum(String houseId,String intermediaryNum){
		if(intermediaryNum == null || intermediaryNum.trim().length() == 0){
			intermediaryNum = "0";
		}
		execSql(updateIntermediaryNum, new Object[]{intermediaryNum,houseId});
	}
	
	/**
	 * Builds the full detail for one house. For each detail row found, the converter runs two more
	 * queries to attach the first activities and layout types. Returns null when no detail row
	 * exists.
	 */
	public EstateDetail queryEstateDetail(String houseId){
		DomainConverter<EstateDetail> converter = new DomainConverter<EstateDetail>(){
			@Override
			public EstateDetail convertAsDomain(CursorHelper helper) {
				EstateDetail d = new EstateDetail();
				d.setHouseId(helper.getString("house_id"));
				d.setHouseName(helper.getString("house_name"));
				d.setPrice(helper.getString("price"));
				d.setRegionCode(helper.getString("region_code"));
				d.setRegionName(helper.getString("region_name"));
				d.setAddress(helper.getString("address"));
				d.setCooperation(helper.getString("cooperation"));
				d.setDiscount(helper.getString("discount"));
				d.setFangmengSupport(helper.getString("fangmeng_support"));
				d.setLatitude(helper.getString("latitude"));
				d.setLongitude(helper.getString("longitude"));
				d.setMarketingSkill(helper.getString("marketing_skill"));
				d.setServiceRepresentativeName(helper.getString("service_representative_name"));
				d.setServiceRepresentativePhoneNo(helper.getString("service_representative_phone_no"));
				d.setStatusCode(helper.getString("status_code"));
				d.setStatusName(helper.getString("status_name"));
				d.setThumbUrl(helper.getString("thumb_url"));
				d.setIsPub(helper.getString("is_pub"));
				
				// The BizConstant start and end values are bound as the LIMIT offset and row count
				// of getHouseActivitySql, not as two row positions.
				List<HouseActivity> list = queryEstateActivityList(d.getHouseId(), BizConstant.queryHouseActivityStartIndex, BizConstant.queryHouseActivityEndIndex);
				d.setActivityList(list);
				// The house-type constants likewise fill the offset and count of pageHouseTypeSql.
				List<HouseType> typeList = queryHouseTypeList(d.getHouseId(), BizConstant.queryHouseTypeStartIndex, BizConstant.queryHouseTypeEndIndex);
				d.setHouseTypeList(typeList);
				return d;
			}
		};
		List<EstateDetail> list = querySql(getEstateDetailSql, new String[]{houseId}, converter);
		if(list == null || list.size() <= 0){
			return null;
		}else{
			return list.get(0);
		}
	}
	/**
	 * Takes a raw row offset and count instead of a page index; the deprecated overload below does
	 * the conversion.
	 */
	List<HouseActivity> queryEstateActivityList(String houseId,int pageStart,int pageSize){
		DomainConverter<HouseActivity> converter = new DomainConverter<HouseActivity>(){
			@Override
			public HouseActivity convertAsDomain(CursorHelper helper) {
				HouseActivity d = new HouseActivity();
				d.setHouseId(helper.getString("house_id"));
				d.setActivityId(helper.getString("activity_id"));
				d.setActivityTitle(helper.getString("activity_title"));
				d.setActivityTime(helper.getString("activity_time"));
				d.setActivityContent(helper.getString("activity_content"));
				d.setCreateTime(helper.getString("create_time"));
				d.setHasReaded(helper.getInt("has_readed"));
				return d;
			}
		};
		return querySql(getHouseActivitySql, new String[]{houseId,String.valueOf(pageStart),String.valueOf(pageSize)},converter);
	}
	/**
	 * Runs every write in one doInTransaction call, so the detail row, activities and layout types
	 * are saved as a single unit. The detail row is inserted without first deleting an older one
	 * for the same house.
	 */
	public void insertEstateDetail(final EstateDetail detail){
		doInTransaction(new SafeActionInTransaction(){
			@Override
			public void action() {
				execSql(insertEstateDetailSql, new Object[]{
							detail.getHouseId(),detail.getHouseName(),detail.getPrice(),detail.getStatusCode(),detail.getStatusName(),
							detail.getServiceRepresentativeName(),detail.getServiceRepresentativePhoneNo(),detail.getRegionCode(),detail.getRegionName(),detail.getAddress(),
							detail.getLatitude(),detail.getLongitude(),detail.getThumbUrl(),detail.getCooperation(),detail.getDiscount(),
							detail.getMarketingSkill(),detail.getFangmengSupport(),detail.getIsPub()
						});
				// Each activity is deleted by its id before it is inserted again. Saving the same
				// detail twice therefore replaces activity rows instead of duplicating them. A
				// null list is skipped.
				if(detail.getActivityList() != null)
				for(HouseActivity activity : detail.getActivityList()){
					delHouseActivity(activity.getActivityId());
					insertActivity(activity);
				}
				// Layout types follow the same delete-then-insert pattern, keyed by house_type_id.
				if(detail.getHouseTypeList() != null)
				for(HouseType houseType:detail.getHouseTypeList()){
					delHouseType(houseType.getHouseTypeId());
					insertHouseType(houseType);
				}
			}
		});
	}
	/**
	 * Stores the PubStatus code, not the enum itself, in is_pub. A null pub throws before any SQL
	 * runs.
	 */
	public void updateHouseSubStatus(String houseId,PubStatus pub){
		execSql(updatePubStatusSql, new Object[]{pub.getCode(),houseId});
	}
	
	@Deprecated
	public List<HouseActivity> queryEstateActivityList(String houseId,int pageIndex){
		return queryEstateActivityList(houseId,pageIndex * LIST_PAGE_SIZE,LIST_PAGE_SIZE);
	}
	/**
	 * Returns every cached activity of the house, newest first, with no paging.
	 */
	public List<HouseActivity> queryAllEstateActivityList(String houseId){
		DomainConverter<HouseActivity> converter = new DomainConverter<HouseActivity>(){
			@Override
			public HouseActivity convertAsDomain(CursorHelper helper) {
				HouseActivity d = new HouseActivity();
				d.setHouseId(helper.getString("house_id"));
				d.setActivityId(helper.getString("activity_id"));
				d.setActivityTitle(helper.getString("activity_title"));
				d.setActivityTime(helper.getString("activity_time"));
				d.setActivityContent(helper.getString("activity_content"));
				d.setCreateTime(helper.getString("create_time"));
				d.setHasReaded(helper.getInt("has_readed"));
				return d;
			}
		};
		return querySql(getAllHouseActivitySql, new String[]{houseId},converter);
	}
	/**
	 * Looks up one activity by its own id. It returns the first row, or null when none is found.
	 */
	public HouseActivity queryEstateActivity(String activityId){
		DomainConverter<HouseActivity> converter = new DomainConverter<HouseActivity>(){
			@Override
			public HouseActivity convertAsDomain(CursorHelper helper) {
				HouseActivity d = new HouseActivity();
				d.setHouseId(helper.getString("house_id"));
				d.setActivityId(helper.getString("activity_id"));
				d.setActivityTitle(helper.getString("activity_title"));
				d.setActivityTime(helper.getString("activity_time"));
				d.setActivityContent(helper.getString("activity_content"));
				d.setCreateTime(helper.getString("create_time"));
				d.setHasReaded(helper.getInt("has_readed"));
				return d;
			}
		};
		List<HouseActivity> list = querySql(getHouseActivityDeteilSql, new String[]{activityId},converter);
		if(list == null || list.size() <= 0)
			return null;
		return list.get(0);
	}
	/**
	 * Inserts without checking for an existing row; insertEstateDetail deletes by activity id
	 * first to avoid duplicates.
	 */
	public void insertActivity(HouseActivity activity){
		execSql(insertHouseActivitySql, new Object[]{
				activity.getHouseId(),activity.getActivityId(),activity.getActivityTitle(),activity.getActivityTime(),
				activity.getActivityContent(),activity.getCreateTime(),activity.getHasReaded()
		});
	}
	/**
	 * Changes only the content of one activity, so title, times and read flag are left alone.
	 */
	public void updateActivityContent(HouseActivity activity){
		execSql(updateHouseActivityContentSql, new Object[]{activity.getActivityContent(),activity.getActivityId()});
	}
	public void delHouseActivity(String activityId){
		execSql(deleteHouseActivitySql, new Object[]{activityId});
	}
	/**
	 * Binds the nine layout fields in the column order of insertHouseTypeSql.
	 */
	public void insertHouseType(HouseType pojo){
		execSql(insertHouseTypeSql, new Object[]{pojo.getHouseId(),pojo.getHouseTypeId(),pojo.getThumbUrl(),pojo.getHouseTypePicUrl()
				,pojo.getHouseTypeName(),pojo.getHouseTypeCode(),pojo.getHouseTypeArea(),pojo.getHouseTypeTitle(),pojo.getHouseTypeDesc()});
	}
	/**
	 * pageStart is a row offset, not a page number.
	 */
	List<HouseType> queryHouseTypeList(String houseId,int pageStart,int pageSize){
		DomainConverter<HouseType> converter = new DomainConverter<HouseType>(){
			@Override
			public HouseType convertAsDomain(CursorHelper helper) {
				HouseType d = new HouseType();
				d.setHouseId(helper.getString("house_id"));
				d.setHouseTypeId(helper.getString("house_type_id"));
				d.setThumbUrl(helper.getString("thumb_url"));
				d.setHouseTypePicUrl(helper.getString("house_type_pic_url"));
				d.setHouseTypeName(helper.getString("house_type_name"));
				d.setHouseTypeCode(helper.getString("house_type_code"));
				d.setHouseTypeArea(helper.getString("house_type_area"));
				d.setHouseTypeTitle(helper.getString("house_type_title"));
				d.setHouseTypeDesc(helper.getString("house_type_desc"));
				return d;
			}
		};
		return querySql(pageHouseTypeSql, new String[]{houseId,String.valueOf(pageStart),String.valueOf(pageSize)},converter);
	}
	/**
	 * Returns every cached layout of the house, without paging.
	 */
	public List<HouseType> queryAllHouseType(String houseId){
		DomainConverter<HouseType> converter = new DomainConverter<HouseType>(){
			@Override
			public HouseType convertAsDomain(CursorHelper helper) {
				HouseType d = new HouseType();
				d.setHouseId(helper.getString("house_id"));
				d.setHouseTypeId(helper.getString("house_type_id"));
				d.setThumbUrl(helper.getString("thumb_url"));
				d.setHouseTypePicUrl(helper.getString("house_type_pic_url"));
				d.setHouseTypeName(helper.getString("house_type_name"));
				d.setHouseTypeCode(helper.getString("house_type_code"));
				d.setHouseTypeArea(helper.getString("house_type_area"));
				d.setHouseTypeTitle(helper.getString("house_type_title"));
				d.setHouseTypeDesc(helper.getString("house_type_desc"));
				return d;
			}
		};
		return querySql(getAllHouseTypeSql, new String[]{houseId},converter);
	}
	public void delHouseType(String houseTypeId){
		execSql(deleteHouseTypeSql, new Object[]{houseTypeId});
	}
	
	/**
	 * Returns the house's parameter row, or null when none is cached. The converter sets fields by
	 * column name, so the select order does not matter here.
	 */
	public HouseParam queryHouseParam(String houseId){
		DomainConverter<HouseParam> converter = new DomainConverter<HouseParam>(){
			@Override
			public HouseParam convertAsDomain(CursorHelper helper) {
				HouseParam d = new HouseParam();
				d.setHouseId(helper.getString("house_id"));
				d.setBuildingType(helper.getString("building_type"));
				d.setDecoration(helper.getString("decoration"));
				d.setDeveloper(helper.getString("developer"));
				d.setGreenRate(helper.getString("green_rate"));
				d.setHouseHoldCount(helper.getString("house_hold_count"));
				d.setOpeningTime(helper.getString("opening_time"));
				d.setParkingCount(helper.getString("parking_count"));
				d.setPropertyCompany(helper.getString("property_company"));
				d.setPropertyCosts(helper.getString("property_costs"));
				d.setPropertyType(helper.getString("property_type"));
				d.setVolumeRatio(helper.getString("volume_ratio"));
				return d;
			}
		};
		List<HouseParam> list = querySql(getHouseParamSql, new String[]{houseId}, converter);
		if(list == null || list.size() <= 0)
			return null;
		return list.get(0);
	}
	/**
	 * Inserts without removing an earlier parameter row; deleteEstate is the only method here that
	 * clears t_house_arg for one house.
	 */
	public void insertHouseParam(HouseParam pojo){
		execSql(insertHouseParamSql, new Object[]{pojo.getHouseId(),pojo.getOpeningTime(),pojo.getDeveloper(),pojo.getPropertyCompany()
				,pojo.getPropertyType(),pojo.getBuildingType(),pojo.getDecoration(),pojo.getHouseHoldCount(),pojo.getParkingCount(),pojo.getVolumeRatio()
				,pojo.getGreenRate(),pojo.getPropertyCosts()});
	}
	
	/**
	 * Adds an album row; the old one is not removed first, and delHousePhoto must do that.
	 */
	public void insertHousePhoto(HousePhoto pojo){
		execSql(insetHouseAlbumSql, new Object[]{pojo.getHouseId(),pojo.getAlbumJson(),pojo.getCreateTime()});
	}
	public void delHousePhoto(String houseId){
		execSql(deleteHouseAlbumSql, new Object[]{houseId});
	}
	/**
	 * Returns the first album row for the house, or null. The album JSON is returned as stored,
	 * without parsing.
	 */
	public HousePhoto queryHousePhoto(String houseId){
		DomainConverter<HousePhoto> converter = new DomainConverter<HousePhoto>(){
			@Override
			public HousePhoto convertAsDomain(CursorHelper helper) {
				HousePhoto d = new HousePhoto();
				d.setHouseId(helper.getString("house_id"));
				d.setAlbumJson(helper.getString("album_json"));
				d.setCreateTime(helper.getString("create_time"));
				return d;
			}
		};
		List<HousePhoto> list = querySql(getHouseAlbumSql, new String[]{houseId}, converter);
		if(list == null || list.size() <= 0)
			return null;
		return list.get(0);
	}
}
