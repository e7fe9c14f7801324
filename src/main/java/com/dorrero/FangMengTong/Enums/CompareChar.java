/*
 * Wraps the two direction codes, so callers pass gt or lt as a typed value and read the code
 * string back with getCode.
 */
package com.dorrero.FangMengTong.Enums;

/**
 * Direction of an estate query: gt asks for rows newer than the given point (refresh), lt for
 * older ones (load more).
 */
public enum CompareChar {
    gt("gt"),
    lt("lt")
    ;

    String code;

    private CompareChar(String code){
        this.code = code;
    }

    public String getCode(){
        return this.code;
    }
}
