/*
 * Chains put calls into a LinkedHashMap. get returns that same live map, not a copy, so later puts
 * still change it. A repeated key replaces the value but keeps its first position.
 */
package com.dorrero.FangMengTong.Api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request's bizData map in call order. Null values are kept.
 */
public class MapBuilder {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Map<String, Object> get() {
        return map;
    }
}
