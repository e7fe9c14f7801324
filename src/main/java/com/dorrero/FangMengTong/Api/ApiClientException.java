/*
 * Checked exception with the same four constructors, so callers must catch or declare it; message
 * and cause pass unchanged to Exception.
 */
package com.dorrero.FangMengTong.Api;

public class ApiClientException extends Exception {

    public ApiClientException() {
    }

    public ApiClientException(String detailMessage) {
        super(detailMessage);
    }

    public ApiClientException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiClientException(Throwable throwable) {
        super(throwable);
    }

}
