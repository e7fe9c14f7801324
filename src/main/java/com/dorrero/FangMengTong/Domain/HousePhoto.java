/*
 * Pairs a property id with a string of album data and a creation timestamp. The timestamp is set
 * either by the caller or from the device clock by setCreateTimeCurrentDate.
 */
package com.dorrero.FangMengTong.Domain;

import android.text.format.DateFormat;

import com.dorrero.FangMengTong.Util.FmtLog;

/**
 * 楼盘相册
 */
public class HousePhoto {

    private String houseId;

    /**
     * Kept as one raw string; nothing here parses or checks it.
     */
    private String albumJson;

    private String createTime;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getAlbumJson() {
        return albumJson;
    }

    public void setAlbumJson(String albumJson) {
        this.albumJson = albumJson;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 获取 手机 当前时间
     */
    public void setCreateTimeCurrentDate() {
        // 获取 手机 当前毫秒数
        long dateTaken = System.currentTimeMillis();
        // A zero clock reading falls back to the epoch text. Otherwise the current milliseconds
        // are rendered with a year-month-day then time pattern, logged, and stored in createTime.
        if(dateTaken != 0){
            String datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTaken).toString();
            FmtLog.debug("datetime : " + datetime);
            this.createTime = datetime;
        }else{
            this.createTime = "1970-01-01 00:00:00";
        }
    }

}
