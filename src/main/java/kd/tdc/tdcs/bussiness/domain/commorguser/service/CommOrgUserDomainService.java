/*
 * Reads and updates tdcs_commorguser member records through one HRBaseServiceHelper, mostly as
 * thin query wrappers with fixed filters. Most lookups keep only the current version, and the
 * counts also keep only effective status "1". quit and saveComUserHisVersion write through
 * HisModelController.batchHisVersionChange as a batch of history-version changes, while the name
 * and number updaters save directly. checkNameIsChange is the only asynchronous path: it queues a
 * task on a shared pool that copies the linked person's name into the record.
 */
package kd.tdc.tdcs.bussiness.domain.commorguser.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.commorguser.enums.CommUserStatusEnum;

public class CommOrgUserDomainService {

    /**
     * This is the same code as CommUserStatusEnum.DIMISSION; quit writes it as the new status.
     */
    private static final String USER_STATUS_QUIT = "00";

    /**
     * Static, so name-sync tasks from every instance and caller queue on this one pool.
     */
    private static final ThreadPool COMM_ORG_USER_NAME_SYN = ThreadPools.newCachedThreadPool("commOrgUserNameSyn", 1, 10);

    /**
     * A per-instance helper bound to the tdcs_commorguser entity; every method below reads or
     * writes through it.
     */
    private final HRBaseServiceHelper COMM_ORG_USER_HELPER = new HRBaseServiceHelper("tdcs_commorguser");

    /**
     * <p> 检查姓名是否被修改
     *      和人员信息中的姓名比较，不一致时更新成人员信息中的姓名
     *
     * @param userId 实体id
     */
    public void checkNameIsChange(Long userId){
        // A null or zero id returns at once without queuing any work.
        if(userId == null || userId.equals(0L)){
            return;
        }
        // This runs later on a pool thread, so the caller returns before the lookup or update
        // happens and sees neither its result nor its errors.
        Runnable runnable = () -> {

            DynamicObject commUser = COMM_ORG_USER_HELPER.queryOne("person, name", userId);

            //本主体的人员姓名
            String name = commUser.getString("name");
            //人员主表的员工姓名
            String personName = commUser.getString("person.person.name");

            // The record is written only when the person's name is non-empty and differs. An empty
            // person name never blanks the stored name, and equal names cause no write.
            if(HRStringUtils.isNotEmpty(personName) && !HRStringUtils.equals(name, personName)){
                commUser.set("name", personName);
                COMM_ORG_USER_HELPER.updateDatas(Lists.newArrayList(commUser).toArray(new DynamicObject[0]));
            }
        };

        // The caller's RequestContext is captured here, on the calling thread, and handed over
        // together with the task.
        COMM_ORG_USER_NAME_SYN.execute(runnable, RequestContext.get());
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return COMM_ORG_USER_HELPER.queryOne(selectProperties, pk);
    }

    public boolean isExists(QFilter[] qFilters) {
        return COMM_ORG_USER_HELPER.isExists(qFilters);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return COMM_ORG_USER_HELPER.query(selectProperties, qFilters);
    }

