/*
 * Converts a house's photo albums to and from JSON text through JsonUtil. toJsonString writes the
 * raw server maps unchanged. photoAlbumFromString reads that text back as typed albums, each with
 * a nested Category. The round trip works because the map keys match the bean properties category,
 * photos, code and name.
 */
package com.dorrero.FangMengTong.Domain;

import com.dorrero.FangMengTong.Util.JsonUtil;

import org.codehaus.jackson.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * 楼盘相册: one category of photos. The server's items, {"category":{"code","name"},"photos":[url,...]},
 * are cached as JSON text and read back as albums.
 */
public class PhotoAlbum {
    private Category category;
    private List<String> photos;

    public static String toJsonString(List<Map<String, Object>> items) {
        return JsonUtil.writeValueAsString(items);
    }

    public static List<PhotoAlbum> photoAlbumFromString(String json) {
        // The anonymous TypeReference subclass keeps the generic List<PhotoAlbum> type at runtime,
        // so Jackson builds PhotoAlbum objects rather than plain maps.
        return JsonUtil.deSerialize(json, new TypeReference<List<PhotoAlbum>>() {});
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    /**
     * Album category. Codes are distinct within a house; the name is the tab label.
     */
    public static class Category {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
