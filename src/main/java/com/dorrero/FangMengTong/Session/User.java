/*
 * Holds the logged-in agent's profile as strings and merges profile updates through JSON.
 * userFormMap turns the current user into a map, lays the new keys over it and reads the result
 * back as a new User. The current object is never modified, and any field absent from the update
 * keeps its old value.
 */
package com.dorrero.FangMengTong.Session;

import com.dorrero.FangMengTong.Util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录用户. Read from the login and register replies and saved in the session as JSON, so every
 * field keeps a getter and a setter.
 */
public class User {
	private String userId;
	private String loginName;
	private String name;
	private String gender;
	private String email;
	private String memo;
	private String authStatus;
	/**
	 * The property name here is also the JSON key, so renaming this getter or setter would change
	 * the key used in the merge and in the saved session.
	 */
	private String authRejectReson;
	private String avatar;
	private String vcard;
	/**
	 * Commission amounts are held as text; nothing here parses or adds them.
	 */
	private String settledCommission;
	private String settleableCommission;
	private String storeName;
	private String companyName;
	private String serviceRepresentativePhoneNo;

	/**
	 * Returns a new user holding current's fields overwritten by every key present in profile. A
	 * null current gives a user made from profile alone; keys that are not fields are ignored.
	 */
	public static User userFormMap(User current, Map<String, ?> profile) {
		// A fresh map, so the merge changes neither current nor the caller's profile.
		Map<String, Object> merged = new HashMap<String, Object>();
		if (current != null) {
			// The JSON round trip gives a map keyed by bean property names, so a profile key such
			// as storeName replaces exactly that field.
			merged.putAll(JsonUtil.deSerializeMap(JsonUtil.writeValueAsString(current)));
		}
		// Profile entries win over current ones; a key present with a null value clears that field
		// rather than keeping the old value.
		merged.putAll(profile);
		return JsonUtil.deSerialize(JsonUtil.writeValueAsString(merged), User.class);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getAuthRejectReson() {
		return authRejectReson;
	}

	public void setAuthRejectReson(String authRejectReson) {
		this.authRejectReson = authRejectReson;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getVcard() {
		return vcard;
	}

	public void setVcard(String vcard) {
		this.vcard = vcard;
	}

	public String getSettledCommission() {
		return settledCommission;
	}

	public void setSettledCommission(String settledCommission) {
		this.settledCommission = settledCommission;
	}

	public String getSettleableCommission() {
		return settleableCommission;
	}

	public void setSettleableCommission(String settleableCommission) {
		this.settleableCommission = settleableCommission;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getServiceRepresentativePhoneNo() {
		return serviceRepresentativePhoneNo;
	}

	public void setServiceRepresentativePhoneNo(String serviceRepresentativePhoneNo) {
		this.serviceRepresentativePhoneNo = serviceRepresentativePhoneNo;
	}
}
