/*
 * Plain pair of time strings with no parsing; nothing here checks that minTime comes before
 * maxTime.
 */
package com.dorrero.FangMengTong.Domain;

/**
 * Earliest and latest time of a cached list. Either is null when the list is empty.
 */
public class MaxMinTime {
    private String minTime;
    private String maxTime;

    public String getMinTime() {
        return minTime;
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }
}
