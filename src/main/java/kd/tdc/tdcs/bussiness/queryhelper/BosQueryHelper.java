/*
 * Loads one bos_user record by primary key with only its id, name and number fields, through a
 * static helper bound to that entity.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础实体查询帮助类
 */
public class BosQueryHelper {

    private static final HRBaseServiceHelper BOS_USER_HELPER = new HRBaseServiceHelper("bos_user");

    public static DynamicObject queryBosUser(Object bosUserId){
        return BOS_USER_HELPER.queryOriginalOne("id,name,number", bosUserId);
    }
}
