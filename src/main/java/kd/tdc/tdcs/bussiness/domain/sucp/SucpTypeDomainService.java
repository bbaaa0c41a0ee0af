/*
 * Passes the field list and filters straight to a query on tdcs_sucptype and returns the rows
 * found, adding no ordering or extra filters.
 */
package kd.tdc.tdcs.bussiness.domain.sucp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 继任职位库领域服务
 */
public class SucpTypeDomainService {

    private static final HRBaseServiceHelper SUCP_TYPE_HELPER = new HRBaseServiceHelper("tdcs_sucptype");

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return SUCP_TYPE_HELPER.query(selectProperties, qFilters);
    }
}
