/*
 * Maintains tdcs_reservetalent rows through a talent's pool stay. Entry bills create in-pool rows
 * stamped with the current time. refreshInPoolTime recomputes whole days since entry for every
 * in-pool row. Exit bills and saveExitPoolInfo mark rows out of pool, record the exit bill and
 * time, and fix the final day count. Only rows with the in-pool status are refreshed or exited,
 * while name and number updates by person id reach every row of that person.
 */
package kd.tdc.tdcs.bussiness.domain.talentpool.reservetalent;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 备选人才领域服务
 * 出入池单据字段：billno 单据编号，employee 员工，talentpool 人才池，org 组织，recommendid 推荐单id（入池单，可为0）
 */
public class ReserveTalentDomainService {

    private static final Log LOG = LogFactory.getLog(ReserveTalentDomainService.class);

    private static final HRBaseServiceHelper RESERVE_TALENT_HELPER = new HRBaseServiceHelper("tdcs_reservetalent");

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 刷新在池人才的在池时长（天）
     */
    public void refreshInPoolTime() {
        // Only in-pool rows are loaded, so exited rows keep the duration fixed when they left.
        DynamicObject[] talents = RESERVE_TALENT_HELPER.loadDynamicObjectArray(new QFilter[]{inPoolFilter()});
        if (talents.length == 0) {
            return;
        }
        Date now = new Date();
        for (DynamicObject talent : talents) {
            talent.set("inpoolduration", inPoolDays(talent, now));
        }
        RESERVE_TALENT_HELPER.save(talents);
    }

    /**
     * 根据入池单生成在池的备选人才
     *
     * @param entryPoolBillColl 入池单
     */
    public void generateReserveTalentColl(DynamicObject[] entryPoolBillColl) {
        if (entryPoolBillColl == null || entryPoolBillColl.length == 0) {
            return;
        }
        Date now = new Date();
        // One talent is built per bill in the same slot, so every array entry is filled before the
        // single save.
        DynamicObject[] talents = new DynamicObject[entryPoolBillColl.length];
        for (int i = 0; i < entryPoolBillColl.length; i++) {
            DynamicObject bill = entryPoolBillColl[i];
            DynamicObject talent = RESERVE_TALENT_HELPER.generateEmptyDynamicObject();
            talent.set("employee", bill.get("employee"));
            // Name and number are the person's, so renames by person id reach them.
            talent.set("person", bill.get("employee.person"));
            talent.set("name", bill.getString("employee.person.name"));
            talent.set("number", bill.getString("employee.person.number"));
            talent.set("talentpool", bill.get("talentpool"));
            talent.set("org", bill.get("org"));
            talent.set("intobillno", bill.getString("billno"));
            talent.set("inpooltime", now);
            talent.set("inpoolduration", 0);
            talent.set("inpoolstatus", InPoolStatusEnum.IN_POOL.getStatus());
            // A recommend id of 0 means the bill has none, so no entryentity row is added;
            // otherwise one child row carries the id.
            long recommendId = bill.getLong("recommendid");
            if (recommendId != 0L) {
                talent.getDynamicObjectCollection("entryentity").addNew().set("recommendid", recommendId);
            }
            talents[i] = talent;
        }
        RESERVE_TALENT_HELPER.save(talents);
    }

    /**
     * 根据出池单将对应的在池人才出池
     *
     * @param exitPoolBillColl 出池单
     */
    public void updateReserveTalentColl(DynamicObject[] exitPoolBillColl) {
        // A null array is ignored, and an empty one simply loops zero times.
        if (exitPoolBillColl == null) {
            return;
        }
        for (DynamicObject bill : exitPoolBillColl) {
            // Each bill loads its own in-pool rows for the same employee and pool, and every match
            // is exited with that bill's number.
            DynamicObject[] talents = RESERVE_TALENT_HELPER.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("employee", "=", bill.getLong("employee.id")),
                    new QFilter("talentpool", "=", bill.getLong("talentpool.id")),
                    inPoolFilter()});
            saveExitPoolInfo(talents, bill.getString("billno"));
        }
    }

    public void updateReserveTalentNameByPersonId(String name, Long personId) {
        updateByPersonId("name", name, personId);
    }

    public void updateReserveTalentNumberByPersonId(String number, Long personId) {
        updateByPersonId("number", number, personId);
    }

    /**
     * 查询员工在池的备选人才
     */
    public DynamicObject[] queryInPoolTalentByEmp(Long employee) {
        return RESERVE_TALENT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "=", employee), inPoolFilter()});
    }

    /**
     * 保存出池信息：出池状态、出池单号、出池时间，在池时长定格
     *
     * @param talents 备选人才
     * @param billNo  出池单号
     */
    public void saveExitPoolInfo(DynamicObject[] talents, String billNo) {
        if (talents == null || talents.length == 0) {
            return;
        }
        Date now = new Date();
        for (DynamicObject talent : talents) {
            talent.set("inpoolstatus", InPoolStatusEnum.OUT_POOL.getStatus());
            talent.set("outbillno", billNo);
            talent.set("outpooltime", now);
            // The duration is measured up to the same now stored as outpooltime, so the two values
            // agree.
            talent.set("inpoolduration", inPoolDays(talent, now));
        }
        RESERVE_TALENT_HELPER.save(talents);
        LOG.info("ReserveTalentDomainService.saveExitPoolInfo billNo = {}, size = {}", billNo, talents.length);
    }

    private void updateByPersonId(String field, String value, Long personId) {
        DynamicObject[] talents = RESERVE_TALENT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("person", "=", personId)});
        if (talents.length == 0) {
            return;
        }
        for (DynamicObject talent : talents) {
            talent.set(field, value);
        }
        RESERVE_TALENT_HELPER.save(talents);
    }

    private static QFilter inPoolFilter() {
        return new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus());
    }

    /**
     * Whole days by truncating integer division: an entry 36 hours before now gives 129600000 /
     * 86400000 = 1. A missing inpooltime gives 0.
     */
    private static int inPoolDays(DynamicObject talent, Date now) {
        Date inPoolTime = talent.getDate("inpooltime");
        return inPoolTime == null ? 0 : (int) ((now.getTime() - inPoolTime.getTime()) / DAY_MILLIS);
    }
}
