/* Stand-in for the host platform (hrcs IHRCSStrategyService): the HR business unit serving an org (hrcs_strategy). */
package kd.bos.stub.app;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSStrategyService {

    /** {"hrbu": the BU row} of the org's strategy for the business field; empty when there is none. */
    public Map<String, Object> getHrbuFromManageEmpStrategy(Long orgId, Long personId, Long businessField, Long perGroupId) {
        return hrbu(new QFilter("org", "=", orgId), businessField);
    }

    /** As above, for the first org of the map (org -> business types) that has a strategy. */
    public Map<String, Object> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessField,
                                                     Long businessObjectId) {
        return hrbu(new QFilter("org", "in", orgId2BusinessType.keySet()), businessField);
    }

    private Map<String, Object> hrbu(QFilter org, Long businessField) {
        DynamicObject strategy = new HRBaseServiceHelper("hrcs_strategy").queryOne("org,businessfield,hrbu",
                new QFilter[]{org, new QFilter("businessfield", "=", businessField)});
        Map<String, Object> result = new HashMap<>();
        if (strategy != null && strategy.get("hrbu") != null) {
            result.put("hrbu", strategy.get("hrbu"));
        }
        return result;
    }
}
