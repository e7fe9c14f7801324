/*
 * Plain bean pairing a status code with its display name for a customer filter; it has no logic,
 * and either field stays null until set.
 */
package com.dorrero.FangMengTong.Domain;

/**
 * 客户状态筛选项, built from a CustomerStatus code and name.
 */
public class CustomerSearchStatus {
    private String statusCode;
    private String statusName;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
