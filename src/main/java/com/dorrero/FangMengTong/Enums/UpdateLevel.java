/*
 * Typed form of the update flag; getCode gives the code string, and there is no lookup from a code
 * back to a constant.
 */
package com.dorrero.FangMengTong.Enums;

/**
 * Y is a forced update, which is downloaded without asking and cannot be stopped; N is optional.
 */
public enum UpdateLevel {
    Y("Y"),
    N("N")
    ;

    String code;

    private UpdateLevel(String code){
        this.code = code;
    }

    public String getCode(){
        return this.code;
    }
}
