/*
 * Tests TalentPoolApplicationService and TalentPoolQueryHelper on a cleared store holding two
 * employees, with Ann behind emp1. Entry and exit bills drive reserve-talent rows into and out of
 * pools, and checkAnd…/batch… calls bring each pool's inpoolnum up to date. The first test follows
 * rows through entering, renaming, ageing and leaving, then runs the pool and recommendation
 * queries. The second checks how stored counts follow the real row count and never drop below
 * zero.
 */
package kd.tdc.tdcs.bussiness.application;

import static kd.tdc.tdcs.bussiness.application.TalentSearchTalentFileTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

public class TalentPoolApplicationServiceTest {
    /**
     * Direct store access for bills, pools and reserve-talent rows, so the assertions read state
     * without going through the service.
     */
    private static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("talp_entryexitpoolbase");
    private static final HRBaseServiceHelper POOLS = new HRBaseServiceHelper("tdcs_talentpool");
    private static final HRBaseServiceHelper TALENTS = new HRBaseServiceHelper("tdcs_reservetalent");
    private final TalentPoolApplicationService service = new TalentPoolApplicationService();
    private long person;
    private long emp1;
    private long emp2;

    @Before
    public void setUp() {
        MemoryStore.clear();
        person = save("hrpi_person", "name", "Ann", "number", "P1");
        emp1 = save("hrpi_employee", "person", person);
        emp2 = save("hrpi_employee", "person", save("hrpi_person", "name", "Bob", "number", "P2"));
    }

    /**
     * limited is "1" or "0"; inPoolNum seeds the stored count, which may disagree with the real
     * rows.
     */
    private static long pool(long org, String limited, int limit, int inPoolNum) {
        return save("tdcs_talentpool", "createorg", org, "enable", "1", "islimitpersonnum", limited,
                "personnumlimit", limit, "inpoolnum", inPoolNum);
    }

    /**
     * The bill type is the first two letters of the bill number, e.g. "IN1" gives "IN" and "OU1"
     * gives "OU". The org is always 100. The saved bill is returned as the array the service
     * methods take.
     */
    private static DynamicObject[] bills(String billNo, long emp, long pool, long recommendId) {
        save("talp_entryexitpoolbase", "billno", billNo, "billtype", billNo.substring(0, 2), "employee", emp,
                "talentpool", pool, "org", 100L, "recommendid", recommendId);
        return BILLS.query("id", new QFilter[]{new QFilter("billno", "=", billNo)});
    }

    private static int inPoolNum(long pool) {
        return POOLS.queryOne(pool).getInt("inpoolnum");
    }

