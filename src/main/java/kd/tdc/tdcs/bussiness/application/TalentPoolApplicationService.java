/*
 * Serves talent pool pages and processes by combining the reserve-talent and talent-pool domain
 * services with builders for the forms that show pool details. Entry and exit bills create or
 * update reserve talent records. Pool headcounts are adjusted either from a fresh count of in-pool
 * talents or from records grouped by pool id. The static builders produce view-only form
 * parameters embedded in a container the caller names. When an employee leaves, their in-pool
 * records are closed against a bill number and the matching pools' counts are reduced.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.domain.talentpool.pool.TalentPoolDomainService;
import kd.tdc.tdcs.bussiness.domain.talentpool.reservetalent.ReserveTalentDomainService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

/**
 * 人才池应用服务
 */
public class TalentPoolApplicationService {

    private static final Log LOG = LogFactory.getLog(TalentPoolApplicationService.class);

    /**
     * Both domain services are static, obtained once at class load and shared by all instances.
     */
    private static final ReserveTalentDomainService RESERVE_TALENT_SERVICE = ServiceFactory.getService(ReserveTalentDomainService.class);

    private static final TalentPoolDomainService TALENT_POOL_SERVICE = ServiceFactory.getService(TalentPoolDomainService.class);

    public void refreshInPoolTime() {
        RESERVE_TALENT_SERVICE.refreshInPoolTime();
    }

    public void generateReserveTalentColl(DynamicObject[] entryPoolBillColl) {
        RESERVE_TALENT_SERVICE.generateReserveTalentColl(entryPoolBillColl);
    }
    public void updateReserveTalentColl(DynamicObject[] exitPoolBillColl){
        RESERVE_TALENT_SERVICE.updateReserveTalentColl(exitPoolBillColl);
    }

    /**
     * Opens the person info form in view mode inside the container named by targetKey, and passes
     * the employee, person and page ids to the form as custom parameters.
     */
    public static FormShowParameter buildPersonInfoFSP(String targetKey, long empId, long perId, String pageId){
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_talentpoolpersoninfo");
        fsp.setCustomParam("employee", empId);
        fsp.setCustomParam("person", perId);
        fsp.setCustomParam("pageId", pageId);
        return fsp;
    }

    public static FormShowParameter buildTalentPoolInfoFSP(String targetKey, Object poolId){
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_talentpoolbaseinfo");
        fsp.setCustomParam("talentpool", poolId);
        return fsp;
    }

    /**
     * The three map-based builders (in-pool, out-pool and recommend) differ only in form id. Each
     * hands customMap over whole, so the caller decides every parameter key the form receives.
     */
    public static FormShowParameter buildInPoolInfoFSP(String targetKey, Map<String, Object> customMap){
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_inpoolinfo");
        fsp.setCustomParams(customMap);
        return fsp;
    }

    public static FormShowParameter buildOutPoolInfoFSP(String targetKey, Map<String, Object> customMap){
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_outpoolinfo");
        fsp.setCustomParams(customMap);
        return fsp;
    }

    public static FormShowParameter buildRecommendInfoFSP(String targetKey, Map<String, Object> customMap) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_recommendinfo");
        fsp.setCustomParams(customMap);
        return fsp;
    }

    public void checkAndAddInPoolNum(long poolId) {
        // The pool's in-pool talent count is read first and passed in, so the domain service works
        // from the count as it stands at call time.
        int inPoolTalentNum = TalentPoolQueryHelper.countInPoolTalentByPoolId(poolId);
        TALENT_POOL_SERVICE.checkAndAddInPoolNum(poolId, inPoolTalentNum);
    }

    public void batchAddInPoolNum(Map<Long, List<DynamicObject>> poolSubtractNumMap) {
        TALENT_POOL_SERVICE.batchAddInPoolNum(poolSubtractNumMap);
    }

    public void checkAndSubtractInPoolNum(long poolId) {
        // As on the add path, the count is taken at call time and handed to the subtract check.
        int inPoolTalentNum = TalentPoolQueryHelper.countInPoolTalentByPoolId(poolId);
        TALENT_POOL_SERVICE.checkAndSubtractInPoolNum(poolId, inPoolTalentNum);
    }

    public void batchSubtractInPoolNum(Map<Long, List<DynamicObject>> poolSubtractNumMap) {
        TALENT_POOL_SERVICE.batchSubtractInPoolNum(poolSubtractNumMap);
    }

    public void updateReserveTalentNameByPersonId(String name, Long personId) {
        RESERVE_TALENT_SERVICE.updateReserveTalentNameByPersonId(name, personId);
    }

    public void updateReserveTalentNumberByPersonId(String number, Long personId) {
        RESERVE_TALENT_SERVICE.updateReserveTalentNumberByPersonId(number, personId);
    }

    public void leaveExitPool(Long employee, String billNo) {
        // Only the records the domain service returns as in pool for this employee are handled. If
        // there are none, the method logs and returns before anything is saved.
        DynamicObject[] dys = RESERVE_TALENT_SERVICE.queryInPoolTalentByEmp(employee);
        if (dys == null || dys.length < 1) {
            LOG.info("TalentPoolApplicationService.leaveExitPool execute info : dys is null");
            return;
        }
        LOG.info("TalentPoolApplicationService.leaveExitPool execute info : dys = {}", Arrays.stream(dys).map(item -> item.getLong("id")).collect(Collectors.toList()));

        RESERVE_TALENT_SERVICE.saveExitPoolInfo(dys, billNo);
        // Exit info is saved first, and then counts are reduced per pool. Grouping by
        // talentpool.id gives one list per pool. For example, three records in pools 10, 10 and 20
        // give {10: two records, 20: one record}, and batchSubtractInPoolNum receives that map.
        Map<Long, List<DynamicObject>> group = Arrays.stream(dys).collect(Collectors.groupingBy(e -> e.getLong("talentpool.id")));
        TALENT_POOL_SERVICE.batchSubtractInPoolNum(group);
    }

    public Map<Long, Map<String, Object>> queryRecommendInfoByIds(String selectField, List<Long> recommendIds) {
        // The lookup is a remote call through HRMServiceHelper to ITALPService in the talp app,
        // with the arguments sent as an Object array in the order selectField, recommendIds. The
        // untyped result is cast to the declared nested map type.
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService", "queryRecommendInfoByIds", new Object[]{selectField,recommendIds});
    }

    public void savePoolDy(DynamicObject poolDy) {
        TALENT_POOL_SERVICE.save(poolDy);
    }
}
