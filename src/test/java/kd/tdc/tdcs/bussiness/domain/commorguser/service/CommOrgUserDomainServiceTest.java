/*
 * Exercises the tdcs_commorguser service over an in-memory store that each test starts empty.
 * Person, employee and tdcs_commorguser rows are saved through a name/value helper, and the
 * service's name sync, counts, lookups, renames, quit and due-date queries are then checked
 * against the saved ids. Each row's status text, current-version flag, datastatus and role entries
 * decide which rows a query is expected to return. The name sync runs on a thread pool, so the
 * test waits for the pool to go idle before reading the name. RequestContext is reset after each
 * test because the quit test sets the current user id on it.
 */
package kd.tdc.tdcs.bussiness.domain.commorguser.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommOrgUserDomainServiceTest {
    /**
     * Reads back tdcs_commorguser rows so the test can check what the service wrote.
     */
    private static final HRBaseServiceHelper USERS = new HRBaseServiceHelper("tdcs_commorguser");
    private final CommOrgUserDomainService service = new CommOrgUserDomainService();

    @Before
    public void setUp() {
        // Clearing the store before each test keeps rows and ids from leaking between tests; the
        // expected id lists assume only this test's rows exist.
        MemoryStore.clear();
    }

    static Date d(String text) {
        try {
            // A new SimpleDateFormat is made on each call because that class keeps mutable parse
            // state; d("2024-03-01") gives 1 March 2024 at midnight in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // Bad text fails the test at once, so callers need not handle the checked
            // ParseException.
            throw new IllegalArgumentException(e);
        }
    }

    /** Saves a row of entity from name/value pairs; "roles" takes {effect, expire} date pairs. */
    static long row(String entity, Object... values) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        // Values alternate name then value, so the loop steps by two; an odd count throws at
        // values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            if ("roles".equals(values[i])) {
                // Each {effect, expire} pair adds one roleentry row, and a null expire date leaves
                // that role open-ended.
                for (Date[] dates : (Date[][]) values[i + 1]) {
                    DynamicObject role = row.getDynamicObjectCollection("roleentry").addNew();
                    role.set("roleeffectdate", dates[0]);
                    role.set("roleexpiredate", dates[1]);
                }
            } else {
                // Any other name is set directly, e.g. "comm", 501L sets comm to 501.
                row.set((String) values[i], values[i + 1]);
            }
        }
        // The object saveOne returns supplies the generated primary key, which callers then use as
        // the row's id.
        return (Long) new HRBaseServiceHelper(entity).saveOne(row).getPkValue();
    }

    /** An employee of a new person of that name. */
    static long employee(String name) {
        return row("hrpi_employee", "person", row("hrpi_person", "name", name));
    }

    /**
     * Keeps the keys in array order, so list assertions also check the order the service returns
     * rows in.
     */
    static List<Long> ids(DynamicObject[] rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add((Long) row.getPkValue());
        }
        return ids;
    }

    @After
    public void tearDown() {
        // Clears the current user id that the quit test sets, so later tests do not see it.
        RequestContext.set(null);
    }

    @Test
    public void syncsNamesCountsAndListsMembers() throws InterruptedException {
        long emp = employee("Li Lei");
        // The rename calls take a person id, so it is read back from the employee's person
        // reference.
        long personId = new HRBaseServiceHelper("hrpi_employee").queryOne(emp).getLong("person_id");
        // m1 carries the stale name "Old" and an open role from 1 March 2024, while m2 already has
        // the person's name, datastatus -1 and a role ending 30 June 2024.
        long m1 = row("tdcs_commorguser", "name", "Old", "person", emp, "comm", 501L, "userstatus", "1",
                "iscurrentversion", "1", "datastatus", "1", "roles", new Date[][]{{d("2024-03-01"), null}});
        long m2 = row("tdcs_commorguser", "name", "Li Lei", "person", emp, "comm", 502L, "userstatus", "1",
                "iscurrentversion", "1", "datastatus", "-1", "roles", new Date[][]{{d("2024-05-01"), d("2024-06-30")}});
        // old is a history version (iscurrentversion "0") for the same employee in comm 501, and
        // the next row is a status "10" row in 501 for another person.
        long old = row("tdcs_commorguser", "person", emp, "comm", 501L, "userstatus", "1", "iscurrentversion", "0");
        row("tdcs_commorguser", "person", employee("Han"), "comm", 501L, "userstatus", "10", "iscurrentversion", "1");

        // The sync is expected to copy the person's name onto m1; the null and 0 ids are passed to
        // show the call returns without throwing.
        service.checkNameIsChange(m1);
        service.checkNameIsChange(null);
        service.checkNameIsChange(0L);
        // The new name is only read after the pool has been idle, waiting up to 5000 ms.
        assertTrue(ThreadPools.awaitIdle(5000));
        assertEquals("Li Lei", USERS.queryOne(m1).getString("name"));

        // Waiting, temp and history rows are not counted.
        assertEquals(1, service.getCommOrgUserSize(501L));
        // For comms 501 and 502 only m1 comes back, so m2 with datastatus -1 is left out.
        assertEquals(Arrays.asList(m1), ids(service.getCommOrgUserSizes(Arrays.asList(501L, 502L))));
        // The employee's work record lists both current rows, m1 and m2, but not the history row
        // old.
        assertEquals(Arrays.asList(m1, m2), ids(service.getPersonCommWorkRecord(emp)));
        // From 1 March to 1 May 2024 both rows match, m1's role starting on the first day and m2's
        // on the last, and m2 is expected first.
        assertEquals(Arrays.asList(m2, m1), ids(service.queryCommUserWorkExpByEmployeeIdAndEffectDate(emp,
                d("2024-03-01"), d("2024-05-01"))));
        // From 2 March to 30 April, strictly between the two role start dates, no row matches.
        assertEquals(0, service.queryCommUserWorkExpByEmployeeIdAndEffectDate(emp, d("2024-03-02"),
                d("2024-04-30")).length);
        // Both ends of the range hold on one role: roles before and after it do not make a match.
        long han = employee("Han Mei");
        // Han Mei's row has one open role starting before the range and one starting after it.
        row("tdcs_commorguser", "person", han, "comm", 503L, "userstatus", "1", "iscurrentversion", "1",
                "roles", new Date[][]{{d("2024-01-01"), null}, {d("2024-09-01"), null}});
        assertEquals(0, service.queryCommUserWorkExpByEmployeeIdAndEffectDate(han, d("2024-03-01"),
                d("2024-05-01")).length);

        // Both updates go by person id, so every row of that person, including the history row
        // old, gets number N9 and name Lei.
        service.updateNumberByPersonId("N9", personId);
        service.updateNameByPersonId("Lei", personId);
        DynamicObject[] renamed = service.queryByPersonId("id,number,name", personId);
        // Three rows are expected, in the order m1, m2, old.
        assertEquals(Arrays.asList(m1, m2, old), ids(renamed));
        for (DynamicObject member : renamed) {
            assertEquals("N9/Lei", member.getString("number") + "/" + member.getString("name"));
        }
    }

    @Test
    public void quitEndsOpenRolesAndSavesAHistoryVersion() {
        long emp = employee("Li Lei");
        RequestContext.get().setCurrUserId(5L);
        long m1 = row("tdcs_commorguser", "person", emp, "boid", 11L, "userstatus", "1", "iscurrentversion", "1",
                "roles", new Date[][]{{d("2020-01-01"), d("2020-12-31")}, {d("2021-01-01"), null},
                        {d("2021-01-01"), d("2999-01-01")}});
        long m2 = row("tdcs_commorguser", "bosuser", 77L, "boid", 12L, "userstatus", "10", "iscurrentversion", "1");
        long exited = row("tdcs_commorguser", "person", emp, "boid", 13L, "userstatus", "0", "iscurrentversion", "1");
        // "00" is text other than "0": a member who left already is selected again.
        row("tdcs_commorguser", "person", emp, "boid", 14L, "userstatus", "00", "iscurrentversion", "1");
        row("tdcs_commorguser", "person", emp, "boid", 11L, "userstatus", "1", "iscurrentversion", "0");

        Date quitDate = d("2025-06-30");
        assertEquals(Arrays.asList(11L, 12L, 14L), service.quit(emp, 77L, quitDate));
        DynamicObject quit = USERS.queryOne(m1);
        assertEquals("00/1/5", quit.getString("userstatus") + "/" + quit.getString("iscurrentversion") + "/"
                + quit.getLong("modifier_id"));
        assertEquals(quitDate, quit.getDate("quitdate"));
        // A role already expired keeps its date; open and later-ending roles end at the quit date.
        List<Date> expiries = new ArrayList<>();
        for (DynamicObject role : quit.getDynamicObjectCollection("roleentry")) {
            expiries.add(role.getDate("roleexpiredate"));
        }
        assertEquals(Arrays.asList(d("2020-12-31"), quitDate, quitDate), expiries);
        assertEquals("00", USERS.queryOne(m2).getString("userstatus"));
        assertEquals("0", USERS.queryOne(exited).getString("userstatus"));
        // The replaced row is kept as a history version, beside the older one that quit left alone.
        DynamicObject[] history = USERS.query("userstatus", new QFilter[]{new QFilter("boid", "=", 11L),
                new QFilter("iscurrentversion", "=", "0"), new QFilter("userstatus", "=", "1")});
        assertEquals(2, history.length);

        assertTrue(service.quit(employee("Nobody"), 0L, quitDate).isEmpty());
    }

    @Test
    public void dueToEffectAndDueToExpire() {
        long comm = 501L;
        long due = row("tdcs_commorguser", "comm", comm, "userstatus", "1", "iscurrentversion", "1",
                "quitdate", d("2024-12-31"));
        long dueToday = row("tdcs_commorguser", "comm", comm, "userstatus", "1", "iscurrentversion", "1",
                "quitdate", d("2025-01-01"));
        row("tdcs_commorguser", "comm", comm, "userstatus", "1", "iscurrentversion", "1", "quitdate", d("2025-01-02"));
        long open = row("tdcs_commorguser", "comm", comm, "userstatus", "1", "iscurrentversion", "1");
        long waiting = row("tdcs_commorguser", "comm", comm, "userstatus", "10", "iscurrentversion", "1",
                "joindate", d("2025-01-01"));
        row("tdcs_commorguser", "comm", comm, "userstatus", "10", "iscurrentversion", "0", "joindate", d("2024-01-01"));

        assertEquals(Arrays.asList(due, dueToday, open), ids(service.getNeedExpireCommUser(d("2025-01-01"))));
        assertEquals(Arrays.asList(waiting), ids(service.getNeedEffectCommUser(d("2025-01-01"))));
        assertEquals(0, service.getNeedEffectCommUser(d("2024-12-31")).length);
    }
}