    @Test
    public void reserveTalentsEnterRenameAndLeavePools() {
        // p1 holds at most 2 people; p2 has no limit.
        long p1 = pool(100L, "1", 2, 0);
        long p2 = pool(200L, "0", 0, 0);
        // A recommendation with billstatus "B" for emp1; it is counted as pending later.
        long recommend = save("talp_talentrecommend", "billno", "R1", "billstatus", "B", "employee", emp1, "talentpool", p1);
        service.generateReserveTalentColl(bills("IN1", emp1, p1, recommend));
        service.generateReserveTalentColl(bills("IN2", emp2, p1, 0L));
        service.generateReserveTalentColl(bills("IN3", emp1, p2, 0L));
        service.checkAndAddInPoolNum(p1);
        service.checkAndAddInPoolNum(p2);
        // Two entries into p1 make the count 2, which equals its limit, so p1 is full.
        assertEquals(2, inPoolNum(p1));
        assertTrue(TalentPoolQueryHelper.poolIsFull(p1));
        assertTrue(TalentPoolQueryHelper.isExistsInPoolReserveTalent(p1, emp2));
        assertNotNull(TalentPoolQueryHelper.queryReserveTalentByIntoBillNo("IN1").getDate("inpooltime"));
        DynamicObject[] byRecommend = TalentPoolQueryHelper.queryInPoolReserveTalentByRecommendIds("id", Collections.singleton(recommend));
        assertEquals(emp1, byRecommend[0].getLong("employee.id"));

        // The updates go by person id and reach emp1's rows in both p1 and p2.
        service.updateReserveTalentNameByPersonId("Anna", person);
        service.updateReserveTalentNumberByPersonId("P9", person);
        for (DynamicObject talent : TALENTS.query("name,number", new QFilter[]{new QFilter("employee", "=", emp1)})) {
            assertEquals("Anna", talent.getString("name"));
            assertEquals("P9", talent.getString("number"));
        }

        DynamicObject talent = TALENTS.queryOne("id", new QFilter[]{new QFilter("intobillno", "=", "IN2")});
        // Setting the entry time three days and one second back makes refreshInPoolTime record a
        // duration of 3 days.
        talent.set("inpooltime", new Date(System.currentTimeMillis() - 3 * 86400000L - 1000L));
        TALENTS.saveOne(talent);
        service.refreshInPoolTime();
        assertEquals(3, TALENTS.queryOne(talent.getLong("id")).getInt("inpoolduration"));

        // The OU1 bill marks emp2's IN2 row as out of pool with outbillno OU1, and the recount
        // drops p1 to 1, below its limit.
        service.updateReserveTalentColl(bills("OU1", emp2, p1, 0L));
        service.checkAndSubtractInPoolNum(p1);
        assertTrue(TalentPoolQueryHelper.reserveTalentIsOutPool(talent.getLong("id")));
        assertEquals("OU1", TALENTS.queryOne(talent.getLong("id")).getString("outbillno"));
        assertEquals(1, inPoolNum(p1));
        assertFalse(TalentPoolQueryHelper.poolIsFull(p1));

        // emp1 leaves both pools at once, so all three rows in p1 and p2 end up out of pool.
        service.leaveExitPool(emp1, "OU2");
        assertEquals(0, inPoolNum(p1));
        assertEquals(0, inPoolNum(p2));
        assertEquals(3, TalentPoolQueryHelper.queryOutPoolReserveTalentByPoolIds("id", Arrays.asList(p1, p2)).length);

        // Only p1 was created by org 100.
        assertEquals(Collections.singletonList(p1), TalentPoolQueryHelper.queryPoolIds(100L));
        long type = save("tdcs_talentpooltype", "name", "Leaders");
        DynamicObject typed = POOLS.queryOne(p2);
        typed.set("group", type);
        // Of the two entries, only the first has includelowlevel "1".
        typed.getDynamicObjectCollection("entryentity").addNew().set("includelowlevel", "1");
        typed.getDynamicObjectCollection("entryentity").addNew().set("includelowlevel", "0");
        POOLS.saveOne(typed);
        // p2 is found for orgs 200 and 300 but not for org 100.
        assertEquals(p2, TalentPoolQueryHelper.queryPoolByTypeIds("id", Collections.singletonList(type),
                Arrays.asList(200L, 300L))[0].getLong("id"));
        assertEquals(0, TalentPoolQueryHelper.queryPoolByTypeIds("id", Collections.singletonList(type),
                Collections.singletonList(100L)).length);
        DynamicObject[] lowLevel = TalentPoolQueryHelper.includeLowLevelPools();
        assertEquals(1, lowLevel.length);
        // The pool comes back with both entry rows, not only the one flagged "1".
        assertEquals(2, lowLevel[0].getDynamicObjectCollection("entryentity").size());
        assertEquals("R1", service.queryRecommendInfoByIds("billno,employee", Collections.singletonList(recommend))
                .get(recommend).get("billno"));
        assertEquals(1, TalentPoolQueryHelper.countPendingRecommends(Collections.singletonList(p1)));
        // Counts are keyed by bill type for p1's bills: IN1 and IN2 give 2, OU1 gives 1, and IN3
        // belongs to p2.
        Map<String, Object> billCounts = TalentPoolQueryHelper.countEntryExitPoolNumber(Collections.singletonList(p1));
        assertEquals(2, billCounts.get("IN"));
        assertEquals(1, billCounts.get("OU"));
        TalentPoolQueryHelper.poolPermChange(Collections.singletonList(p1));
        assertTrue(new HRBaseServiceHelper("talp_poolpermchange").isExists(new QFilter[]{new QFilter("talentpool", "=", p1)}));

        Map<String, Object> params = new HashMap<>();
        params.put("reservetalent", talent.getLong("id"));
        // The form opens tdcs_outpoolinfo inside container "tab" in view mode, with params passed
        // as custom parameters.
        FormShowParameter fsp = TalentPoolApplicationService.buildOutPoolInfoFSP("tab", params);
        assertEquals("tdcs_outpoolinfo", fsp.getFormId());
        assertEquals("tab", fsp.getOpenStyle().getTargetKey());
        assertEquals(ShowType.InContainer, fsp.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, fsp.getStatus());
        assertEquals(talent.getLong("id"), fsp.getCustomParam("reservetalent"));
    }

