/*
 * Checks ExternalService's reads and writes against other apps' entities in MemoryStore: person,
 * post, job and position lookups, map-returning pass-throughs, message-consume records, system
 * parameters, person change detection from change records, and data-permission filters. setUp
 * clears the store and the parameters and sets user 501. That user owns bos_user 501, is linked to
 * person 11 through its user field, and holds the data rules of the permission test. Rows are
 * saved with explicit ids, so the ids in assertions name those rows.
 */
package kd.tdc.tdcs.bussiness.application.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.queryhelper.BosQueryHelper;

public class ExternalServiceTest {

    private final ExternalService service = new ExternalService();

    @Before
    public void setUp() {
        MemoryStore.clear();
        SystemParamServiceHelper.clear();
        // User 501 is the current user for the user lookups and the permission rules below.
        RequestContext.get().setCurrUserId(501L);
    }

    /**
     * Saves one row from alternating field and value pairs; an explicit "id" field keeps the key
     * the test chose.
     */
    private static DynamicObject save(String entity, Object... fields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        return helper.saveOne(row);
    }

    /**
     * Fractional days are allowed; for example 2 * 365.25 gives 730.5 days, and the cast to long
     * cuts off any fraction of a millisecond.
     */
    private static Date daysAgo(double days) {
        return new Date(System.currentTimeMillis() - (long) (days * 24 * 3600 * 1000L));
    }

