/*
 * Assembles the common envelope sent with each API call: session token, API and app versions,
 * device id, OS string, a fresh random request id, the business map as JSON, and optional
 * coordinates. The single-map overload passes zero coordinates.
 */
package com.dorrero.FangMengTong.Api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.JsonUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Api请求构造器
 */
public class ApiRequestBuilder {

    public static ApiRequest build(Map<String, Object> bizData, double latitude, double longitude) {
        ApiRequest apiRequest = new ApiRequest();
        Session session = Session.getInstance();
        // With no session, the token stays unset.
        if (session != null)
            apiRequest.setToken(session.getToken());
        apiRequest.setApiVersion(FmtApplication.getInstance().getString(R.string.api_version));
        apiRequest.setAppVersion(FmtApplication.getInstance().getAppVersion());
        TelephonyManager tm = (TelephonyManager) FmtApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        apiRequest.setDeviceId(tm.getDeviceId());
        apiRequest.setOs("android:" + Build.VERSION.RELEASE);
        // A new random UUID per call, so two requests built from the same data still differ.
        apiRequest.setRequestId(UUID.randomUUID().toString());
        if(bizData!=null){
            apiRequest.setBizData(JsonUtil.writeValueAsString(bizData));
        }
        // Only strictly positive coordinates are set; zero, which the overload passes, leaves them
        // unset.
        if(latitude>0){
            apiRequest.setLatitude(latitude);
        }
        if(longitude>0){
            apiRequest.setLongitude(longitude);
        }

        return apiRequest;
    }

    public static ApiRequest build(Map<String, Object> bizData){
        return build(bizData,0,0);
    }
}