    public void updateDatas(List<DynamicObject> successList) {
        COMM_ORG_USER_HELPER.updateDatas(successList.toArray(new DynamicObject[0]));
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] qFilters) {
        return COMM_ORG_USER_HELPER.queryOriginalArray(selectProperties, qFilters);
    }


    public DynamicObject[] loadDynamicObjectArray(QFilter[] qFilters) {
        return COMM_ORG_USER_HELPER.loadDynamicObjectArray(qFilters);
    }

    /**
     * Counts current-version records of the given comm that have effective status, excluding data
     * status -4 and -1; all five filters are combined with AND.
     */
    public int getCommOrgUserSize(Long id){
        QFilter qFilter1 = new QFilter("comm","=",id);
        QFilter qFilter2 = new QFilter("userstatus","=",CommUserStatusEnum.EFFECT.getNumber());
        QFilter qFilter3 = new QFilter("iscurrentversion","=", "1");
        QFilter qFilter4 = new QFilter("datastatus","!=", "-4");
        QFilter qFilter5 = new QFilter("datastatus","!=", "-1");
        QFilter[] qFilters = new QFilter[] {qFilter1,qFilter2 ,qFilter3, qFilter4, qFilter5};
        return COMM_ORG_USER_HELPER.count("tdcs_commorguser", qFilters);
    }

    /**
     * Uses the same filters as getCommOrgUserSize for several comm ids. It returns one id,comm row
     * per matching record instead of a count, so per-comm totals come from grouping on comm.
     */
    public DynamicObject[] getCommOrgUserSizes(List<Long> ids){
        QFilter qFilter1 = new QFilter("comm","in",ids);
        QFilter qFilter2 = new QFilter("userstatus","=",CommUserStatusEnum.EFFECT.getNumber());
        QFilter qFilter3 = new QFilter("iscurrentversion","=", "1");
        QFilter qFilter4 = new QFilter("datastatus","!=", "-4");
        QFilter qFilter5 = new QFilter("datastatus","!=", "-1");
        QFilter[] qFilters = new QFilter[] {qFilter1,qFilter2 ,qFilter3, qFilter4, qFilter5};
        return queryOriginalArray("id,comm", qFilters);
    }

    /**
     * Matches the person field directly, unlike the later methods that match person.person.id.
     * Only current versions are returned, each with its role entry dates.
     */
    public DynamicObject[] getPersonCommWorkRecord(Long personId){
        QFilter qFilter = new QFilter("person","=",personId);
        QFilter qFilter1 = new QFilter("iscurrentversion","=", "1");
        return COMM_ORG_USER_HELPER.query("comm,commrole,userstatus,roleentry.roleeffectdate,roleentry.roleexpiredate",new QFilter[] {qFilter, qFilter1});
    }

    /**
     * Picks current-version records still waiting to take effect (status "10") whose joindate is
     * on or before effectDate, so a join date equal to effectDate is included.
     */
    public DynamicObject[] getNeedEffectCommUser(Date effectDate) {
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter userStatusFilter = new QFilter("userstatus", "=", CommUserStatusEnum.WAIT_EFFECT.getNumber());
        QFilter effectDateFilter = new QFilter("joindate", "<=", effectDate);
        return COMM_ORG_USER_HELPER.query("name,comm,userstatus,quitdate,joindate,datastatus,brled,bsled,roleentry,roleentry.roleeffectdate,roleentry.roleexpiredate",
                new QFilter[]{currentVersionFilter,userStatusFilter,effectDateFilter});
    }

    /**
     * Matches effective records whose quitdate is on or before expireDate or is empty, so
     * effective current records with no quit date are returned too. Full objects are loaded rather
     * than a projection.
     */
    public DynamicObject[] getNeedExpireCommUser(Date expireDate){
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter userStatusFilter = new QFilter("userstatus", "=", CommUserStatusEnum.EFFECT.getNumber());
        QFilter lessExpireDateFilter = new QFilter("quitdate", "<=", expireDate);
        QFilter nullExpireDateFilter = new QFilter("quitdate", "is null", expireDate);
        QFilter expireDateFilter = lessExpireDateFilter.or(nullExpireDateFilter);
        return COMM_ORG_USER_HELPER.loadDynamicObjectArray(new QFilter[]{currentVersionFilter,userStatusFilter,expireDateFilter});
    }

    public List<Long> quit(final Long employeeId, final Long bosUserId, final Date quitDate) {
        // Skips records already at status "0". The person match and the optional bosuser match are
        // ORed, then ANDed with this status filter and the current-version filter.
        final QFilter statusFilter = new QFilter("userstatus", "!=", "0");
        final QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", '1');
        QFilter queryFilter = new QFilter("person", "=", employeeId);
        // A null or zero bosUserId leaves only the person match.
        if (bosUserId != null && bosUserId != 0L) {
            final QFilter bosUserFilter = new QFilter("bosuser", "=", bosUserId);
            queryFilter = queryFilter.or(bosUserFilter);
        }
        final DynamicObject[] commOrgUsers = this.COMM_ORG_USER_HELPER.loadDynamicObjectArray(
                new QFilter[] { queryFilter, statusFilter, isCurrentVersionFilter });
        // When nothing matches, this returns an empty immutable list and submits no history
        // change.
        if (commOrgUsers == null || commOrgUsers.length == 0) {
            return Collections.emptyList();
        }
        final List<Long> quitCommOrgUserBoIds = Lists.newArrayListWithCapacity(commOrgUsers.length);
        final List<HisVersionParamBo> hisVersionParamBos = Lists.newArrayListWithCapacity(commOrgUsers.length);
        // Every record in this call shares one timestamp, so brled and modifytime agree across the
        // batch.
        final Date modifyTime = new Date();
        for (final DynamicObject commOrgUser : commOrgUsers) {
            commOrgUser.set("userstatus", USER_STATUS_QUIT);
            commOrgUser.set("quitdate", quitDate);
            commOrgUser.set("datastatus", EnumHisDataVersionStatus.TEMP.getStatus());
            commOrgUser.set("brled", modifyTime);
            commOrgUser.set("modifytime", modifyTime);
            commOrgUser.set("modifier", RequestContext.get().getCurrUserId());
            // Role rows are changed on the same object before it is wrapped, so they are included
            // in the version change.
            this.handleRoleEntry(commOrgUser, quitDate);
            final HisVersionParamBo paramBo = new HisVersionParamBo();
            paramBo.setEntityNumber("tdcs_commorguser");
            // Each record gets its own HisVersionParamBo, and all of them go out in the single
            // batch call below.
            paramBo.setHisDyns(new DynamicObject[] { commOrgUser });
            hisVersionParamBos.add(paramBo);
            quitCommOrgUserBoIds.add(commOrgUser.getLong("boid"));
        }
        final HisVersionParamListBo hisVersionParamListBo = new HisVersionParamListBo();
        hisVersionParamListBo.setEffImmediately(true);
        // The whole batch is submitted in one call, with the atomic-transaction and
        // immediate-effect flags set.
        hisVersionParamListBo.setAtomicTrans(true);
        hisVersionParamListBo.setMainEntityNumber("tdcs_commorguser");
        hisVersionParamListBo.setListHisVersionParamBo(hisVersionParamBos);
        final IHisModelController hisModelController = new HisModelController();
        hisModelController.batchHisVersionChange(hisVersionParamListBo);
        // Holds the boid of each processed record, in load order.
        return quitCommOrgUserBoIds;
    }

    /**
     * Sets roleexpiredate to quitDate on role rows that are still open. With now on day 10, a row
     * expiring on day 5 keeps its date, while a row expiring on day 20 or with no expiry gets
     * quitDate, even when quitDate is later than the old date.
     */
    private void handleRoleEntry(final DynamicObject commOrgUser, final Date quitDate) {
        final Date now = new Date();
        final DynamicObjectCollection roleEntry = commOrgUser.getDynamicObjectCollection("roleentry");
        for (final DynamicObject row : roleEntry) {
            final Date roleExpireDate = row.getDate("roleexpiredate");
            if (roleExpireDate != null && roleExpireDate.getTime() <= now.getTime()) {
                continue;
            }
            row.set("roleexpiredate", quitDate);
        }
    }

    /**
     * Builds the same batch request as quit, for caller-prepared HisVersionParamBo entries under
     * the given main entity number.
     */
    public void saveComUserHisVersion(final List<HisVersionParamBo> hisVersionParamBos, String mainEntityNumber) {
        final HisVersionParamListBo hisVersionParamListBo = new HisVersionParamListBo();
        hisVersionParamListBo.setEffImmediately(true);
        hisVersionParamListBo.setAtomicTrans(true);
        hisVersionParamListBo.setMainEntityNumber(mainEntityNumber);
        hisVersionParamListBo.setListHisVersionParamBo(hisVersionParamBos);
        final IHisModelController hisModelController = new HisModelController();
        hisModelController.batchHisVersionChange(hisVersionParamListBo);
    }

    /**
     * Returns the employee's current-version records that have a role entry whose effect date lies
     * within both bounds, inclusive. They are sorted by newest effect date first, then by latest
     * expiry date first.
     */
    public DynamicObject[] queryCommUserWorkExpByEmployeeIdAndEffectDate(final Long employeeId, final Date startEffectDate,
                                                                         final Date endEffectDate) {
        final QFilter employeeFilter = new QFilter("person", "=", employeeId);
        final QFilter startEffectDateFilter = new QFilter("roleentry.roleeffectdate", ">=", startEffectDate);
        final QFilter endEffectDateFilter = new QFilter("roleentry.roleeffectdate", "<=", endEffectDate);
        final QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return this.COMM_ORG_USER_HELPER.query("id,comm,roleentry,roleentry.commrole,roleentry.roleeffectdate,roleentry.roleexpiredate,userstatus",
                new QFilter[] { employeeFilter, startEffectDateFilter, endEffectDateFilter, currentVersionFilter }, "roleentry.roleeffectdate desc,roleentry.roleexpiredate desc");
    }

    /**
     * Queries only records whose number differs, so nothing is saved when all of them already
     * match. No version filter is applied, so records of every version are included.
     */
    public void updateNumberByPersonId(String number, Long personId) {
        final QFilter employeeFilter = new QFilter("person.person.id", "=", personId);
        QFilter diffNumberQFilter = new QFilter("number", "!=", number);
        DynamicObject[] result = this.COMM_ORG_USER_HELPER.query("id,number",
                        new QFilter[]{employeeFilter,diffNumberQFilter});
        if(result.length > 0) {
            Arrays.stream(result).forEach(p -> { p.set("number", number); });
            this.COMM_ORG_USER_HELPER.save(result);
        }
    }

    /**
     * Follows the same pattern as updateNumberByPersonId, applied to the name field.
     */
    public void updateNameByPersonId(String name, Long personId) {
        final QFilter employeeFilter = new QFilter("person.person.id", "=", personId);
        QFilter diffNameQFilter = new QFilter("name", "!=", name);
        DynamicObject[] result = this.COMM_ORG_USER_HELPER.query("id,name",
                new QFilter[]{employeeFilter,diffNameQFilter});
        if(result.length > 0) {
            Arrays.stream(result).forEach(p -> { p.set("name", name); });
            this.COMM_ORG_USER_HELPER.save(result);
        }
     }

    /**
     * No version or status filter is applied, so all versions of the person's records are
     * returned.
     */
    public DynamicObject[] queryByPersonId(String selectProperties, Long personId) {
        final QFilter employeeFilter = new QFilter("person.person.id", "=", personId);
        DynamicObject[] result = this.COMM_ORG_USER_HELPER.query(selectProperties,
                new QFilter[]{employeeFilter});
        return result;
     }
}
