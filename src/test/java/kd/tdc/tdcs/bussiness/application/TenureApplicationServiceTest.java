/*
 * Tests how TenureApplicationService keeps tenure relation rows (tdcs_relational) and dismissal
 * rows (tdcs_dismissrelation) in the in-memory store. setUp builds one person with an employee, a
 * manager-type position in org, and a current primary post relation empRel; a second org, org2,
 * exists for the cases where orgs differ. Tests write rows with put and then call the service in
 * one of two ways: through change-record messages, which use body and a result map that receives a
 * task status, or through direct field maps. They then read back which row ended up linked to
 * which post relation. Which row a call updates depends on the modifytime and org values given to
 * put.
 */
package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;
import kd.tdc.tdcs.common.perchange.ChangeTypeEnum;

public class TenureApplicationServiceTest {
    private static final String REL = "tdcs_relational";
    private static final String DISMISS = "tdcs_dismissrelation";
    private final TenureApplicationService service = new TenureApplicationService();
    private long org;
    private long org2;
    private long manageType;
    private long person;
    private long emp;
    private long pos;
    private long empRel;

    @Before
    public void setUp() {
        // Empties the store so rows and ids from earlier tests do not leak in.
        MemoryStore.clear();
        // User 7 is what the service writes as the modifier, as checked later.
        RequestContext.get().setCurrUserId(7L);
        org = put("haos_adminorghr");
        org2 = put("haos_adminorghr");
        // Manager flag "1" makes the position a manager post; the first test flips it to "0".
        manageType = put("hbpm_positiontype", "ismanagetype", "1");
        person = put("hrpi_person", "name", "Li");
        emp = put("hrpi_employee", "person", person);
        pos = put("hbpm_positionhr", "adminorg", org, "positiontype", manageType);
        // depemp 501 is the id that change records use for their hrpi_depemp lines.
        empRel = put("hrpi_empposorgrel", "person", person, "employee", emp, "depemp", 501L, "adminorg", org,
                "apositiontype", "1", "position", pos, "iscurrentversion", true, "isprimary", "1");
    }

