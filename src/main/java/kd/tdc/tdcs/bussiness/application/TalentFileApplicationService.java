package kd.tdc.tdcs.bussiness.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才档案应用服务
 */
public class TalentFileApplicationService {

    private static final HRBaseServiceHelper TALENT_FILE_HELPER = new HRBaseServiceHelper("tlmg_talentfile");

    /**
     * 根据员工id查询当前版本的人才档案
     *
     * @param orgId  组织id，为空或0时不按组织过滤
     * @param empIds 员工id
     * @return 员工id -> {id: 档案id, org: 档案组织id}
     */
    public Map<Long, Map<String, Long>> queryTalentFileByEmpIds(Long orgId, List<Long> empIds) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("employee", "in", empIds));
        filters.add(new QFilter("iscurrentversion", "=", "1"));
        if (orgId != null && orgId != 0L) {
            filters.add(new QFilter("org", "=", orgId));
        }
        DynamicObject[] files = TALENT_FILE_HELPER.query("id,employee,org,isprimary,datastatus", filters.toArray(new QFilter[0]));
        Map<Long, Map<String, Long>> result = new HashMap<>(files.length);
        Map<Long, Integer> rankMap = new HashMap<>(files.length);
        for (DynamicObject file : files) {
            // With several files per employee an effective one wins over an expired one, and a
            // primary one over a secondary one (the same order as getTalentFileIdByEmployeeId).
            long empId = file.getLong("employee.id");
            int rank = ("1".equals(file.getString("datastatus")) ? 2 : 0) + (file.getBoolean("isprimary") ? 1 : 0);
            Integer oldRank = rankMap.get(empId);
            if (oldRank != null && oldRank >= rank) {
                continue;
            }
            rankMap.put(empId, rank);
            Map<String, Long> fileMap = new HashMap<>(2);
            fileMap.put("id", file.getLong("id"));
            fileMap.put("org", file.getLong("org.id"));
            result.put(empId, fileMap);
        }
        return result;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return TALENT_FILE_HELPER.query(selectProperties, qFilters);
    }
}
