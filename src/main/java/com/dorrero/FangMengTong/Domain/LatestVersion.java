/*
 * Holds the latest-version reply, built by detailFromMap from three string keys. It only carries
 * values; it does no version comparison or download itself.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

/**
 * 最新版本. isForceUpdate holds an UpdateLevel code; url is the APK to download.
 */
public class LatestVersion {
    private String latestVersion;
    private String isForceUpdate;
    private String url;

    public static LatestVersion detailFromMap(Map<String, ?> map) {
        LatestVersion pojo = new LatestVersion();
        // A missing key leaves its field null; a non-string value makes the cast throw.
        pojo.setLatestVersion((String) map.get("latestVersion"));
        pojo.setIsForceUpdate((String) map.get("isForceUpdate"));
        pojo.setUrl((String) map.get("url"));
        return pojo;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
