/*
 * Wraps every call to the app's REST backend behind one shared object, so the rest of the app only
 * supplies business values and a Callback. Each public method packs its arguments into a key-value
 * map, turns it into an ApiRequest with ApiRequestBuilder, and passes it to sendRequestInBackend
 * with an endpoint name and HTTP verb. That method starts a new thread, which runs sendRequest.
 * sendRequest encodes the request, adds the session token, performs the call and maps the outcome
 * onto the Callback. The base URL set through setApiBaseUrl and the single HttpClient are state
 * shared by all of these threads.
 */
package com.dorrero.FangMengTong.Api;

import com.dorrero.FangMengTong.Domain.CustomerDetail;
import com.dorrero.FangMengTong.Domain.UploadData;
import com.dorrero.FangMengTong.Enums.CompareChar;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Session.User;
import com.dorrero.FangMengTong.Util.BizConstant;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Reached only through getInstance; its two instance fields are read by every request thread it
 * starts.
 */
public class ApiInvoker {

	/**
	 * Every method here is called on the worker thread created by sendRequestInBackend, never on
	 * the thread that started the request. Code that touches UI or other thread-bound state must
	 * hand the result back itself. In each path of sendRequest, onComplete runs before onSucceed
	 * or onFail.
	 */
	public interface Callback {
		public void onSucceed(int httpStatusCode, ApiResponse apiRsp); // 成功返回，httpStatusCode成功状态码，
																		// apiRsp是服务器返回的响应
		public void onFail(int httpStatusCode, Exception ex); // 失败返回，httpStatusCode失败状态码，ex错误信息

		public void onComplete(int httpStatusCode); // 请求完成(成功或者失败都要执行)，httpStatusCode是状态码
	}

	/**
	 * Built once in the constructor and reused by all concurrent requests, because each call gets
	 * its own thread but not its own client.
	 */
	private HttpClient httpClient;
	/**
	 * Sent as the string "10" in the paged calls below; loadCityList puts its own page size of 100
	 * instead.
	 */
	public static final Integer PAGE_SIZE = 10;
	/**
	 * Must be set through setApiBaseUrl before the first request, since sendRequest forms the URL
	 * by plain concatenation with the endpoint name.
	 */
	private String apiBaseUrl;

	/**
	 * Private, so the eager static instance below is the only object; the client is configured
	 * with the builder's HTTPS port constant.
	 */
	private ApiInvoker() {
		OptimizedHttpClientBuilder builder = OptimizedHttpClientBuilder.newInstance().httpsPort(OptimizedHttpClientBuilder.HTTPS_PORT);
		this.httpClient = builder.buildHttpClient();
	}

	/**
	 * Created when the class is initialised, so the HTTP client exists before any caller reaches
	 * getInstance.
	 */
	private static final ApiInvoker instance = new ApiInvoker();

	public static ApiInvoker getInstance() {
		return instance;
	}

	/**
	 * 频道菜单
	 */
	public void loadChannel(String cityCode, Callback callback) {

		// Only the city code is sent; the menu list comes back through callback.onSucceed as an
		// ApiResponse.
		Map<String, Object> bizData = MapBuilder.create().put("cityCode", cityCode).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("channelmenus", "get", apiRequest, callback);
	}

	/**
	 * 动态推荐
	 * 
	 * @param cityCode
	 * @param channelId
	 * @param fromTime
	 * @param toTime
	 * @param callback
	 */
	public void loadRecent(String cityCode, String channelId, String fromTime, String toTime, Callback callback) {
		// Asks for page 1 of PAGE_SIZE items with a total count, limited to the publish window
		// fromTime to toTime; later pages cannot be requested through this method.
		Map<String, Object> bizData = MapBuilder.create().put("cityCode", cityCode).put("menuCode", channelId)
				.put("publishBeginTime", fromTime).put("publishEndTime", toTime).put("countTotal", "true")
				.put("currentPage", "1").put("pageSize", String.valueOf(PAGE_SIZE)).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("dynamics", "get", apiRequest, callback);
	}

