/*
 * Major house stages, each with a code, a stage name and a small-status label. getByCode resolves
 * codes. The small status can be overwritten at runtime through its setter.
 */
package com.dorrero.FangMengTong.Enums;

public enum  HouseBigStatus {
    FILING("FILING","备案","已通过"),
    WITHLOOK("WITHLOOK","带看","已完成"),
    SUBSCRIBE("SUBSCRIBE","认购","已完成"),
    SETTLEMENT("SETTLEMENT","结佣","已结佣"),
    FINISHED("FINISHED","完成","完成")
    ;

    String code;
    String name;
    String smallStatus;

    private HouseBigStatus(String code, String name, String smallStatus){
        this.code = code;
        this.name = name;
        this.smallStatus = smallStatus;
    }

    public String getCode(){
        return this.code;
    }

    public String getName(){
        return this.name;
    }

    public String getSmallStatus() {
        return smallStatus;
    }

    /**
     * Enum constants are single shared instances, so this changes the label that every caller sees
     * for that constant until it is set again.
     */
    public void setSmallStatus(String smallStatus) {
        this.smallStatus = smallStatus;
    }

    /**
     * Only the five codes listed above match. Any other code, lowercase variants, or null all
     * return null.
     */
    public static HouseBigStatus getByCode(String code){
        if(null != code){
            HouseBigStatus[] all = HouseBigStatus.values();
            for(HouseBigStatus item : all){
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