    @Test
    public void readsPeoplePostsJobsAndSettingsOfTheOtherApps() {
        save("bos_user", "id", 501L, "number", "u501", "name", "Ann U");
        save("hrpi_person", "id", 11L, "number", "A001", "name", "Ann", "user", 501L);
        save("hrpi_person", "id", 12L, "number", "B001", "name", "Bob");
        save("hrpi_employee", "id", 21L, "person", 11L, "businessstatus", "1");
        save("hrpi_employee", "id", 22L, "person", 12L, "businessstatus", "0");
        // Relation 31: current, type "1", started 90 days ago. Relation 32: current, type "2", 10
        // days ago. Relation 33: not current, 400 days ago.
        save("hrpi_empposorgrel", "id", 31L, "employee", 21L, "person", 11L, "depemp", 71L, "apositiontype", "1",
                "iscurrentversion", true, "businessstatus", "1", "startdate", daysAgo(90));
        save("hrpi_empposorgrel", "id", 32L, "employee", 21L, "person", 11L, "depemp", 72L, "apositiontype", "2",
                "iscurrentversion", true, "businessstatus", "0", "startdate", daysAgo(10));
        save("hrpi_empposorgrel", "id", 33L, "employee", 21L, "person", 11L, "depemp", 71L, "apositiontype", "1",
                "iscurrentversion", false, "businessstatus", "1", "startdate", daysAgo(400));
        save("hbjm_standardjobseqhr", "id", 1010L);
        save("hbjm_jobseqhr", "id", 41L, "name", "Management", "standardjobseq", 1010L);
        save("hbjm_jobseqhr", "id", 42L, "name", "Technical", "standardjobseq", 1020L);
        save("hbjm_jobhr", "id", 43L, "jobseq", 41L);
        save("hbjm_joblevelhr", "id", 44L, "name", "L4");
        // Only this job relation has datastatus "1"; the one after it has "0".
        save("hrpi_empjobrel", "employee", 21L, "job", 43L, "joblevel", 44L, "datastatus", "1", "iscurrentversion", "1");
        save("hrpi_empjobrel", "employee", 21L, "joblevel", 45L, "datastatus", "0", "iscurrentversion", "1");
        save("hbpm_positiontype", "id", 51L, "ismanagetype", "1");
        save("hbpm_positiontype", "id", 52L, "ismanagetype", "0");
        save("hbpm_positionhr", "id", 53L, "positiontype", 51L);
        save("hbpm_stposition", "id", 54L, "positiontype", 52L);
        save("hbss_diploma", "id", 55L, "name", "Master");
        save("hbss_postype", "id", 56L);
        save("bos_formmeta", "id", 61L, "number", "card_a", "type", "form");
        save("bos_formmeta", "id", 62L, "number", "card_b", "type", "form");
        save("hrpi_emptrainfile", "person", 11L, "name", "Safety");
        // An entry date 730.5 days back is what gives the service age of 2.00 checked later.
        save("hrpi_empentrel", "employee", 21L, "entrydate", daysAgo(2 * 365.25));
        save("hrcs_strategy", "org", 901L, "businessfield", 1180L, "hrbu", 902L);

        // posts and jobs
        assertEquals(2, service.getEmpPosOrgRel("id", Arrays.asList(31L, 32L)).size());
        // The third argument "2" keeps only relations with apositiontype "2", which leaves 32.
        assertEquals(Collections.singleton(32L), service.getEmpPosOrgRel("id", Arrays.asList(31L, 32L), "2").keySet());
        assertTrue(service.getEmpPosOrgRel("id", Collections.<Long>emptyList()).isEmpty());
        DynamicObject[] byStart = service.queryEmpExpOrderByStartDate("id", new QFilter[]{new QFilter("employee", "=", 21L)});
        // Newest start first: 32 (10 days), then 31 (90 days), then 33 (400 days).
        assertEquals(Arrays.asList(32L, 31L, 33L), Arrays.asList(byStart[0].getLong("id"), byStart[1].getLong("id"),
                byStart[2].getLong("id")));
        // Relation 32 is also current but is left out; it differs from 31 in apositiontype and
        // businessstatus.
        DynamicObject[] current = ExternalService.getEmpPosOrgRelByEmployee(21L);
        assertEquals(1, current.length);
        assertEquals(31L, current[0].getLong("id"));
        // Only the job relation with datastatus "1" is returned.
        assertEquals(1, service.queryEmpJobLevelByEmpIds(Collections.singleton(21L)).length);
        assertEquals(44L, service.getPositionInfo(21L).getLong("joblevel.id"));
        assertEquals(41L, service.queryJobById("id,jobseq.id", 43L).getLong("jobseq.id"));
        // Sequence 41 points to standard sequence 1010 and 42 to 1020; an unknown sequence id
        // gives false.
        assertTrue(service.isJobManager(41L));
        assertFalse(service.isJobManager(42L));
        assertFalse(service.isJobManager(49L));
        assertTrue(service.queryPositionById("id,positiontype.ismanagetype", 53L).getBoolean("positiontype.ismanagetype"));
        assertEquals(52L, service.queryStdPositionById("id,positiontype.id", 54L).getLong("positiontype.id"));
        // Type 51 is flagged as a manager type and 52 is not; an unknown id gives false.
        assertTrue(service.isManager(51L));
        assertFalse(service.isManager(52L));
        assertFalse(service.isManager(59L));
        assertEquals("Management", ExternalService.getJobSeq(Arrays.asList(41L))[0].getString("name"));
        // Id 99 has no row and is dropped, so level 44 is at index 0.
        assertEquals("L4", ExternalService.getJobLevel(Arrays.asList(44L, 99L))[0].getString("name"));
        assertEquals("Master", ExternalService.getDiploma(Arrays.asList(55L))[0].getString("name"));
        assertEquals(56L, ExternalService.queryPosTypeByIds("id", Arrays.asList(56L, 57L))[0].getLong("id"));
        // A null number list returns every requested form; a list narrows the result to those
        // numbers.
        assertEquals(2, service.queryFormInfoByFormIds(Arrays.asList("61", "62"), null).length);
        assertEquals("card_b", service.queryFormInfoByFormIds(Arrays.asList("61", "62"), Arrays.asList("card_b"))[0]
                .getString("number"));
        // The result is keyed by person id.
        assertEquals("B001", service.queryPersonInfoByIds("id,number", Arrays.asList(11L, 12L)).get(12L).getString("number"));
        DynamicObject user = BosQueryHelper.queryBosUser(501L);
        assertEquals("Ann U|u501", user.getString("name") + "|" + user.getString("number"));

        // remote pass-throughs
        assertEquals("A001", service.getPersonInfo(11L).get("number"));
        assertEquals("Ann", service.queryPersonalInfo(11L).get("name"));
        assertEquals("Safety", service.getEmpTrainInfo(11L).get(0).get("name"));
        List<Map<String, Object>> noTraining = service.getEmpTrainInfo(12L);
        assertTrue(noTraining.isEmpty());
        // The empty training list accepts add, so callers may append to it.
        noTraining.add(null);
        assertEquals(1, service.listPersonAttachs(11L, "hrpi_emptrainfile").size());
        Map<String, List<Long>> people = ImmutableMap.of("person", Arrays.asList(11L, 12L));
        // Only person 11 has a linked user, so only 11 appears, with userId 501.
        Map<Long, Map<String, Object>> users = service.getUserIdByPersonInfo(people);
        assertEquals(Collections.singleton(11L), users.keySet());
        assertEquals(501L, users.get(11L).get("userId"));
        assertEquals(users, service.queryBosUserBy(people));
        Map<Long, Map<String, Object>> ages = (Map) ExternalService.listPersonServiceAge(Arrays.asList(21L, 22L)).get("data");
        assertEquals(Collections.singleton(21L), ages.keySet());
        // 730.5 days of service comes out as 2.00 years, with two decimal places.
        assertEquals(new BigDecimal("2.00"), ages.get(21L).get("serviceage"));
        assertTrue(service.getEmpentrel(21L).get("entrydate") instanceof Date);
        // Person 11 has three post relations, but only the two current ones are returned.
        assertEquals(2, ExternalService.listEmpposorgrels(11L).size());
        List<Map<String, Object>> depRels = ExternalService.listDataEmpOrgrels(Arrays.asList(71L));
        // Depemp 71 has relations 31 and 33; only the current one, 31, is listed.
        assertEquals(31L, depRels.get(0).get("id"));
        assertEquals(1, depRels.size());
        // Status "1" maps to true and "0" to false.
        assertEquals(ImmutableMap.of(11L, true, 12L, false), ExternalService.checkEmployeeStatusByPersonIds(Arrays.asList(11L, 12L)));
        // The strategy for org 901 gives hrbu 902; org 903 has no strategy and gets 0.
        assertEquals(902L, service.getBuIdByAdminOrgId(901L, 11L, 0L));
        assertEquals(0L, service.getBuIdByAdminOrgId(903L, 11L, 0L));
        assertEquals(902L, ((DynamicObject) service.getHRBUFromManageEmpStrategy(901L, 11L, 0L).get("hrbu")).getLong("id"));
        assertEquals(902L, service.getHrBuByBusinessType(ImmutableMap.of(901L, Collections.singleton(7L)), 8L));

        DynamicObject msg = save("tdcs_coordinationmsg", "msgcenterbo", 81L, "msgsubno", "sub1");
        service.updateConsumeMsgInfo(msg);
        // A second call for the same message adds no second consume row.
        service.updateConsumeMsgInfo(msg);
        DynamicObject[] consumed = new HRBaseServiceHelper("hrcs_msgconsume").query("", null);
        assertEquals(1, consumed.length);
        assertEquals("81|sub1|106010|1", consumed[0].getLong("msgcenterid") + "|" + consumed[0].getString("msgsubno")
                + "|" + consumed[0].getLong("businesstypeid") + "|" + consumed[0].getString("handlestatus"));

        // system parameters
        assertTrue(ExternalService.updateSystemParam("tdcs", ImmutableMap.<String, Object>of("isshowsearchmatch", true)));
        assertEquals(true, ExternalService.getSystemParam("tdcs", "isshowsearchmatch"));
        assertEquals(true, ExternalService.getSystemParam("tdcs").get("isshowsearchmatch"));
    }

