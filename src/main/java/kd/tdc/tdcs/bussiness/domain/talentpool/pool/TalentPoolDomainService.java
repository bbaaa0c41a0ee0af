/*
 * Maintains the inpoolnum count of tdcs_talentpool rows. Both check methods use checkInPoolNum,
 * which loads one pool and overwrites its count with the actual talent number when the two differ.
 * Both batch methods use batchChangeInPoolNum with a sign of 1 or -1, adding or subtracting the
 * size of each pool's talent list with one load and one save.
 */
package kd.tdc.tdcs.bussiness.domain.talentpool.pool;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才池领域服务
 */
public class TalentPoolDomainService {

    private static final Log LOG = LogFactory.getLog(TalentPoolDomainService.class);

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tdcs_talentpool");

    /**
     * 入池后校验在池人数：与实际在池人才数不一致时，改为实际数
     *
     * @param poolId          人才池id
     * @param inPoolTalentNum 实际在池人才数
     */
    public void checkAndAddInPoolNum(long poolId, int inPoolTalentNum) {
        checkInPoolNum(poolId, inPoolTalentNum);
    }

    /**
     * 出池后校验在池人数：与实际在池人才数不一致时，改为实际数
     *
     * @param poolId          人才池id
     * @param inPoolTalentNum 实际在池人才数
     */
    public void checkAndSubtractInPoolNum(long poolId, int inPoolTalentNum) {
        checkInPoolNum(poolId, inPoolTalentNum);
    }

    /**
     * 按人才池批量增加在池人数
     *
     * @param poolTalentMap 人才池id -> 入池的备选人才
     */
    public void batchAddInPoolNum(Map<Long, List<DynamicObject>> poolTalentMap) {
        batchChangeInPoolNum(poolTalentMap, 1);
    }

    /**
     * 按人才池批量减少在池人数，最少为0
     *
     * @param poolTalentMap 人才池id -> 出池的备选人才
     */
    public void batchSubtractInPoolNum(Map<Long, List<DynamicObject>> poolTalentMap) {
        batchChangeInPoolNum(poolTalentMap, -1);
    }

    public void save(DynamicObject poolDy) {
        TALENT_POOL_HELPER.saveOne(poolDy);
    }

    private void checkInPoolNum(long poolId, int inPoolTalentNum) {
        DynamicObject poolDy = TALENT_POOL_HELPER.queryOne(poolId);
        if (poolDy == null) {
            return;
        }
        // The stored count is kept for the log so both numbers appear; no save happens when they
        // already match.
        int inPoolNum = poolDy.getInt("inpoolnum");
        if (inPoolTalentNum != inPoolNum) {
            poolDy.set("inpoolnum", inPoolTalentNum);
            TALENT_POOL_HELPER.saveOne(poolDy);
        }
        LOG.info("TalentPoolDomainService.checkInPoolNum poolId = {}, inpoolnum = {}, talentNum = {}", poolId, inPoolNum, inPoolTalentNum);
    }

    private void batchChangeInPoolNum(Map<Long, List<DynamicObject>> poolTalentMap, int sign) {
        if (poolTalentMap == null || poolTalentMap.isEmpty()) {
            return;
        }
        // Pools are loaded by the map's keys, and only loaded rows are updated, so a pool id
        // without a row is skipped.
        DynamicObject[] poolDys = TALENT_POOL_HELPER.loadDynamicObjectArray(poolTalentMap.keySet().toArray());
        for (DynamicObject poolDy : poolDys) {
            List<DynamicObject> talents = poolTalentMap.get(poolDy.getLong("id"));
            int changeNum = talents == null ? 0 : talents.size();
            // The result is floored at zero: a stored 3 with 5 talents leaving gives max(3 - 5, 0)
            // = 0, and a stored 3 with 2 joining gives 5.
            poolDy.set("inpoolnum", Math.max(poolDy.getInt("inpoolnum") + sign * changeNum, 0));
        }
        TALENT_POOL_HELPER.save(poolDys);
    }
}
