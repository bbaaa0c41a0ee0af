/*
 * Tests how TenureApplicationService saves performance rows and how PerformanceApplicationService
 * lists them. Each test starts with a cleared in-memory store, current user 7 and one employee.
 * The first test checks that a save adds new rows, updates kept ones and deletes the ids passed in
 * serialized form. The second checks that a save which fails partway leaves the store as it was.
 */
package kd.tdc.tdcs.bussiness.application;

import static kd.tdc.tdcs.bussiness.application.TenureApplicationServiceTest.get;
import static kd.tdc.tdcs.bussiness.application.TenureApplicationServiceTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PerformanceApplicationServiceTest {
    private static final String PERF = "tdcs_performance";
    /**
     * Writes go through the tenure service and reads through the performance service, so each
     * assertion checks the two together.
     */
    private final TenureApplicationService tenure = new TenureApplicationService();
    private final PerformanceApplicationService service = new PerformanceApplicationService();
    private long emp;
    /**
     * Entry rows of an empty tdcs_performanceedit object; each edit(..) appends one, and the whole
     * collection is what save receives.
     */
    private DynamicObjectCollection rows;

    @Before
    public void setUp() {
        MemoryStore.clear();
        // Rows the save writes carry user 7, while stored(..) rows carry creator 3, so the
        // assertions can tell inserted, updated and untouched rows apart.
        RequestContext.get().setCurrUserId(7L);
        emp = put("hrpi_employee");
        rows = new HRBaseServiceHelper("tdcs_performanceedit").generateEmptyDynamicObject()
                .getDynamicObjectCollection("entryentity");
    }

    /**
     * Writes a row straight into the store with source "10", creator 3 and createtime 1000,
     * bypassing the service.
     */
    private long stored(String level, String rangeType, long endDate) {
        return put(PERF, "employee", emp, "level", level, "source", "10", "rangetype", rangeType,
                "check_enddate", new Date(endDate), "creator", 3L, "createtime", new Date(1000));
    }

    /**
     * A performanceId of 0 marks a new row; any other id edits that stored row, and the score is
     * always 88.
     */
    private void edit(long performanceId, String source, String level, String rangeType, long endDate) {
        DynamicObject row = rows.addNew();
        row.set("performance", performanceId);
        row.set("source", source);
        row.set("level", level);
        row.set("rangetype", rangeType);
        row.set("score", new BigDecimal("88"));
        row.set("check_enddate", new Date(endDate));
    }

    /**
     * The deleted ids travel as a Base64-serialized ArrayList, the form save takes.
     */
    private static String ids(Object... ids) {
        return SerializationUtils.serializeToBase64(new ArrayList<>(Arrays.asList(ids)));
    }

    @Test
    public void saveAddsUpdatesAndDeletesExternalRows() {
        long kept = stored("B", "1", 1000);
        long gone = stored("C", "1", 2000);
        edit(0, "10", "S", "1", 5000);
        edit(kept, "10", "A", "1", 3000);
        edit(0, "20", "X", "1", 4000);
        // gone is the only id passed for deletion, while kept appears among the edited rows.
        assertTrue(tenure.save(rows, emp, ids(gone)));

        DynamicObject[] list = service.listPerformanceByEmployee(emp, "1");
        // Two rows remain: the new source "10" row and the updated kept row. Neither gone nor the
        // source "20" row appears in the listing.
        assertEquals(2, list.length);
        // The expected order puts end date 5000 (S) before 3000 (A).
        assertEquals("S", list[0].getString("level"));
        assertEquals(7L, list[0].getLong("creator.id"));
        assertEquals(kept, list[1].getPkValue());
        assertEquals("A", list[1].getString("level"));
        assertEquals(0, new BigDecimal("88").compareTo(list[1].getBigDecimal("score")));
        // The update keeps the original creator 3 and createtime 1000 but sets modifier 7 and a
        // later modifytime.
        assertEquals(3L, list[1].getLong("creator.id"));
        assertEquals(new Date(1000), list[1].getDate("createtime"));
        assertEquals(7L, list[1].getLong("modifier.id"));
        assertTrue(list[1].getDate("modifytime").after(new Date(1000)));
        // A row of range type "2" is listed only under "2", so the listing filters by range type.
        stored("D", "2", 1000);
        assertEquals(1, service.listPerformanceByEmployee(emp, "2").length);
    }

    /** A key the store cannot handle: deleting it fails after the first delete went through. */
    static class BrokenKey implements Serializable {
        /**
         * Hashing this key always throws, so any step that hashes it fails.
         */
        @Override
        public int hashCode() {
            throw new IllegalStateException("store failure");
        }
    }

    @Test
    public void saveRollsBackOnFailure() {
        long first = stored("B", "1", 1000);
        edit(0, "10", "S", "1", 5000);
        // first is deleted before BrokenKey fails, so save returns false.
        assertFalse(tenure.save(rows, emp, ids(first, new BrokenKey())));
        // first still exists, so its delete was undone.
        assertNotNull(get(PERF, first));
        // Only one range "1" row is listed, so the new S row from the failed save was not kept
        // either.
        assertEquals(1, service.listPerformanceByEmployee(emp, "1").length);
    }
}