	/**
	 * 动态全量拉取
	 * 
	 * @param fromTime
	 * @param toTime
	 * @param callback
	 */
	public void loadAllRecent(String cityCode, String channelId, String fromTime, String toTime, Callback callback) {
		// Same endpoint and filters as loadRecent, but with no paging keys and countTotal "false",
		// so the request is not limited to one page.
		Map<String, Object> bizData = MapBuilder.create().put("cityCode", cityCode).put("menuCode", channelId)
				.put("publishBeginTime", fromTime).put("publishEndTime", toTime).put("countTotal", "false").get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("dynamics", "get", apiRequest, callback);
	}

	public void loadDeleteActivityids(String cityCode, String startTime, String endTime, Callback callback) {
		// This endpoint takes its window as startTime/endTime, not the
		// publishBeginTime/publishEndTime keys used by the dynamics calls.
		Map<String, Object> bizData = MapBuilder.create().put("cityCode", cityCode).put("startTime", startTime)
				.put("endTime", endTime).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("deleteactivityids", "get", apiRequest, callback);
	}

	/*----------------客户----------------*/

	public void loadCustomers(String status, String keyword, int currentPage, Callback callback) {
		// currentPage goes in as an int here, while pageSize and countTotal go in as strings; all
		// of them end up inside the same JSON request.
		Map<String, Object> bizData = MapBuilder.create().put("status", status).put("keyword", keyword)
				.put("currentPage", currentPage).put("pageSize", String.valueOf(PAGE_SIZE)).put("countTotal", "true")
				.get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("customers", "get", apiRequest, callback);
	}

