/*
 * Gathers static queries over talent pool data: reserve talents in tdcs_reservetalent, pools in
 * tdcs_talentpool, entry and exit pool bills, pool types and the two into/out-of pool type
 * entities, each through a helper bound to one entity. Three methods instead call ITALPService in
 * the tdc talp app remotely; they catch any exception, log it and fall back to null, zero or
 * nothing. Many reserve talent queries add an in-pool or out-of-pool status condition from
 * InPoolStatusEnum, and several pool queries narrow by organization through a base data filter.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 人才池查询帮助类
 */
public class TalentPoolQueryHelper {

    private static final Log LOG = LogFactory.getLog(TalentPoolQueryHelper.class);

    /**
     * Helpers are static and shared by every call; each is bound to the entity named in its
     * constructor.
     */
    private static final HRBaseServiceHelper RESERVE_TALENT_HELPER = new HRBaseServiceHelper("tdcs_reservetalent");
    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tdcs_talentpool");
    private static final HRBaseServiceHelper ENTRY_EXIT_POOL_HELPER = new HRBaseServiceHelper("talp_entryexitpoolbase");
    private static final HRBaseServiceHelper POOL_TYPE_HELPER = new HRBaseServiceHelper("tdcs_talentpooltype");

    public static DynamicObject queryOneReserveTalentById(String selectFields, Object reserveTalentId) {
        return RESERVE_TALENT_HELPER.queryOriginalOne(selectFields, reserveTalentId);
    }

