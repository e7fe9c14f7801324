/*
 * Describes one news channel. recentChannelFromDict copies the id, title and order number from a
 * decoded record and normalises the city code, so missing, empty or "ALL" values all become
 * BizConstant.pub_recent.
 */
package com.dorrero.FangMengTong.Domain;

import com.dorrero.FangMengTong.Util.BizConstant;

import java.util.Map;

public class RecentChannel {

    private String channelId;
    private String title;
    private String cityCode;
    /**
     * Kept as text; nothing here sorts by it or parses it.
     */
    private String orderNum;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public static RecentChannel recentChannelFromDict(Map<String, Object> dict) {
        RecentChannel channel = new RecentChannel();
        channel.setChannelId((String)dict.get("channelId"));
        channel.setTitle((String)dict.get("title"));

        channel.setCityCode((String) dict.get("cityCode"));
        // For example, a record with cityCode "ALL" ends with pub_recent, while any other
        // non-empty code is stored unchanged. The comparison is case-sensitive, so "all" is kept.
        if(channel.getCityCode() == null || channel.getCityCode().length() == 0){
            channel.setCityCode(BizConstant.pub_recent);
        } else {
            if(channel.getCityCode().equals("ALL")){
                channel.setCityCode(BizConstant.pub_recent);
            }
        }

        channel.setOrderNum((String)dict.get("orderNum"));
        return channel;
    }

}
