/*
 * Models one news item in a feed. recentFromDict maps a decoded record onto the fields and derives
 * the top flag by comparing the publish time with the device clock through isTop. It also replaces
 * an empty city code or channel with BizConstant.pub_recent. Equality and hashing use the id
 * alone, so items with the same dynamicId collapse in sets and match in list lookups.
 */
package com.dorrero.FangMengTong.Domain;

import com.dorrero.FangMengTong.Util.BizConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Recent {

    private String id;

    private String type;

    private String title;

    private String estateId;

    private String estateName;

    private String publishTime;

    /**
     * Starts at 0 in recentFromDict; only setHasReaded changes it.
     */
    private int hasReaded;

    private String cityCode;

    /**
     * Holds "1" when the publish time is later than now and "0" otherwise, stored as text rather
     * than a boolean.
     */
    private String top;

    private String channelId;

    private String logoPath;

    private String description;

    /**
     * Some map keys differ from the field names: dynamicId feeds id, housesId feeds estateId,
     * menuCode feeds channelId and desc feeds description. A null map throws NullPointerException,
     * and any non-String value throws ClassCastException.
     */
    public static Recent recentFromDict(Map<String, Object> dict) {
        Recent recent = new Recent();
        recent.setId((String)dict.get("dynamicId"));
        recent.setPublishTime((String)dict.get("publishTime"));
        recent.setEstateId((String)dict.get("housesId"));
        recent.setEstateName((String)dict.get("houseName"));
        recent.setTitle((String)dict.get("title"));
        recent.setType((String)dict.get("type"));
        recent.hasReaded = 0;

        // Top is computed once here; a later setPublishTime does not refresh it.
        boolean isTop = isTop((String)dict.get("publishTime"));
        recent.setTop(isTop?"1":"0");

        recent.setCityCode((String) dict.get("cityCode"));
        // A null or empty city code is replaced by BizConstant.pub_recent; a non-empty one is kept
        // as received.
        if(recent.getCityCode() != null && recent.getCityCode().length() != 0){

        } else {
            recent.setCityCode(BizConstant.pub_recent);
        }

        recent.setChannelId((String)dict.get("menuCode"));
        // Applies the same fallback to the channel read from menuCode.
        if(recent.getChannelId() != null &&recent.getChannelId().length() != 0){

        } else {
            recent.setChannelId(BizConstant.pub_recent);
        }

        recent.setLogoPath((String) dict.get("logoPath"));
        recent.setDescription((String) dict.get("desc"));

        return recent;
    }


    /**
     * 时间计算
     * @param strDate 发布时间
     * @return 发布时间晚于当前时间时为 true
     */
    private static boolean isTop(String strDate){
        // Returns false for a null or empty string and for text that fails to parse. For example,
        // a publish time one hour ahead makes the difference negative and the result true, while a
        // past or exactly current time gives false.
        boolean rst = false;
        if(strDate == null || strDate.length() == 0){
            return rst;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date publishTime = sdf.parse(strDate);

            Date now = new Date();
            if(now.getTime() - publishTime.getTime() < 0){
                rst = true;
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        return rst;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    public String getEstateName() {
        return estateName;
    }

    public void setEstateName(String estateName) {
        this.estateName = estateName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getHasReaded() {
        return hasReaded;
    }

    public void setHasReaded(int hasReaded) {
        this.hasReaded = hasReaded;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Two items with null ids are equal, while a null id and a non-null id are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Recent)) return false;

        Recent recent = (Recent) o;

        if (id != null ? !id.equals(recent.id) : recent.id != null) return false;

        return true;
    }

    /**
     * Matches equals: a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
