/*
 * Two house categories keyed by the codes "0" and "1", with getByCode mapping a code back to its
 * constant.
 */
package com.dorrero.FangMengTong.Enums;

public enum  HouseCategory {
    HuaYang("0","房盟"),
    Other("1","其它")
    ;

    String code;
    String name;

    private HouseCategory(String code, String name){
        this.code = code;
        this.name = name;
    }

    public String getCode(){
        return this.code;
    }

    public String getName(){
        return this.name;
    }

    /**
     * "0" gives HuaYang and "1" gives Other. Any other value, including null, returns null.
     */
    public static HouseCategory getByCode(String code){
        if(null != code){
            HouseCategory[] all = HouseCategory.values();
            for(HouseCategory item : all){
                if(item.getCode().equals(code)){
                    return  item;
                }
            }
            return null;
        }else {
            return null;
        }
    }
}