    @Test
    public void inPoolCountsFollowTheFreshCountAndTheRows() {
        // p1 stores 5 though it holds nobody and allows 1; p2 is limited with a limit of 0.
        long p1 = pool(100L, "1", 1, 5);
        long p2 = pool(100L, "1", 0, 0);
        service.generateReserveTalentColl(bills("IN1", emp1, p1, 0L));
        // A stale number follows the fresh count whichever way it is off.
        service.checkAndAddInPoolNum(p1);
        // The count becomes the real 1, not 5 + 1.
        assertEquals(1, inPoolNum(p1));
        assertTrue(TalentPoolQueryHelper.poolIsFull(p1));
        // A limited pool with limit 0 counts as full; an unlimited pool or an unknown id does not.
        assertTrue(TalentPoolQueryHelper.poolIsFull(p2));
        assertFalse(TalentPoolQueryHelper.poolIsFull(pool(100L, "0", 0, 9)));
        assertFalse(TalentPoolQueryHelper.poolIsFull(-1L));
        // Subtracting from an empty p2 leaves 0 rather than -1.
        service.checkAndSubtractInPoolNum(p2);
        assertEquals(0, inPoolNum(p2));

        DynamicObject[] rows = TALENTS.query("id", null);
        Map<Long, List<DynamicObject>> byPool = new HashMap<>();
        byPool.put(p1, Arrays.asList(rows[0], rows[0]));
        byPool.put(p2, Collections.singletonList(rows[0]));
        // One is added per list element: p1 goes from 1 to 3 and p2 from 0 to 1.
        service.batchAddInPoolNum(byPool);
        assertEquals(3, inPoolNum(p1));
        assertEquals(1, inPoolNum(p2));
        byPool.put(p2, Arrays.asList(rows[0], rows[0]));
        // p1 drops from 3 to 1; p2 would reach -1 but stays at 0.
        service.batchSubtractInPoolNum(byPool);
        assertEquals(1, inPoolNum(p1));
        assertEquals(0, inPoolNum(p2));

        // Leaving lowers each pool once per in-pool record; nobody in pool changes nothing.
        service.generateReserveTalentColl(bills("IN2", emp1, p1, 0L));
        // emp1 now has two in-pool rows in p1 (IN1, IN2) and one in p2.
        service.generateReserveTalentColl(bills("IN3", emp1, p2, 0L));
        service.checkAndAddInPoolNum(p1);
        service.checkAndAddInPoolNum(p2);
        assertEquals(2, inPoolNum(p1));
        service.leaveExitPool(emp1, "OU1");
        assertEquals(0, inPoolNum(p1));
        assertEquals(0, inPoolNum(p2));
        // With emp1 already out, a second leave changes no count and stamps no row with OU2.
        service.leaveExitPool(emp1, "OU2");
        assertEquals(0, TalentPoolQueryHelper.countInPoolTalentByPoolId(p1));
        assertEquals(0, TALENTS.query("id", new QFilter[]{new QFilter("outbillno", "=", "OU2")}).length);
    }
}
