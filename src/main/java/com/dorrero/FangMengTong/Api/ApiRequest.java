/*
 * Holds the envelope fields of one API call as a plain bean. Every field is a String except the
 * two coordinates. Each field has a getter and a setter, so a JSON writer can read them as bean
 * properties. The class has no logic and no checks; callers fill it in field by field before it is
 * written out.
 */
package com.dorrero.FangMengTong.Api;

/**
 * Api请求. Written as JSON by ApiInvoker; bizData holds the business map already written as JSON
 * text. latitude and longitude stay null unless set.
 */
public class ApiRequest {
    private String token;
    private String apiVersion;
    private String appVersion;
    private String deviceId;
    private String os;
    private String requestId;
    /**
     * Kept as text, so the business map is serialized twice: once into this string, and again as a
     * quoted string inside the envelope.
     */
    private String bizData;
    /**
     * Double rather than double, so an unset coordinate stays null instead of 0.0, which would be
     * a real point.
     */
    private Double latitude;
    private Double longitude;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getBizData() {
        return bizData;
    }

    public void setBizData(String bizData) {
        this.bizData = bizData;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
