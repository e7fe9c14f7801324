/*
 * Plain holder pairing a customer id with a last update time and a read flag, all strings and set
 * only through the setters; no factory or parsing is done here.
 */
package com.dorrero.FangMengTong.Domain;

public class CustomerReaded {
	
	private String customerId;
	private String lastUpdateTime;
	private String hasReaded;
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public String getHasReaded() {
		return hasReaded;
	}
	public void setHasReaded(String hasReaded) {
		this.hasReaded = hasReaded;
	}
	
}
