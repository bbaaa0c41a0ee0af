package kd.tdc.tdcs.bussiness.application;

import java.util.ArrayList;
import java.util.Date;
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
        DynamicObject[] files = TALENT_FILE_HELPER.query("id,employee,org,isprimary,datastatus,bsled", filters.toArray(new QFilter[0]));
        Map<Long, DynamicObject> chosen = new HashMap<>(files.length);
        for (DynamicObject file : files) {
            long empId = file.getLong("employee.id");
            DynamicObject kept = chosen.get(empId);
            if (kept == null || replaces(file, kept)) {
                chosen.put(empId, file);
            }
        }
        Map<Long, Map<String, Long>> result = new HashMap<>(chosen.size());
        chosen.forEach((empId, file) -> {
            Map<String, Long> fileMap = new HashMap<>(2);
            fileMap.put("id", file.getLong("id"));
            fileMap.put("org", file.getLong("org.id"));
            result.put(empId, fileMap);
        });
        return result;
    }

    /**
     * With several files per employee the same file wins as in getTalentFileIdByEmployeeId: an
     * effective primary file, then an effective file (the last of each in query order), then the
     * expired file with the latest bsled (one without bsled gives way to the next).
     */
    private static boolean replaces(DynamicObject file, DynamicObject kept) {
        int rank = rank(file);
        int keptRank = rank(kept);
        if (rank != keptRank) {
            return rank > keptRank;
        }
        Date keptBsled = kept.getDate("bsled");
        return rank > 0 || keptBsled == null || file.getDate("bsled") != null && keptBsled.before(file.getDate("bsled"));
    }

    private static int rank(DynamicObject file) {
        return "1".equals(file.getString("datastatus")) ? (file.getBoolean("isprimary") ? 2 : 1) : 0;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return TALENT_FILE_HELPER.query(selectProperties, qFilters);
    }
}
