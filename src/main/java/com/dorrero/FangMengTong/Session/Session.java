/*
 * Holds the signed-in user, login token and chosen city in a single eagerly created instance,
 * backed by the private "session" SharedPreferences file. Users and cities are stored as JSON
 * through JsonUtil. Each getter returns the in-memory value and reloads it from preferences only
 * when that value is null, so data survives process restarts. Setters write memory and disk
 * together and commit synchronously.
 */
package com.dorrero.FangMengTong.Session;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.dorrero.FangMengTong.Util.KVOEvents;

public class Session {
	private static Session instance = new Session();
	private User currentUser;
	private City city;
	private String token;

	public static final String SESSION_PREFERENCE_NAME = "session";
	public static final String SESSION_USER_KEY = "current_user";
	public static final String SESSION_CITY_KEY = "current_city";
	public static final String TOKEN_KEY = "current_login_token";

	private Session() {
	}

	public static synchronized Session getInstance() {
		return instance;
	}

	/**
	 * A null user or token leaves both the memory and stored values unchanged.
	 */
	public void login(User user, String token) {
		if (user == null || token == null) {
			return;
		}

		this.currentUser = user;
		this.token = token;

		SharedPreferences preferences = this.getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SESSION_USER_KEY,
				JsonUtil.writeValueAsString(this.currentUser));
		editor.putString(TOKEN_KEY, this.token);
		editor.commit();
	}

	/**
	 * The stored keys are removed as well as the fields, or the lazy getters would reload the old
	 * user and token. The city is kept. Two KVO events follow: a logout notice and a read-count
	 * refresh carrying 0.
	 */
	public void logout() {
		this.currentUser = null;
		this.token = null;

		SharedPreferences preferences = this.getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(SESSION_USER_KEY);
		editor.remove(TOKEN_KEY);
		editor.commit();
		
		FmtApplication.getInstance().getKvo().fire(KVOEvents.KVOLogout);
		
		FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshCustomerReaded,0);
	}

	public User getCurrentUser() {
		if (currentUser == null) {
			SharedPreferences preferences = this.getSharedPreferences();
			String userJson = preferences.getString(SESSION_USER_KEY, null);
			if (userJson != null) {
				// Deserialization runs once; after that the cached object is returned until logout
				// clears it.
				currentUser = JsonUtil.deSerialize(userJson, User.class);
			}
		}

		return currentUser;
	}

	public City getCity() {
		if (city == null) {
			SharedPreferences preferences = this.getSharedPreferences();
			String cityJson = preferences.getString(SESSION_CITY_KEY, null);
			if (cityJson != null) {
				city = JsonUtil.deSerialize(cityJson, City.class);
			}
		}

		return this.city;
	}

	public void setCity(City city) {
		this.city = city;

		SharedPreferences preferences = this.getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SESSION_CITY_KEY,
				JsonUtil.writeValueAsString(this.city));
		editor.commit();
	}

	public String getToken() {
		// When no token is stored the field stays null, so every call re-reads preferences.
		if (token == null) {
			SharedPreferences preferences = this.getSharedPreferences();
			token = preferences.getString(TOKEN_KEY, null);
		}

		return token;
	}

	private SharedPreferences getSharedPreferences() {
		Context context = FmtApplication.getInstance();
		return context.getSharedPreferences(SESSION_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}
}