	public void loadCustomerDetail(String customerId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("customerId", customerId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("customer/detail", "get", apiRequest, callback);
	}

	public void saveCustomerHouses(String customerId, String houseId, Callback callback) {
		// The single houseId argument is sent under the plural key houseIds exactly as given, so a
		// caller wanting several houses must pre-format them into that one string.
		Map<String, Object> bizData = MapBuilder.create().put("customerId", customerId).put("houseIds", houseId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("customer/houses", "put", apiRequest, callback);
	}

	public void saveCustomerAppeal(String customerId, String houseId, String content, Callback callback) {
		// Sent as a POST, so the encoded request travels in the body rather than the URL.
		Map<String, Object> bizData = MapBuilder.create().put("customerId", customerId).put("houseId", houseId)
				.put("content", content).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("appeal", "post", apiRequest, callback);
	}

	public void saveCustomerAdd(CustomerDetail customer, Callback callback) {
		// Unlike saveCustomerModify, this call also carries the customer's groupIds; a null getter
		// value is put into the map as given.
		Map<String, Object> bizData = MapBuilder.create().put("name", customer.getName())
				.put("phoneNo", customer.getPhoneNo()).put("gender", customer.getGender())
				.put("houseIds", customer.getHousesId()).put("groupIds", customer.getGroupIds()).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("customers", "post", apiRequest, callback);
	}

	public void customerExists(String phoneNo, Callback callback) {
		// Builds the same request as isExistCustomer further down; both hit customer/exists with
		// only phoneNo.
		Map<String, Object> bizData = MapBuilder.create().put("phoneNo", phoneNo).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		sendRequestInBackend("customer/exists", "get", apiRequest, callback);
	}

	public void saveCustomerModify(CustomerDetail customer, Callback callback) {
		// Identifies the customer by getId() under customerId; groupIds is not sent on modify.
		Map<String, Object> bizData = MapBuilder.create().put("customerId", customer.getId())
				.put("name", customer.getName()).put("phoneNo", customer.getPhoneNo())
				.put("gender", customer.getGender()).put("houseIds", customer.getHousesId()).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("customer", "put", apiRequest, callback);
	}

	public void delCustomer(String customerId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("customerId", customerId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		// For DELETE the encoded request is appended to the URL as the query string, the same way
		// as for GET.
		sendRequestInBackend("customer/del", "delete", apiRequest, callback);
	}

	/*----------------楼盘----------------*/

	/**
	 * 楼盘列表
	 * 
	 * @param cityCode
	 * @param callback
	 */
	public void loadEstate(String cityCode, String orderNum, String lastUpdateTime, CompareChar compare, String refreshFlag,
			Callback callback) {
		// compare is dereferenced for its code, so it must not be null. The request always asks
		// for page 1 of PAGE_SIZE with a total count, and refreshFlag is passed through untouched.
		Map<String, Object> bizData = MapBuilder.create().put("cityCode", cityCode).put("orderNum", orderNum)
				.put("lastUpdateTime", lastUpdateTime).put("compare", compare.getCode()).put("countTotal", "true")
				.put("currentPage", "1").put("pageSize", String.valueOf(PAGE_SIZE)).put("refreshFlag", refreshFlag)
				.get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("houses", "get", apiRequest, callback);
	}
	/**
	 * @param cityCode
	 * @param callback
	 */
	public void loadIntermediaryNums(String cityCode, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("cityCode", cityCode).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("intermediarynums", "get", apiRequest, callback);
	}

	/**
	 * 楼盘详情
	 * 
	 * @param houseId
	 * @param callback
	 */
	public void loadEstateDetail(String houseId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("house/detail", "get", apiRequest, callback);
	}

	public void loadActivityList(String houseId, String fromTime, String toTime, Callback callback) {
		// countTotal is "false" here, but page 1 and pageSize are still sent, so only the first
		// page of activities in the window is requested.
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).put("countTotal", "false")
				.put("publishBeginTime", fromTime).put("publishEndTime", toTime)
				.put("currentPage", "1").put("pageSize", String.valueOf(PAGE_SIZE)).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("activities", "get", apiRequest, callback);
	}

	public void loadHouseTypeList(String houseId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("housetypes", "get", apiRequest, callback);
	}

	public void loadHouseParamDetail(String houseId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("house/param", "get", apiRequest, callback);
	}

	/**
	 * 图库
	 * 
	 * @param houseId
	 * @param callback
	 */
	public void loadHousePhoto(String houseId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("house/photoalbum", "get", apiRequest, callback);
	}

	/**
	 * 城市列表
	 * 
	 * @param callback
	 */
	public void loadCityList(Callback callback) {
		// pageSize is an Integer 100 rather than a string, giving one page of up to 100 cities.
		Map<String, Object> bizData = MapBuilder.create().put("currentPage", "1").put("pageSize", 100)
				.put("countTotal", "true").get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("cities", "get", apiRequest, callback);
	}

	/*----------------动态与活动详情----------------*/
	public void loadRecentDetail(String recentId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("dynamicId", recentId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("dynamic/detail", "get", apiRequest, callback);
	}

	public void loadActivityDetail(String activityId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("activityId", activityId).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("activity/detail", "get", apiRequest, callback);
	}

	/**
	 * 获取最新的版本信息
	 * 
	 * @param callback
	 */
	public void loadLatestVersion(Callback callback) {

		// Even with an empty map the ApiRequest is still encoded, so the GET URL still gets a
		// query string.
		ApiRequest apiRequest = ApiRequestBuilder.build(MapBuilder.create().get());

		sendRequestInBackend("latestversion", "get", apiRequest, callback);
	}

	/**
	 * 用户详情
	 * 
	 * @param callback
	 */
	public void loadMyProfile(Callback callback) {

		ApiRequest apiRequest = ApiRequestBuilder.build(MapBuilder.create().get());

		sendRequestInBackend("userprofile", "get", apiRequest, callback);
	}

	/*----------------登录注册密码----------------*/
	/**
	 * 登陆
	 * 
	 * @param loginName
	 * @param password
	 * @param callback
	 */
	public void login(String loginName, String password, Callback callback) {
		// The credentials travel in the POST body. This method does not touch Session, so storing
		// any token from the response, for later X-Token headers, is left to the callback.
		Map<String, Object> bizData = MapBuilder.create().put("loginName", loginName).put("password", password).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("token", "post", apiRequest, callback);
	}

	/**
	 * 校验店铺代码是否正确
	 * 
	 * @param storeCode
	 * @param callback
	 */
	public void validateStoreCode(String storeCode, Callback callback) {
		// A plain GET check; the answer arrives only through the callback, the method itself
		// returns nothing.
		Map<String, Object> bizData = MapBuilder.create().put("storeCode", storeCode).get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("storecode", "get", apiRequest, callback);
	}

	/**
	 * 用户注册
	 * 
	 * @param loginName
	 *            手机号
	 * @param name
	 *            真实姓名
	 * @param password
	 *            密码
	 * @param storeCode
	 *            店铺代码
	 * @param callback
	 */
	public void register(String loginName, String name, String password, String storeCode, Callback callback) {
		// All four values go in the POST body; no field is checked here, so empty or null values
		// reach the server as given.
		Map<String, Object> bizData = MapBuilder.create().put("storeCode", storeCode).put("name", name)
				.put("loginName", loginName).put("password", password).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("users", "post", apiRequest, callback);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 * @param callback
	 */
	public void modifyUserProfile(User user, Callback callback) {

		// Sends the whole editable profile each time; a null field from User is sent as null and
		// not skipped.
		Map<String, Object> bizData = MapBuilder.create().put("name", user.getName()).put("gender", user.getGender())
				.put("email", user.getEmail()).put("memo", user.getMemo()).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		sendRequestInBackend("userprofile", "put", apiRequest, callback);
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @param callback
	 */
	public void modifyPassword(String oldPassword, String newPassword, Callback callback) {
		// Both passwords go inside the encoded PUT body, not in the URL.
		Map<String, Object> bizData = MapBuilder.create().put("oldPassword", oldPassword)
				.put("newPassword", newPassword).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("password", "put", apiRequest, callback);
	}

	/**
	 * 修改手机号
	 * 
	 * @param oldMobile
	 * @param newMobile
	 * @param callback
	 */
	public void modifyMobile(String oldMobile, String newMobile, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("oldMobile", oldMobile).put("newMobile", newMobile)
				.get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("mobile", "put", apiRequest, callback);
	}

	/**
	 * 提交反馈
	 * 
	 * @param callback
	 */
	public void sumbitFeedback(String content, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("content", content).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("feedback", "post", apiRequest, callback);
	}

	/**
	 * 获取佣金信息
	 * 
	 * @param callback
	 */
	public void getCommissionDetail(Callback callback) {
		ApiRequest apiRequest = ApiRequestBuilder.build(MapBuilder.create().get());

		sendRequestInBackend("commission/detail", "get", apiRequest, callback);
	}

	/**
	 * 订阅
	 * 
	 * @param houseId
	 * @param callback
	 */
	public void sub(String houseId, Callback callback) {
		// receiverOs is fixed to "ALL"; unsub below needs only the houseId and uses PUT instead of
		// POST.
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).put("receiverOs", "ALL").get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		sendRequestInBackend("sub", "post", apiRequest, callback);
	}

	/**
	 * 取消订阅
	 * 
	 * @param houseId
	 * @param callback
	 */
	public void unsub(String houseId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("unsub", "put", apiRequest, callback);
	}

	/**
	 * push token
	 * 
	 * @param channelId
	 * @param userId
	 * @param callback
	 */
	public void pushtoken(String channelId, String userId, Callback callback) {
		// The two push identifiers are first serialised to their own JSON string. That string
		// becomes the tokenPackage value, so it sits inside the request JSON as an escaped string
		// and not as a nested object.
		Map<String, String> tokenPackage = new HashMap<String, String>();
		tokenPackage.put("channelId", channelId);
		tokenPackage.put("userId", userId);
		Map<String, Object> bizData = MapBuilder.create().put("platform", BizConstant.pushPlatform)
				.put("tokenPackage", JsonUtil.writeValueAsString(tokenPackage)).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("pushtoken", "post", apiRequest, callback);
	}

	/**
	 * 获取公司信息
	 * @param cityCode 
	 * @param firstLetter
	 * @param callback
	 */
	public void loadCompanys(String cityCode,String firstLetter,String keyword,Callback callback) {
		// countTotal "false" and no paging keys, so the filtered list is requested without paging;
		// firstLetter and keyword may be used together.
		Map<String, Object> bizData = MapBuilder.create().put("cityCode", cityCode).put("firstLetter", firstLetter)
				.put("keyword", keyword).put("countTotal", "false").get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("companys", "get", apiRequest, callback);

	}

	/**
	 * 获取门店信息
	 * @param companyId
	 * @param keyword
	 * @param callback
	 */
	public void loadStores(String companyId,String keyword, Callback callback) {
		// Same pattern as loadCompanys, scoped by companyId instead of city.
		Map<String, Object> bizData = MapBuilder.create().put("companyId", companyId).put("keyword", keyword).put("countTotal", "false").get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("stores", "get", apiRequest, callback);
	}

	/**
	 * 修改用户门店信息
	 * @param storeId
	 * @param callback
	 */
	public void updateUserStore(String storeId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("storeId", storeId).get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("userstore", "put", apiRequest, callback);

	}
	
	/**
	 * 获取分组列表
	 * @param callback
	 */
	public void loadGroups(String firstLetter,String keyword,Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("firstLetter", firstLetter).put("keyword", keyword).put("countTotal", "false").get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("groups", "get", apiRequest, callback);
	}
	
	/**
	 * 添加分组
	 * @param houseName
	 * @param remark
	 * @param callback
	 */
	public void postGroup(String houseName,String remark,Callback callback) {
		// postGroup, putGroup and deleteGroup share the definehouse endpoint and differ only in
		// HTTP verb and keys. Creation sends no id, so the server assigns one.
		Map<String, Object> bizData = MapBuilder.create().put("houseName", houseName).put("remark",remark).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("definehouse", "post", apiRequest, callback);
	}
	
	/**
	 * 编辑分组
	 * @param houseName
	 * @param callback
	 */
	public void putGroup(String houseId,String houseName, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).put("houseName", houseName).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("definehouse", "put", apiRequest, callback);
	}
	
	/**
	 * 删除分组
	 * @param houseId
	 * @param callback
	 */
	public void deleteGroup(String houseId, Callback callback) {
		// The DELETE carries the id in the encoded query string, not in a body.
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("definehouse", "delete", apiRequest, callback);
	}

	/**
	 * 获取所有的已关注的楼盘信息
	 * @param cityId
	 * @param type
	 * @param callback
	 */
	public void getIntentionHouses(String cityId,String type, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("cityId", cityId).put("type", type).get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("intentionhouses", "get", apiRequest, callback);
	}
	

	/**
	 * 有关注楼盘的经纪人列表
	 * @param callback
	 */
	public void getBrokerHouses(Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().get();
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("broker/houses", "get", apiRequest, callback);
	}
	
	/**
	 * 客户列表
	 * @param houseId
	 * @param keyword
	 * @param currentPage
	 * @param callback
	 */
	public void getCustomerList(String houseId, String keyword, int currentPage, Callback callback) {
		// Paged like loadCustomers, with the int currentPage chosen by the caller, but filtered by
		// houseId on a different endpoint.
		Map<String, Object> bizData = MapBuilder.create().put("houseId", houseId).put("keyword", keyword)
				.put("currentPage", currentPage).put("pageSize", String.valueOf(PAGE_SIZE)).put("countTotal", "true")
				.get();

		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);

		sendRequestInBackend("customer/list", "get", apiRequest, callback);
	}
	
	/**
	 * 是否已存在手机号
	 * @param phoneNo
	 * @param callback
	 */
	public void isExistCustomer(String phoneNo,Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("phoneNo", phoneNo).get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("customer/exists", "get", apiRequest, callback);

	}

	/**
	 * 客户分组修改读取状态
	 * @param customerId
	 * @param callback
	 */
	public void putCustomerReaded(String customerId, Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().put("customerId", customerId).get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("customer/read", "put", apiRequest, callback);
	}
	
	/**
	 * banner
	 * @param callback
	 */
	public void getBanner(Callback callback) {
		Map<String, Object> bizData = MapBuilder.create().get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("banner/ads", "get", apiRequest, callback);
	}

	/**
	 * 上传图片
	 * @param uploadData
	 * @param callback
	 */
	public void postImage(UploadData uploadData, Callback callback) {
		// The upload type is sent as its code; the image data value is put into the map as it is
		// returned, and the whole request is Base64-encoded again in encodeApiRequest.
		Map<String, Object> bizData = MapBuilder.create().put("type", uploadData.getType().getCode()).put("imageData", uploadData.getImageData()).get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("agent/validation/image", "post", apiRequest, callback);
		
	}

	/**
	 * 中介认证提交
	 * @param callback
	 */
	public void postVerify(Callback callback) {
		Map<String,Object> bizData = MapBuilder.create().get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("agent/validation", "post", apiRequest, callback);
		
	}

	/**
	 * 点击一键拨号
	 * @param phoneNo
	 * @param callback
	 */
	public void callPhone(String phoneNo,Callback callback) {
		// Only records the dial request on the server side; nothing here places a call on the
		// device.
		Map<String, Object> bizData = MapBuilder.create().put("phoneNo", phoneNo).get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		
		sendRequestInBackend("freecall", "post", apiRequest, callback);
	}

	/**
	 * 获取免费活动信息
	 * @param callback
	 */
	public void getFreeAcitvities(Callback callback) {
		Map<String,Object> bizData = MapBuilder.create().get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		sendRequestInBackend("freeacitvities", "get", apiRequest, callback);
	}

	/**
	 * 点击免费活动
	 * @param callback
	 */
	public void clickFreeAcitvities(String buyId,String remark,Callback callback) {
		// buyId and remark are posted as given; the result comes back through the callback.
		Map<String,Object> bizData = MapBuilder.create().put("buyId", buyId).put("remark", remark).get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		sendRequestInBackend("clickactivity", "post", apiRequest, callback);
	}
	
	/**
	 * 调阅记录
	 */
	public void access(String type,Callback callback) {
		Map<String,Object> bizData = MapBuilder.create().put("type", type).get();
		
		ApiRequest apiRequest = ApiRequestBuilder.build(bizData);
		sendRequestInBackend("access/log", "post", apiRequest, callback);
	}
	
	/**
	 * 设置接口地址
	 * 
	 * @param apiBaseUrl
	 * 
	 */
	public void setApiBaseUrl(String apiBaseUrl) {
		// A null argument is ignored and the previous value is kept. Otherwise exactly one
		// trailing slash is ensured: "host/api" becomes "host/api/", so "customer/detail" later
		// yields "host/api/customer/detail". A value that already ends with "/" is stored
		// unchanged.
		if (apiBaseUrl != null) {
			if (apiBaseUrl.endsWith("/")) {
				this.apiBaseUrl = apiBaseUrl;
			} else {
				this.apiBaseUrl = apiBaseUrl + "/";
			}
		}
	}

	/**
	 * Runs on a worker thread and blocks there for the whole exchange. Outcomes reach the Callback
	 * as follows: an unknown verb gives onFail with ApiClientException; a 2xx reply with a success
	 * flag gives onSucceed; a 2xx reply with a business failure gives onFail with ApiBizException
	 * carrying the server message; a non-2xx reply gives onFail with ApiServerException carrying
	 * the raw body; any thrown exception gives onFail with status 0.
	 */
	private void sendRequest(String apiName, String httpMethod, ApiRequest apiRequest, final Callback callback) {
		try {
			String url = apiBaseUrl + apiName;
			// The same encoded string serves as the GET/DELETE query and the POST/PUT body, so the
			// server must accept it in either place.
			String data = encodeApiRequest(apiRequest);
			HttpUriRequest request;
			// The verb match ignores case, so "GET" and "get" behave the same; the endpoints in
			// this class all pass lower case.
			if ("get".equalsIgnoreCase(httpMethod)) {
				if (data != null) {
					// The encoded string is the entire query, with no key name in front of it.
					url = url + "?" + data;
				}
				request = new HttpGet(url);
				FmtLog.debug("get " + url);
			} else if ("post".equalsIgnoreCase(httpMethod)) {
				request = new HttpPost(url);
				// The body is the URL-encoded Base64 text sent as a UTF-8 string entity, not raw
				// JSON.
				StringEntity entity = new StringEntity(data, "utf-8");
				((HttpPost) request).setEntity(entity);
				FmtLog.debug("post " + url);
			} else if ("put".equalsIgnoreCase(httpMethod)) {
				request = new HttpPut(url);
				StringEntity entity = new StringEntity(data, "utf-8");
				((HttpPut) request).setEntity(entity);
				FmtLog.debug("put " + url);
			} else if ("delete".equalsIgnoreCase(httpMethod)) {
				if (data != null) {
					url = url + "?" + data;
				}
				request = new HttpDelete(url);
				FmtLog.debug("delete " + url);
			} else {
				// Status 0 marks a failure that never reached the server; onComplete is still
				// raised before onFail, keeping the same order as the other paths.
				if (callback != null) {
					callback.onComplete(0);
					callback.onFail(0, new ApiClientException("Unsupport http method '" + httpMethod + "'"));
				}
				return;
			}

			// The header is added only when a token exists, so calls such as login or register
			// made before one is stored go out without X-Token.
			Session session = Session.getInstance();
			if (session != null) {
				if (session.getToken() != null) {
					request.addHeader("X-Token", session.getToken());
				}
			}
			// Synchronous; this is why the call is made from sendRequestInBackend's thread and not
			// the caller's.
			HttpResponse response = httpClient.execute(request);
			StatusLine sl = response.getStatusLine();
			int statusCode = sl.getStatusCode();
			// The body is read fully as UTF-8 before the status is examined, so error replies also
			// carry their text into ApiServerException.
			String rsp = EntityUtils.toString(response.getEntity(), "utf-8");
			FmtLog.debug(httpMethod + " " + apiName + " response body:\n\r" + rsp);
			// Only the 200-299 range is parsed as JSON; a redirect or error body is passed on raw.
			if (statusCode >= 200 && statusCode < 300) {
				// rsp is a json object
				ApiResponse apiRsp = JsonUtil.deSerialize(rsp, ApiResponse.class);
				// request done
				callback.onComplete(statusCode);
				// An HTTP 2xx can still be a business failure, decided by the ApiResponse success
				// flag.
				if (apiRsp.isSuccess()) {
					callback.onSucceed(statusCode, apiRsp);
				} else {
					callback.onFail(statusCode, new ApiBizException(apiRsp.getMsg()));
				}
			} else {
				// request done
				callback.onComplete(statusCode);
				// error in httpclient layer or server layer
				callback.onFail(statusCode, new ApiServerException(rsp));
			}
		} catch (Exception ex) {
			// Covers encoding, network, parsing and callback errors alike; the exception is logged
			// and reported with status 0.
			FmtLog.debug(ex.getMessage(), ex);
			if (callback != null) {
				callback.onComplete(0);
				callback.onFail(0, ex);
			}
		}
	}

	/**
	 * Returns at once. Each call starts its own unnamed thread with no pool, no limit and no way
	 * to cancel, so replies to several requests can arrive in any order.
	 */
	private void sendRequestInBackend(final String apiName, final String httpMethod, final ApiRequest apiRequest,
			final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiInvoker.this.sendRequest(apiName, httpMethod, apiRequest, callback);
			}
		}).start();
	}

	/**
	 * 请求体: JSON -> Base64 -> URL 编码
	 */
	private static String encodeApiRequest(ApiRequest apiRequest) throws Exception {
		// The ApiRequest is serialised to JSON bytes before being Base64-encoded.
		byte[] jsonRequest = JsonUtil.writeValueAsBytes(apiRequest);
		byte[] base64JsonRequest = Base64.encodeBase64(jsonRequest);
		// Base64 output is ASCII, so turning it into a String is lossless. URL encoding then
		// escapes its '+', '/' and '=' characters as %2B, %2F and %3D, so the text survives both
		// as a query string and as a body.
		return URLEncoder.encode(new String(base64JsonRequest), "utf-8");
	}

}