    /**
     * Each entry array holds entity, chgmode, vidbefore and idafter, in that order.
     */
    private static DynamicObject chgRecord(Object[]... entries) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject record = helper.generateEmptyDynamicObject();
        for (Object[] entry : entries) {
            DynamicObject row = record.getDynamicObjectCollection("entryentity").addNew();
            row.set("entity", entry[0]);
            row.set("chgmode", entry[1]);
            row.set("vidbefore", entry[2]);
            row.set("idafter", entry[3]);
        }
        return helper.saveOne(record);
    }

    @Test
    public void changeOfNumberOrNameIsDetectedBetweenTheRecordsPeople() {
        save("hrpi_person", "id", 11L, "number", "A001", "name", "Ann");
        save("hrpi_person", "id", 12L, "number", "A002", "name", "Ann");
        save("hrpi_person", "id", 13L, "number", "A001", "name", "Anne");

        // number: old person is the idafter of the chgmode "1" row, new person that of the "0" row
        Map<String, Object> changed = service.getChgPersonNumberInfo(chgRecord(new Object[]{"hrpi_person", "1", 0L, 11L},
                new Object[]{"hrpi_employee", "0", 0L, 21L}, new Object[]{"hrpi_person", "0", 0L, 12L}).getLong("id"));
        assertEquals(ImmutableMap.builder().put("success", true).put("isChange", true).put("oldPersonId", 11L)
                .put("newPersonId", 12L).put("oldNumber", "A001").put("newNumber", "A002").build(), changed);
        Map<String, Object> same = service.getChgPersonNumberInfo(chgRecord(new Object[]{"hrpi_person", "1", 0L, 11L},
                new Object[]{"hrpi_person", "0", 0L, 13L}).getLong("id"));
        assertEquals(false, same.get("isChange"));
        assertEquals("A001", same.get("newNumber"));
        // With only the old person's line there is nothing to compare: success is true, isChange
        // is false, and no ids or numbers are returned.
        Map<String, Object> single = service.getChgPersonNumberInfo(chgRecord(new Object[]{"hrpi_person", "1", 0L, 11L})
                .getLong("id"));
        assertEquals(ImmutableMap.of("success", true, "isChange", false), single);
        // No change record has id 999, so success is false.
        assertEquals(ImmutableMap.of("success", false, "isChange", false), service.getChgPersonNumberInfo(999L));

        // name: before is vidbefore, after is idafter of the chgmode "1" row
        Map<String, Object> renamed = service.getChgPersonNameInfo(chgRecord(new Object[]{"hrpi_person", "1", 11L, 13L})
                .getLong("id"));
        assertEquals(ImmutableMap.builder().put("success", true).put("isChange", true).put("beforePersonId", 11L)
                .put("afterPersonId", 13L).put("beforeName", "Ann").put("afterName", "Anne").build(), renamed);
        // Persons 11 and 12 share the name Ann, so no change is reported.
        assertEquals(ImmutableMap.of("success", true, "isChange", false), service.getChgPersonNameInfo(
                chgRecord(new Object[]{"hrpi_person", "1", 11L, 12L}).getLong("id")));
        assertEquals(ImmutableMap.of("success", false, "isChange", false), service.getChgPersonNameInfo(999L));
    }

    @Test
    public void dataPermissionFiltersFollowSuperUserRuleAndSpecialGrants() {
        // own has datastatus "1" and other has "2"; the filters below are tested against these two
        // rows.
        DynamicObject own = save("tlmg_talentfile", "datastatus", "1");
        DynamicObject other = save("tlmg_talentfile", "datastatus", "2");

        // no rule, no special grant: nothing to add
        assertTrue(ExternalService.buildDataPermFilters("tdcs", "tlmg_talentfile").isEmpty());

        // the user's rule only (another user's or another entity's rule is not theirs)
        save("hrcs_datarule", "user", 501L, "app", "1001", "entity", "tlmg_talentfile", "permitem", "47150e89000000ac",
                "field", "datastatus", "cp", "in", "value", "1,3");
        save("hrcs_datarule", "user", 502L, "app", "1001", "entity", "tlmg_talentfile", "permitem", "47150e89000000ac",
                "field", "datastatus", "cp", "=", "value", "2");
        save("hrcs_datarule", "user", 501L, "app", "1001", "entity", "tlmg_other", "permitem", "47150e89000000ac",
                "field", "datastatus", "cp", "=", "value", "2");
        // Only user 501's rule on this entity counts; its "in 1,3" condition keeps own and rejects
        // other.
        List<QFilter> filters = ExternalService.buildDataPermFilters("tdcs", "tlmg_talentfile");
        assertEquals(1, filters.size());
        assertTrue(filters.get(0).test(own));
        assertFalse(filters.get(0).test(other));

        // rule first, then the special-data filter hiding rows granted only to others
        save("bos_specialdataperm", "appid", "tdcs", "entitynumber", "tlmg_talentfile", "permitem", "view",
                "dataid", own.getLong("id"), "userid", 502L);
        filters = ExternalService.buildDataPermFilters("tdcs", "tlmg_talentfile");
        assertEquals(2, filters.size());
        assertTrue(filters.get(0).test(own));
        assertFalse(filters.get(1).test(own));
        assertTrue(filters.get(1).test(other));

        // a super user gets no filter at all
        save("perm_superuser", "user", 501L);
        assertTrue(ExternalService.buildDataPermFilters("tdcs", "tlmg_talentfile").isEmpty());
    }
}
