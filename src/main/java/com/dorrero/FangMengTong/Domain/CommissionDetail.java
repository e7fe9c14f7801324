/*
 * Carries one commission settlement row as plain strings, filled from a key-value map by a static
 * factory; values are copied as they are, with no parsing of times or amounts.
 */
package com.dorrero.FangMengTong.Domain;

import java.util.Map;

public class CommissionDetail {
     
    private String settleTime;		//结算时间
    private String customerName;	//客户名称
    private String houseName;		//楼盘名称
    private String settledCommission;	//已结算佣金
    private String settleableCommission;	//可结算佣金
    private String status;			//结算状态
    
    /**
     * Each field reads the map key of the same name; a missing key gives null, a non-String value
     * under a key throws ClassCastException, and a null map throws NullPointerException at the
     * first get.
     */
    public static CommissionDetail detailfromMap(Map<String,Object> m){
    	CommissionDetail data = new CommissionDetail();
    	data.setCustomerName((String) m.get("customerName"));
    	data.setHouseName((String) m.get("houseName"));
    	data.setSettleableCommission((String) m.get("settleableCommission"));
    	data.setSettledCommission((String) m.get("settledCommission"));
    	data.setSettleTime((String) m.get("settleTime"));
    	data.setStatus((String) m.get("status"));
    	return data;
    }
    
	public String getSettleTime() {
		return settleTime;
	}
	public void setSettleTime(String settleTime) {
		this.settleTime = settleTime;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getHouseName() {
		return houseName;
	}
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}
	public String getSettledCommission() {
		return settledCommission;
	}
	public void setSettledCommission(String settledCommission) {
		this.settledCommission = settledCommission;
	}
	public String getSettleableCommission() {
		return settleableCommission;
	}
	public void setSettleableCommission(String settleableCommission) {
		this.settleableCommission = settleableCommission;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
