/*
 * Lists the tdcs_performance rows of one employee with the newest check end date first, optionally
 * narrowed to a single rangetype.
 */
package kd.tdc.tdcs.bussiness.domain.performance;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 个人绩效领域服务
 */
public class PerformanceDomainService {

    private static final HRBaseServiceHelper PERFORMANCE_HELPER = new HRBaseServiceHelper("tdcs_performance");

    private static final String SELECT_FIELDS = "id,employee,check_startdate,check_enddate,checkmode,score,level,source,checkname,rangetype";

    /**
     * 查询员工的绩效记录，按考核结束日期倒序
     *
     * @param employeeId 员工id
     * @param rangeType  范围类型，为空时不过滤
     */
    public DynamicObject[] listPerformanceByEmployee(Long employeeId, String rangeType) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("employee", "=", employeeId));
        // When rangeType is empty only the employee filter is kept, so records of every range type
        // are returned.
        if (HRStringUtils.isNotEmpty(rangeType)) {
            filters.add(new QFilter("rangetype", "=", rangeType));
        }
        // The third argument orders rows by check_enddate descending, so the first element is the
        // latest finished check.
        return PERFORMANCE_HELPER.query(SELECT_FIELDS, filters.toArray(new QFilter[0]), "check_enddate desc");
    }
}
