/*
 * Keeps tdcs_reviewresult in step with incoming review data maps, matching rows by employee id and
 * review activity joined as "employee#activity". queryReviewResultDBData loads candidate stored
 * rows. Its result is passed both to addNewReviewResult, which saves data whose key has no stored
 * row, and to updateReviewResult, which copies data onto matched rows and saves them. The two
 * query overloads list an employee's results newest first, optionally up to a finish date.
 */
package kd.tdc.tdcs.bussiness.domain.reviewresult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考评结果领域服务
 * 考评数据每行：employee 员工id，reviewactivity 考评活动id，reviewposition 考评结果，actfinishdate 实际完成日期
 */
public class ReviewResultDomainService {

    private static final Log LOG = LogFactory.getLog(ReviewResultDomainService.class);

    private static final HRBaseServiceHelper REVIEW_RESULT_HELPER = new HRBaseServiceHelper("tdcs_reviewresult");

    private static final String SELECT_FIELDS = "id,employee,reviewactivity,reviewposition,actfinishdate";

    /**
     * Fields copied by fill from each data map; a key missing from the map sets that field to
     * null.
     */
    private static final String[] REVIEW_FIELDS = {"employee", "reviewactivity", "reviewposition", "actfinishdate"};

    /**
     * 查询员工的考评结果，按实际完成日期倒序
     */
    public DynamicObject[] queryReviewResultByEmployeeId(Long employeeId) {
        return REVIEW_RESULT_HELPER.query(SELECT_FIELDS, new QFilter[]{new QFilter("employee", "=", employeeId)}, "actfinishdate desc");
    }

    /**
     * 查询员工在指定日期（含）前完成的考评结果，按实际完成日期倒序
     */
    public DynamicObject[] queryReviewResultByEmployeeId(Long employeeId, Date actFinishDate) {
        return REVIEW_RESULT_HELPER.query(SELECT_FIELDS, new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("actfinishdate", "<=", actFinishDate)}, "actfinishdate desc");
    }

    /**
     * 查询考评数据在结果表中已有的记录（同员工、同考评活动）
     */
    public DynamicObject[] queryReviewResultDBData(List<Map<String, Object>> talentReviewData) {
        // Both id sets are built from the whole batch, so one load covers every data map.
        Set<Object> employeeIds = talentReviewData.stream().map(data -> data.get("employee")).collect(Collectors.toSet());
        Set<Object> activityIds = talentReviewData.stream().map(data -> data.get("reviewactivity")).collect(Collectors.toSet());
        // The two "in" filters may also catch other pairs; the key match below sorts them out.
        return REVIEW_RESULT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("reviewactivity", "in", activityIds)});
    }

    /**
     * 新增结果表中还没有的考评数据
     */
    public void addNewReviewResult(List<Map<String, Object>> talentReviewData, DynamicObject[] reviewResultDBData) {
        Map<String, DynamicObject> dbMap = toKeyMap(reviewResultDBData);
        List<DynamicObject> addList = new ArrayList<>();
        for (Map<String, Object> data : talentReviewData) {
            // Keys are compared as strings, so the map's employee and reviewactivity values must
            // print the same as the stored long ids. For example, employee 7 and activity 12 match
            // the stored key 7#12 and are not added.
            if (!dbMap.containsKey(dataKey(data))) {
                DynamicObject reviewResult = REVIEW_RESULT_HELPER.generateEmptyDynamicObject();
                fill(reviewResult, data);
                addList.add(reviewResult);
            }
        }
        LOG.info("ReviewResultDomainService.addNewReviewResult size = {}", addList.size());
        if (!addList.isEmpty()) {
            REVIEW_RESULT_HELPER.save(addList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 更新结果表中已有的考评数据
     */
    public void updateReviewResult(List<Map<String, Object>> talentReviewData, DynamicObject[] reviewResultDBData) {
        Map<String, DynamicObject> dbMap = toKeyMap(reviewResultDBData);
        List<DynamicObject> updateList = new ArrayList<>();
        for (Map<String, Object> data : talentReviewData) {
            // A matched stored row is overwritten with all four fields from the data map,
            // including employee and activity, which are set again to the same values.
            DynamicObject reviewResult = dbMap.get(dataKey(data));
            if (reviewResult != null) {
                fill(reviewResult, data);
                updateList.add(reviewResult);
            }
        }
        LOG.info("ReviewResultDomainService.updateReviewResult size = {}", updateList.size());
        if (!updateList.isEmpty()) {
            REVIEW_RESULT_HELPER.save(updateList.toArray(new DynamicObject[0]));
        }
    }

    private static void fill(DynamicObject reviewResult, Map<String, Object> data) {
        for (String field : REVIEW_FIELDS) {
            reviewResult.set(field, data.get(field));
        }
    }

    private static Map<String, DynamicObject> toKeyMap(DynamicObject[] reviewResults) {
        Map<String, DynamicObject> keyMap = new HashMap<>(16);
        if (reviewResults != null) {
            for (DynamicObject reviewResult : reviewResults) {
                // Stored rows are keyed by the employee id and the reviewactivity value read as
                // longs; a later row with the same pair replaces the earlier one in the map.
                keyMap.put(reviewResult.getLong("employee.id") + "#" + reviewResult.getLong("reviewactivity"), reviewResult);
            }
        }
        return keyMap;
    }

    private static String dataKey(Map<String, Object> data) {
        // Built by string concatenation of the raw map values, so a missing value becomes the text
        // null, e.g. null#12, which no key built from two longs equals.
        return data.get("employee") + "#" + data.get("reviewactivity");
    }
}
