/*
 * Customer pipeline states, each with a code and a display name, plus getByCode to map a code back
 * to its constant.
 */
package com.dorrero.FangMengTong.Enums;

public enum  CustomerStatus {
    ALL("ALL","所有客户"),
    NOFILING("NOFILING","未备案客户"),
    FILING("FILING","备案中客户"),
    WITHLOOK("WITHLOOK","带看中客户"),
    SUBSCRIBE("SUBSCRIBE","认购中客户"),
    SETTLEMENT("SETTLEMENT","结佣中客户"),
    FINISHED("FINISHED","已结佣客户"),
    INVALIDITY("INVALIDITY","无效客户")
    ;

    String code;
    String name;

    private CustomerStatus(String code, String name){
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
     * Matching is exact and case-sensitive, so "all" finds nothing even though "ALL" finds ALL. A
     * null code or a code with no match both return null, so callers must check the result.
     */
    public static CustomerStatus getByCode(String code){
        if(null != code){
            CustomerStatus[] all = CustomerStatus.values();
            for(CustomerStatus item : all){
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
