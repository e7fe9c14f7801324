/*
 * Checked exception with the four usual constructors, each passing its message and cause unchanged
 * to Exception.
 */
package com.dorrero.FangMengTong.Api;

public class ApiBizException extends Exception {

    public ApiBizException() {
    }

    public ApiBizException(String detailMessage) {
        super(detailMessage);
    }

    public ApiBizException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiBizException(Throwable throwable) {
        super(throwable);
    }

}
