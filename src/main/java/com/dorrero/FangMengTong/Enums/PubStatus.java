/*
 * Typed form of the subscription flag; getByCode turns a server code back into a constant by a
 * linear scan. Unlike Gender, an unknown code gives null, so callers must check the result.
 */
package com.dorrero.FangMengTong.Enums;

/**
 * Whether the agent has subscribed to an estate: Y subscribed, N not.
 */
public enum PubStatus {
    Y("Y"),
    N("N")
    ;

    String code;

    private PubStatus(String code){
        this.code = code;
    }

    public String getCode(){
        return this.code;
    }

    /**
     * A null or unknown code returns null.
     */
    public static PubStatus getByCode(String code){
        for(PubStatus item : PubStatus.values()){
            if(item.code.equals(code)){
                return item;
            }
        }
        return null;
    }
}
