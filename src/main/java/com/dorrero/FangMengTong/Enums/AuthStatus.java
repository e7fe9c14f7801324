/*
 * Each authentication status pairs a code string with a short label, a longer message and two
 * drawable resources. getByCode turns a code back into its constant and falls back to no instead
 * of returning null.
 */
package com.dorrero.FangMengTong.Enums;

import com.dorrero.FangMengTong.R;

public enum AuthStatus {
    no("0", "未认证", "未认证", R.drawable.agent_not_validated_18, R.drawable.agent_validation_not_validated_30),
    ing("3", "认证中", "认证中", R.drawable.agent_in_validation_18, R.drawable.agent_validation_in_validation_30),
    pass("1", "已认证", "已成功认证", R.drawable.agent_passed_validation_18, R.drawable.agent_validation_passed_30),
    reject("2", "认证未通过", "认证未通过，请您重新提交", R.drawable.agent_rejected_18, R.drawable.agent_validation_rejected_30);

    private String code;
    private String desc;
    private String msg;
    /**
     * myResId and veResId are two separate drawables per status, and callers pick one through its
     * own getter.
     */
    private int myResId;
    private int veResId;

    private AuthStatus(String code, String desc, String msg, int myResId, int veResId) {
        this.code = code;
        this.desc = desc;
        this.msg = msg;
        this.myResId = myResId;
        this.veResId = veResId;
    }

    public String getCode(){
        return code;
    }
    public String getMsg(){
        return msg;
    }
    public String getDesc() {
        return desc;
    }

    public int getMyResId() {
        return myResId;
    }

    public int getVeResId() {
        return veResId;
    }

    /**
     * Unlike the lookups in the other enums, this one never returns null. A null or unknown code
     * yields no. For example, "3" matches ing, while "9" matches nothing and stays no.
     */
    public static AuthStatus getByCode(String code){
        AuthStatus status = no;
        if(null != code){
            AuthStatus[] all = AuthStatus.values();
            for (AuthStatus authStatus : all) {
                if(authStatus.getCode().equals(code)){
                    status = authStatus;
                    break;
                }
            }
        }
        return status;
    }
}