    /**
     * Writes one row from alternating field names and values and returns its generated key; an
     * odd-length kv throws ArrayIndexOutOfBoundsException.
     */
    static long put(String entity, Object... kv) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        return (Long) helper.saveOne(row).getPkValue();
    }

    static DynamicObject get(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    /**
     * An empty filter array matches every row, so this counts the whole entity.
     */
    private static int count(String entity) {
        return new HRBaseServiceHelper(entity).query("id", new QFilter[0]).length;
    }

    /** A person-change record: triples of entity, boid, chgmode. */
    private static long change(Object... entries) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject record = helper.generateEmptyDynamicObject();
        // Each group of three values adds one entryentity line to the record.
        for (int i = 0; i < entries.length; i += 3) {
            DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
            entry.set("entity", entries[i]);
            entry.set("boid", entries[i + 1]);
            entry.set("chgmode", entries[i + 2]);
        }
        return (Long) helper.saveOne(record).getPkValue();
    }

    /**
     * The message payload that the message-driven update methods read.
     */
    private static Map<String, Object> body(long changeType, long recordId) {
        Map<String, Object> body = new HashMap<>();
        body.put("chgcategoryId", changeType);
        body.put("recordId", recordId);
        return body;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void personChangeMessagesUpdateRelations() {
        // Two relation rows for the same employee and position that differ only in modifytime,
        // 1000 versus 2000.
        long older = put(REL, "employee", emp, "position", pos, "positiontype", "1", "modifytime", new Date(1000));
        long newer = put(REL, "employee", emp, "position", pos, "positiontype", "1", "modifytime", new Date(2000));
        // Entry record: the person and employee lines have chgmode "1" and the depemp line has
        // "0".
        long entry = change("hrpi_person", person, "1", "hrpi_employee", emp, "1", "hrpi_depemp", 501L, "0");
        Map<String, Object> result = new HashMap<>();
        // The same result map is reused for every call below, and each call overwrites taskStatus.
        service.updateRelationalConfig(body(ChangeTypeEnum.ENTRY.getNumber(), entry), result);
        assertEquals(CoordTaskStatusEnum.SUCCESS.getStatus(), result.get("taskStatus"));
        // The newer row gets linked to empRel and stamped with user 7; the older row keeps 0,
        // meaning it was never linked.
        assertEquals(empRel, get(REL, newer).getLong("empposrel.id"));
        assertEquals(7L, get(REL, newer).getLong("modifier.id"));
        assertEquals(0L, get(REL, older).getLong("empposrel.id"));

        // Not a manager post: no tenure on entry, but a turnover still records the dismissal.
        DynamicObject type = get("hbpm_positiontype", manageType);
        type.set("ismanagetype", "0");
        // Saves the manager flag change, so the next entry call sees a non-manager post.
        new HRBaseServiceHelper("hbpm_positiontype").updateDataOne(type);
        service.updateRelationalConfig(body(ChangeTypeEnum.ENTRY.getNumber(), entry), result);
        assertEquals(CoordTaskStatusEnum.NOT_EXECUTE.getStatus(), result.get("taskStatus"));
        assertEquals("仅管理岗可生成任期数据。", result.get("taskInfo"));
        // Turnover record whose depemp line has chgmode "2".
        long quit = change("hrpi_person", person, "1", "hrpi_depemp", 501L, "2");
        service.updateDismissRelationalConfig(body(ChangeTypeEnum.TURNOVER.getNumber(), quit), result);
        assertEquals(CoordTaskStatusEnum.SUCCESS.getStatus(), result.get("taskStatus"));
        DynamicObject dismiss = new HRBaseServiceHelper(DISMISS).queryOne("id", new QFilter[]{new QFilter("empposrel", "=", empRel)});
        // The dismissal row carries variationtypeid 1030, the position of empRel, and ispull
        // false.
        assertEquals(1030L, dismiss.getLong("variationtypeid"));
        assertEquals(pos, dismiss.getLong("position.id"));
        assertFalse(dismiss.getBoolean("ispull"));

        // An unknown change type leaves the task not executed.
        service.updateRelationalConfig(body(9999L, entry), result);
        assertEquals(CoordTaskStatusEnum.NOT_EXECUTE.getStatus(), result.get("taskStatus"));
        // No change record has id 404, so the task fails and no second dismissal row is written.
        service.updateDismissRelationalConfig(body(ChangeTypeEnum.TURNOVER.getNumber(), 404L), result);
        assertEquals(CoordTaskStatusEnum.FALSE.getStatus(), result.get("taskStatus"));
        assertEquals(1, count(DISMISS));
    }

    @Test
    public void directCallsUpdateOrInsertAndQueriesFindRows() {
        // An existing row is already linked to empRel.
        long linked = put(REL, "empposrel", empRel, "positiontype", "1", "modifytime", new Date(1000));
        // The nominate call with appoint id 31 updates that row (same key) instead of inserting a
        // new one.
        service.updateRelationalConfig4Nominate(map("empposrel", empRel, "employee", emp, "appointid", 31L));
        assertEquals(linked, service.queryRelationByAppointId("id,employee", 31L).getPkValue());
        // empRel2 has no relation row yet, so the next call inserts a row holding pos2 but with
        // empposrel left at 0.
        long pos2 = put("hbpm_positionhr", "adminorg", org2);
        long empRel2 = put("hrpi_empposorgrel", "employee", emp, "apositiontype", "1", "position", pos2);
        service.updateRelationalConfig4Nominate(map("empposrel", empRel2, "employee", emp, "appointid", 32L));
        DynamicObject inserted = service.queryRelationByAppointId("id", 32L);
        assertEquals(pos2, inserted.getLong("position.id"));
        assertEquals(0L, inserted.getLong("empposrel.id"));
        // Only the first row references either post relation, because the inserted row's empposrel
        // is unset.
        assertEquals(1, service.queryRelationalByEmpPosRelId(java.util.Arrays.asList(empRel, empRel2)).length);

        long dismiss = put(DISMISS, "empposrel", empRel, "modifytime", new Date(1000));
        service.updateDismissRelationalConfig4Dismiss(map("empposrel", empRel, "employee", emp, "dismissbillid", 41L));
        assertEquals(dismiss, service.queryDismissRelationByDismissId("id", 41L).getPkValue());
        // Both calls name the same employee and position; the second updates the row the first one
        // inserted, so the total stays at 2 and that row ends up with bill 43.
        service.updateDismissRelationalConfig(map("employee", emp, "positiontype", "1", "position", pos2, "dismissbillid", 42L));
        service.updateDismissRelationalConfig(map("employee", emp, "positiontype", "1", "position", pos2, "dismissbillid", 43L));
        assertEquals(2, count(DISMISS));
        assertEquals(pos2, service.queryDismissRelationByDismissId("id", 43L).getLong("position.id"));

        long outRep = put("tdcs_outreprecord");
        // Deletes the out-rep record by its id.
        service.deleteOutRepRecord(outRep);
        assertEquals(0, count("tdcs_outreprecord"));
    }

    @Test
    public void matchesByPositionJobOrStandardPostAndRefusesPulledRows() {
        // Position: through the position's org; another org gets a new row.
        long byPos = put(REL, "employee", emp, "position", pos, "positiontype", "1", "modifytime", new Date(1000));
        service.updateRelationalConfig4Message(map("person", person, "adminorg", org2, "employee", emp,
                "positiontype", "1", "position", pos, "empposrel", empRel));
        assertEquals(2, count(REL));
        assertEquals(0L, get(REL, byPos).getLong("empposrel.id"));

        // Job: through the org of each appoint record (its post relation's org, else its admin org
        // version), not the newest row; a row whose appoint record is gone is passed over.
        long job = put("hbjm_jobhr");
        long jobInOrg = put(REL, "employee", emp, "job", job, "positiontype", "2", "appointid", 11L, "modifytime", new Date(1000));
        long jobInOrg2 = put(REL, "employee", emp, "job", job, "positiontype", "2", "appointid", 12L, "modifytime", new Date(2000));
        // Appoint id 13 gets no appoint record, so this row is passed over.
        put(REL, "employee", emp, "job", job, "positiontype", "2", "appointid", 13L, "modifytime", new Date(0));
        // Record 11 points to an admin-org version whose boid is org, and record 12 to a post
        // relation in org2.
        put("tdcs_appointrecord", "appointid", 11L, "adminorg", put("haos_adminorghr", "boid", org));
        put("tdcs_appointrecord", "appointid", 12L, "empposrel", put("hrpi_empposorgrel", "adminorg", org2));
        // The message names org, so row 11 is linked even though row 12 is newer.
        service.updateRelationalConfig4Message(map("person", person, "adminorg", org, "employee", emp,
                "positiontype", "2", "job", job, "empposrel", empRel));
        assertEquals(empRel, get(REL, jobInOrg).getLong("empposrel.id"));
        assertEquals(0L, get(REL, jobInOrg2).getLong("empposrel.id"));

        // Standard post: the same, with the two kinds of appoint record the other way round.
        long std = put("hbpm_stposition");
        long empRel2 = put("hrpi_empposorgrel", "adminorg", org2);
        long stdInOrg = put(REL, "employee", emp, "standardposition", std, "positiontype", "0", "appointid", 21L, "modifytime", new Date(2000));
        long stdInOrg2 = put(REL, "employee", emp, "standardposition", std, "positiontype", "0", "appointid", 22L, "modifytime", new Date(1000));
        put(REL, "employee", emp, "standardposition", std, "positiontype", "0", "appointid", 23L, "modifytime", new Date(0));
        // Reversed from the job case: record 22 reaches org2 through an admin-org version, and
        // record 21 reaches org through empRel.
        put("tdcs_appointrecord", "appointid", 22L, "adminorg", put("haos_adminorghr", "boid", org2));
        put("tdcs_appointrecord", "appointid", 21L, "empposrel", empRel);
        // The message names org2, so the older row 22 is linked rather than row 21.
        service.updateRelationalConfig4Message(map("person", person, "adminorg", org2, "employee", emp,
                "positiontype", "0", "standardposition", std, "empposrel", empRel2));
        assertEquals(empRel2, get(REL, stdInOrg2).getLong("empposrel.id"));
        assertEquals(0L, get(REL, stdInOrg).getLong("empposrel.id"));

        // Dismissals by job or standard post: the row of the message's org, not another org's.
        put(DISMISS, "employee", emp, "job", job, "positiontype", "2", "empposrel", empRel);
        // Of the two dismissal rows, this one belongs to empRel2, whose org is org2.
        long jobDismissInOrg2 = put(DISMISS, "employee", emp, "job", job, "positiontype", "2", "empposrel", empRel2);
        service.updateDismissRelationalConfig4Message(map("person", person, "adminorg", org2, "employee", emp,
                "positiontype", "2", "job", job, "dismissbillid", 51L));
        assertEquals(jobDismissInOrg2, service.queryDismissRelationByDismissId("id", 51L).getPkValue());
        put(DISMISS, "employee", emp, "standardposition", std, "positiontype", "0", "empposrel", empRel);
        long stdDismissInOrg2 = put(DISMISS, "employee", emp, "standardposition", std, "positiontype", "0", "empposrel", empRel2);
        service.updateDismissRelationalConfig4Message(map("person", person, "adminorg", org2, "employee", emp,
                "positiontype", "0", "standardposition", std, "dismissbillid", 52L));
        assertEquals(stdDismissInOrg2, service.queryDismissRelationByDismissId("id", 52L).getPkValue());

        // By employee and job: a pulled row of this post relation is refused; otherwise the latest unpulled row.
        long pulled = put(REL, "employee", emp, "job", job, "positiontype", "2", "empposrel", empRel2, "ispull", true,
                "modifytime", new Date(4102444800000L));
        int rows = count(REL);
        ApiResult refused = service.updateRelationalConfig(map("empposrel", empRel2, "appointid", 0L, "employee", emp,
                "positiontype", "2", "job", job));
        assertFalse(refused.getSuccess());
        assertEquals("不需要更新。", refused.getMessage());
        assertEquals(rows, count(REL));
        assertEquals(0L, get(REL, pulled).getLong("modifier.id"));
        long empRel3 = put("hrpi_empposorgrel");
        // A new post relation is not blocked by the pulled row, and jobInOrg is the row that gets
        // linked to empRel3.
        assertTrue(service.updateRelationalConfig(map("empposrel", empRel3, "appointid", 0L, "employee", emp,
                "positiontype", "2", "job", job)).getSuccess());
        assertEquals(empRel3, get(REL, jobInOrg).getLong("empposrel.id"));
        assertEquals(empRel2, get(REL, pulled).getLong("empposrel.id"));
    }
}
