/*
 * Carries the detail of a news item, its price and content keyed by dynamicId. recentFromMap
 * builds the matching list-level Recent from the same kind of record.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

public class RecentDetail {

    private String id;

    private String estatePrice;

    private String content;

    /**
     * Reads dynamicId, price and content; a missing key gives a null field.
     */
    public static RecentDetail detailFromDict(Map<String, ?> dict) {
        RecentDetail detail = new RecentDetail();
        detail.setId((String)dict.get("dynamicId"));
        detail.setEstatePrice((String)dict.get("price"));
        detail.setContent((String)dict.get("content"));
        return detail;
    }

    /**
     * Unlike Recent.recentFromDict, this leaves top, cityCode, channelId and logoPath null, with
     * no pub_recent fallback and no top check; hasReaded stays 0.
     */
    public static Recent recentFromMap(Map<String, ?> dict) {
        Recent recent = new Recent();
        recent.setId((String)dict.get("dynamicId"));
        recent.setType((String)dict.get("type"));
        recent.setTitle((String)dict.get("title"));
        recent.setPublishTime((String)dict.get("publishTime"));
        recent.setEstateId((String)dict.get("housesId"));
        recent.setEstateName((String)dict.get("houseName"));

        recent.setDescription((String) dict.get("desc"));

        return recent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEstatePrice() {
        return estatePrice;
    }

    public void setEstatePrice(String estatePrice) {
        this.estatePrice = estatePrice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
