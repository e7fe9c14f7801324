/*
 * Checked exception for errors returned by the API server; its four constructors pass message and
 * cause straight to Exception.
 */
package com.dorrero.FangMengTong.Api;

/**
 * API服务端返回错
 */
public class ApiServerException extends Exception {

    public ApiServerException() {
    }

    public ApiServerException(String detailMessage) {
        super(detailMessage);
    }

    public ApiServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiServerException(Throwable throwable) {
        super(throwable);
    }

}
