/*
 * Keys for configurable parameters, each a numeric code string with a label. getByCode resolves a
 * code to its constant.
 */
package com.dorrero.FangMengTong.Enums;

public enum  Param {
    QRURLPREFIX("1","二维码前缀"),
    SHAREURLPREFIX("2","分享链接前缀"),
    OFFICIALWEBSITE("4","房盟中国官网地址"),
    INVITEPAREND("5","邀请好友"),
    ABOUTME("6","关于我们"),
    SHARECONTENT("7","分享内容");

    String code;
    String name;

    private Param(String code, String name){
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
     * Codes run 1, 2, then 4 to 7, so "3" has no constant and returns null, just as null or any
     * unknown code does.
     */
    public static Param getByCode(String code){
        if(null != code){
            Param[] all = Param.values();
            for(Param item : all){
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
