/*
 * Gives callers a query over succession position library data, passing the selected properties and
 * filters unchanged to a domain service.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.domain.sucp.SucpTypeDomainService;

/**
 * 继任职位应用服务类
 */
public class SucpTypeApplicationService {

    private static final Log LOG = LogFactory.getLog(SucpTypeApplicationService.class);
    
    /**
     * The domain service is held in a static field, so it is obtained once when the class loads
     * and is shared by all instances.
     */
    private static final SucpTypeDomainService SUCP_TYPE_DOMAIN = ServiceFactory.getService(SucpTypeDomainService.class);

    /**
     * 查询继任职位库数据
     * @param selectProperties selectProperties
     * @param qFilters qFilters
     * @return 继任职位库数据
     */
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return SUCP_TYPE_DOMAIN.query(selectProperties, qFilters);
    }
}
