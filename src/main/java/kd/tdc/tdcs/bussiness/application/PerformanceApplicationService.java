/*
 * Exposes a query for the personal performance records of one employee, delegating to a domain
 * service fetched once per instance from ServiceFactory and forwarding rangeType unchanged.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.domain.performance.PerformanceDomainService;

/**
 * 个人绩效单据服务类
 */
public class PerformanceApplicationService {

    private final PerformanceDomainService performanceDomainService = ServiceFactory.getService(PerformanceDomainService.class);

    public DynamicObject[] listPerformanceByEmployee(Long employeeId, String rangeType) {
        return performanceDomainService.listPerformanceByEmployee(employeeId, rangeType);
    }
}
