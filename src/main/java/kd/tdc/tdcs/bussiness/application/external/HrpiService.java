/*
 * Wraps one remote call to the hrpi employee service and logs both the employee id sent and the
 * answer received.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员信息（hrpi）外部服务
 */
public class HrpiService {

    private static final Log LOG = LogFactory.getLog(HrpiService.class);

    /**
     * 根据员工id查询员工信息
     *
     * @param employeeId 员工id
     * @return 员工信息：person 为人员姓名，person_id 为人员id
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getEmployee(Long employeeId) {
        // The reply is cast unchecked to a map; whatever the remote service returns, including
        // null, is logged and passed back unchanged.
        Map<String, Object> employee = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "getEmployee", new Object[]{employeeId});
        LOG.info("IHRPIEmployeeService-->getEmployee-->employeeId:{},return:{}", employeeId, employee);
        return employee;
    }
}
