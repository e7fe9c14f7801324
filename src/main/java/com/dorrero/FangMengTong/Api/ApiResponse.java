/*
 * Holds one API reply: a success flag, a message and the business payload as JSON text. The
 * payload is parsed on demand into a cached map; setBizData clears that cache so the next read
 * parses the new text, and getBizData(key) reads through it.
 */
package com.dorrero.FangMengTong.Api;

import com.dorrero.FangMengTong.Util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Api响应. Read from JSON by ApiInvoker; bizData is JSON text holding an object, which
 * getBizDataMap parses once.
 */
public class ApiResponse {
    private boolean success;
    private String msg;
    private String bizData;
    /**
     * Cache of the parsed bizData; null means it has not been parsed since the text was last set.
     */
    private Map<String, ?> bizDataMap;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBizData() {
        return bizData;
    }

    public void setBizData(String bizData) {
        this.bizData = bizData;
        this.bizDataMap = null;
    }

    /**
     * A null or blank bizData gives an empty map, never null.
     */
    public Map<String, ?> getBizDataMap() {
        if (bizDataMap == null) {
            bizDataMap = (bizData == null || bizData.trim().length() == 0)
                    ? new HashMap<String, Object>() : JsonUtil.deSerializeMap(bizData);
        }
        return bizDataMap;
    }

    /**
     * Returns null both when the key is absent and when it maps to null.
     */
    public Object getBizData(String key) {
        return getBizDataMap().get(key);
    }
}