    /**
     * The caller's dataRuleFilter is added next to the pool id condition, so both must match.
     */
    public static DynamicObject[] queryReserveTalentByPoolIds(String selectFields, List<Long> poolIds, QFilter dataRuleFilter) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("talentpool", "in", poolIds), dataRuleFilter});
    }

    /**
     * Only inpooltime is selected, so other fields of the returned record cannot be read.
     */
    public static DynamicObject queryReserveTalentByIntoBillNo(String intoBillNo) {
        return RESERVE_TALENT_HELPER.queryOriginalOne("inpooltime",
                new QFilter[]{new QFilter("intobillno", "=", intoBillNo)});
    }

    public static DynamicObject[] queryReserveTalentByPkValue(String selectFields, List<Object> pkValues) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("id", "in", pkValues)});
    }

    /**
     * Same query as queryReserveTalentByPkValue, taking the ids as Long values.
     */
    public static DynamicObject[] queryReserveTalentByIds(String selectFields, List<Long> ids) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static DynamicObject queryTalentPoolInfoById(String selectFields, Long id) {
        return TALENT_POOL_HELPER.queryOriginalOne(selectFields, id);
    }

    public static DynamicObject[] queryTalentPoolInfoByIds(String selectFields, List<Long> ids) {
        return TALENT_POOL_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * Uses queryOne, unlike queryTalentPoolInfoById, which uses queryOriginalOne with the same
     * arguments.
     */
    public static DynamicObject queryTalentPoolById(String selectFields, Long id) {
        return TALENT_POOL_HELPER.queryOne(selectFields, id);
    }

    /**
     * 出入池申请、人才入池单、离职入池申请统计  数量
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> countEntryExitPoolNumber(List<Long> poolIds) {
        // Stays null when the remote call throws, so callers must handle a null map; the info log
        // records the result either way.
        Map<String, Object> resultMap = null;
        try {
            // The pool id list is passed as the single argument, and the returned object is cast
            // to a map without checks.
            resultMap = (Map<String, Object>) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService",
                    "countEntryExitPoolNumber", new Object[]{poolIds});
        } catch (Exception exception) {
            LOG.error("countEntryExitPoolNumber###exception", exception);
        }
        LOG.info("countEntryExitPoolNumber###poolIds:{},resultMap:{}", poolIds, resultMap);
        return resultMap;
    }

    /**
     * 统计待审的推荐单数量
     */
    public static int countPendingRecommends(List<Long> poolIds) {
        // Zero is also the result on any failure, so a failed call reads the same as no pending
        // recommends.
        int pendingBillNumber = 0;
        try {
            // Unboxing a null or non-integer result throws inside the try and leaves the count at
            // zero.
            pendingBillNumber = (int) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService",
                    "countPendingRecommends", new Object[]{poolIds});
        } catch (Exception exception) {
            LOG.error("countPendingRecommends###exception", exception);
        }
        LOG.info("countPendingRecommends###poolIds:{},pendingBills:{}", poolIds, pendingBillNumber);
        return pendingBillNumber;
    }

    /**
     * 通知人才池管理权限变更
     */
    public static void poolPermChange(List<Long> poolIds) {
        // No result or error reaches the caller; a failed notification is only logged.
        try {
            LOG.info("poolPermChange###poolIds:{},", poolIds);
            HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService",
                    "poolPermChange", new Object[]{poolIds});
        } catch (Exception exception) {
            LOG.error("poolPermChange###exception", exception);
        }
    }

    public static DynamicObject queryOriginalOneByBillNo(String selectField, String billNo) {
        return ENTRY_EXIT_POOL_HELPER.queryOriginalOne(selectField,
                new QFilter[]{new QFilter("billno", "=", billNo)});
    }

    /**
     * 判断指定的人才已经在该人才池中
     */
    public static boolean isExistsInPoolReserveTalent(long talentPoolId, long employeeId) {
        // True only while the employee has an in-pool record in this pool; out-of-pool records for
        // the same employee do not count.
        return RESERVE_TALENT_HELPER.isExists(new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("talentpool", "=", talentPoolId),
                new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    /**
     * 判断备选人才是否已出池
     */
    public static boolean reserveTalentIsOutPool(long reserveTalentId) {
        // False both for an unknown id and for a record still in the pool.
        return RESERVE_TALENT_HELPER.isExists(new QFilter[]{new QFilter("id", "=", reserveTalentId),
                new QFilter("inpoolstatus", "=", InPoolStatusEnum.OUT_POOL.getStatus())});
    }

    /**
     * 判断人才池是否已入满
     */
    public static boolean poolIsFull(long talentPoolId) {
        DynamicObject dy = TALENT_POOL_HELPER.queryOriginalOne("islimitpersonnum,personnumlimit,inpoolnum", talentPoolId);
        // A missing pool is treated as not full.
        if (Objects.isNull(dy)) {
            return false;
        }
        String isLimitPersonNum = dy.getString("islimitpersonnum");
        // The limit applies only when islimitpersonnum is 1; with personnumlimit 10, an inpoolnum
        // of 10 is full and 9 is not. The stored inpoolnum is compared, not a live count such as
        // countInPoolTalentByPoolId.
        if (HRStringUtils.equals(isLimitPersonNum, "1")) {
            int personNumLimit = dy.getInt("personnumlimit");
            int inPoolNum = dy.getInt("inpoolnum");
            return personNumLimit <= inPoolNum;
        }
        return false;
    }

    public static DynamicObject[] queryInPoolReserveTalentByRecommendIds(String selectFields, Set<Long> inPoolRecommendIds) {
        // Matches reserve talents having any entry row with one of the recommend ids, restricted
        // to those in the pool.
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("entryentity.recommendid", "in", inPoolRecommendIds),
                        new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    public static List<Long> queryPoolIds(Long orgId) {
        // Limits pools to those the organization can see as base data and keeps only enabled ones;
        // an empty mutable list is returned when none match.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgId);
        DynamicObject[] poolData = TALENT_POOL_HELPER.query("id",
                new QFilter[]{baseDataFilter, new QFilter("enable", "=", "1")});
        if (HRArrayUtils.isEmpty(poolData)) {
            return Lists.newArrayList();
        }
        return Arrays.stream(poolData).map(item -> item.getLong("id")).collect(Collectors.toList());
    }

    public static List<Long> queryPoolIdsByDataRuleFilter(Long orgId, QFilter dataRuleFilter) {

        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgId);
        // Same as queryPoolIds, with the data rule filter added as a further condition.
        DynamicObject[] poolData = TALENT_POOL_HELPER.query("id",
                new QFilter[]{baseDataFilter, dataRuleFilter, new QFilter("enable", "=", "1")});
        if (HRArrayUtils.isEmpty(poolData)) {
            return Lists.newArrayList();
        }
        return Arrays.stream(poolData).map(item -> item.getLong("id")).collect(Collectors.toList());
    }

    public static DynamicObject[] queryInPoolReserveTalentByPoolIds(String selectFields, List<Long> poolIds) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("talentpool", "in", poolIds),
                        new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    public static DynamicObject[] queryReserveTalentByDataRuleQFilter(String selectFields,
                                                                      long orgId,
                                                                      List<Long> poolIds,
                                                                      QFilter dataRuleFilter) {
        List<QFilter> qFilters = Lists.newArrayList();
        // Null or empty poolIds add no pool condition, so all in-pool reserve talents of the
        // organization that pass the data rule are returned.
        if (!CollectionUtils.isEmpty(poolIds)) {
            qFilters.add(new QFilter("talentpool", "in", poolIds));
        }
        Collections.addAll(qFilters, new QFilter("org", "=", orgId),
                dataRuleFilter,
                new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus()));
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, qFilters.toArray(new QFilter[0]));
    }

    public static DynamicObject[] queryOutPoolReserveTalentByPoolIds(String selectFields, List<Long> poolIds) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("talentpool", "in", poolIds),
                        new QFilter("inpoolstatus", "=", InPoolStatusEnum.OUT_POOL.getStatus())});
    }

    public static int countInPoolTalentByPoolId(long poolId) {
        // Counts records in the entity named explicitly here, for the one pool and in-pool status
        // only.
        return RESERVE_TALENT_HELPER.count("tdcs_reservetalent",
                new QFilter[]{new QFilter("talentpool", "=", poolId),
                        new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    public static DynamicObject[] queryNameByTypeAndIds(String helperFormId, Set<Long> typeIds) {
        // Only the two pool type entities are accepted; any other form id returns an empty array
        // without a query.
        if (!"tdcs_intopooltype".equals(helperFormId) && !"tdcs_outofpooltype".equals(helperFormId)) {
            return new DynamicObject[0];
        }
        // Built per call because the entity depends on the argument.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(helperFormId);
        return helper.queryOriginalArray("id,name", new QFilter[]{new QFilter("id", "in", typeIds)});
    }

    public static DynamicObject queryPoolTypeById(String selectField, long id) {
        return POOL_TYPE_HELPER.queryOriginalOne(selectField, id);
    }

    /**
     * 根据分类查找人才池
     * @param selectField 查询字段
     * @param typeIds 分类ID
     * @param orgIds 基准组织和子组织
     * @return 人才池信息
     */
    public static DynamicObject[] queryPoolByTypeIds(String selectField, List<Long> typeIds, List<Long> orgIds) {

        // Empty or null orgIds add no organization condition, so pools of the given types are
        // returned from every organization.
        List<QFilter> qFilters = Lists.newArrayList(new QFilter("group", "in", typeIds));
        if (!CollectionUtils.isEmpty(orgIds)) {
            qFilters.add(BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgIds, true));
        }
        return TALENT_POOL_HELPER.queryOriginalArray(selectField, qFilters.toArray(new QFilter[0]));
    }

    public static DynamicObject[] queryPoolByFilters(String selectField, List<QFilter> qFilters, List<Long> orgIds) {
        // Appends the org filter to the caller's list, so that list must accept add and is changed
        // by the call.
        if (!CollectionUtils.isEmpty(orgIds)) {
            qFilters.add(BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgIds, true));
        }
        return TALENT_POOL_HELPER.queryOriginalArray(selectField, qFilters.toArray(new QFilter[0]));
    }

    public static DynamicObject[] includeLowLevelPools() {
        // First finds pools with any entry row flagged includelowlevel 1, then reloads them by id
        // with their entry rows and applyadminorg. The reload filters only by id, so rows without
        // the flag are loaded too.
        DynamicObject[] poolDys = TALENT_POOL_HELPER.query("id",
                new QFilter[]{new QFilter("entryentity.includelowlevel", "=", "1")});
        if (HRArrayUtils.isNotEmpty(poolDys)) {
            Set<Long> poolIds = Arrays.stream(poolDys).map(item -> item.getLong("id")).collect(Collectors.toSet());
            return TALENT_POOL_HELPER.query("id,entryentity,entryentity.applyadminorg,entryentity.includelowlevel",
                    new QFilter[]{new QFilter("id", "in", poolIds)});
        }
        // No flagged pool yields an empty array.
        return new DynamicObject[0];
    }

}
