/*
 * Deletes single tdcs_outreprecord rows by primary key through one shared helper.
 */
package kd.tdc.tdcs.bussiness.domain.tenure.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 外派任职经历记录表 领域服务
 */
public class OutRepRecordDomainService {

    private static final HRBaseServiceHelper OUT_REP_RECORD_HELPER = new HRBaseServiceHelper("tdcs_outreprecord");

    /**
     * 根据主键删除
     *
     * @param pkId 主键
     */
    public void deleteOne(Object pkId) {
        // The key is taken as an Object and passed unchanged to deleteOne.
        OUT_REP_RECORD_HELPER.deleteOne(pkId);
    }
}
