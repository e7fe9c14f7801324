/*
 * Maps each gender between its one-letter code and its Chinese label. Both lookups scan the values
 * in order and call equals on the stored field, so a null argument simply matches nothing.
 */
package com.dorrero.FangMengTong.Enums;

/**
 * The names are the labels of the gender radio buttons, which getByName receives.
 */
public enum Gender {
    M("M","男"),
    F("F","女")
    ;

    String code;
    String name;

    private Gender(String code, String name){
        this.code = code;
        this.name = name;
    }

    public String getCode(){
        return this.code;
    }

    /**
     * A null or unknown code falls back to M rather than returning null.
     */
    public static Gender getByCode(String code){
        for(Gender item : Gender.values()){
            // item.code is never null, so calling equals on it cannot throw, even when code is
            // null.
            if(item.code.equals(code)){
                return item;
            }
        }
        return M;
    }

    /**
     * A null or unknown name falls back to M rather than returning null.
     */
    public static Gender getByName(String name){
        for(Gender item : Gender.values()){
            if(item.name.equals(name)){
                return item;
            }
        }
        return M;
    }
}
