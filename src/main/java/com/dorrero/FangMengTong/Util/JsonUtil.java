/*
 * Converts between JSON and Java objects through one shared Jackson ObjectMapper, configured once
 * when the class loads. Checked exceptions are wrapped in RuntimeException, so callers see parse
 * and write failures as unchecked errors.
 */
package com.dorrero.FangMengTong.Util;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonUtil {
    private static ObjectMapper om = new ObjectMapper();

    static {
        // Without this, JSON fields that the target class lacks would make readValue throw.
        om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static Map<String, ?> deSerializeMap(String s) {
        try {
            return om.readValue(s, Map.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T deSerialize(String s, Class<T> clazz) {
        try {
            // Only this overload maps a null input straight to null; the others hand the string to
            // Jackson as is.
            return s == null ? null : om.readValue(s, clazz);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T deSerialize(String s, TypeReference<T> typeReference) {
        try {
            return om.readValue(s, typeReference);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] writeValueAsBytes(Object obj) {
        try {
            return om.writeValueAsBytes(obj);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String writeValueAsString(Object obj, String encoding) {
        try {
            // The object is serialized to bytes and decoded with the given charset, with utf-8
            // used when encoding is null. An unknown charset name ends up as a RuntimeException.
            return new String(om.writeValueAsBytes(obj), encoding == null ? "utf-8" : encoding);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String writeValueAsString(Object obj) {
        return writeValueAsString(obj, null);
    }
}
