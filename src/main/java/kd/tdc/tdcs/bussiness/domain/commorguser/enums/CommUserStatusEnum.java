/*
 * Lists the status codes of a member record, each paired with a MultiLangEnumBridge that holds its
 * display text, and resolves a stored code back to its constant or name by scanning all constants.
 */
package kd.tdc.tdcs.bussiness.domain.commorguser.enums;

import kd.tdc.tdcs.common.util.MultiLangEnumBridge;

public enum CommUserStatusEnum {
    EXIT("0",new MultiLangEnumBridge("已退出","CommUserStatusEnum_0","tdc-tdcs-business")),
    EFFECT("1",new MultiLangEnumBridge("生效中","CommUserStatusEnum_1","tdc-tdcs-business")),
    WAIT_EFFECT("10",new MultiLangEnumBridge("待生效","CommUserStatusEnum_2","tdc-tdcs-business")),
    DIMISSION("00",new MultiLangEnumBridge("已退出（离职）","CommUserStatusEnum_3","tdc-tdcs-business"));

    private String number;
    private MultiLangEnumBridge bridge;

    CommUserStatusEnum(String number, MultiLangEnumBridge bridge) {
        this.number=number;
        this.bridge=bridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return bridge.getLoadKDString();
    }

    /**
     * Codes are compared as exact strings, so "0" and "00" resolve to different constants; an
     * unknown or null code returns null.
     */
    public static String getNameByNum(String number){
        CommUserStatusEnum[] commUserStatusEnum=values();
        for(CommUserStatusEnum userStatusEnum:commUserStatusEnum){
            if(userStatusEnum.number.equals(number)){
                return userStatusEnum.getName();
            }
        }
        return null;
    }

    /**
     * Uses the same scan as getNameByNum but returns the constant itself, or null when nothing
     * matches.
     */
    public static CommUserStatusEnum getEnumByNum(String number){
        CommUserStatusEnum[] commUserStatusEnum=values();
        for(CommUserStatusEnum userStatusEnum:commUserStatusEnum){
            if(userStatusEnum.number.equals(number)){
                return userStatusEnum;
            }
        }

        return null;
    }
}
