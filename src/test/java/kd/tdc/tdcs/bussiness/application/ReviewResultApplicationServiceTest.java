/*
 * Tests ReviewResultApplicationService on review results built from maps of employee, activity,
 * position and finish date. Each test starts with a cleared store and one employee. The first test
 * checks that results for a new activity are added and one already stored for the same activity is
 * overwritten. It also checks the listing order and the date cutoff. The second checks that a
 * batch failing after its first row saves nothing.
 */
package kd.tdc.tdcs.bussiness.application;

import static kd.tdc.tdcs.bussiness.application.TalentSearchTalentFileTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

public class ReviewResultApplicationServiceTest {
    private final ReviewResultApplicationService service = new ReviewResultApplicationService();
    private long emp;

    @Before
    public void setUp() {
        MemoryStore.clear();
        emp = save("hrpi_employee", "number", "E1");
    }

    /**
     * Builds one input row for the shared employee; finish is epoch milliseconds.
     */
    private Map<String, Object> data(long activity, String position, long finish) {
        Map<String, Object> row = new HashMap<>();
        row.put("employee", emp);
        row.put("reviewactivity", activity);
        row.put("reviewposition", position);
        row.put("actfinishdate", new Date(finish));
        return row;
    }

    @Test
    public void addsNewAndUpdatesExistingResults() {
        service.generateReviewResultData(Arrays.asList(data(1L, "A", 1000L), data(2L, "B", 2000L)));
        // Activity 2 already exists, so C replaces B; activity 3 is new and adds D.
        service.generateReviewResultData(Arrays.asList(data(2L, "C", 3000L), data(3L, "D", 4000L)));
        DynamicObject[] results = service.listReviewResult(emp);
        // Three results remain for activities 1, 2 and 3, listed by finish date newest first: D at
        // 4000, C at 3000, A at 1000.
        assertEquals(3, results.length);
        assertEquals("D", results[0].getString("reviewposition"));
        assertEquals("C", results[1].getString("reviewposition"));
        assertEquals("A", results[2].getString("reviewposition"));
        // The cutoff 3000 includes the result finishing exactly at 3000, leaving activities 2 and
        // 1.
        DynamicObject[] upTo = service.listReviewResult(emp, new Date(3000L));
        assertEquals(2, upTo.length);
        assertEquals(2L, upTo[0].getLong("reviewactivity"));
        // A second employee has no results, so the listing is scoped to the employee.
        assertEquals(0, service.listReviewResult(save("hrpi_employee", "number", "E2")).length);
    }

    @Test
    public void aFailedUpdateSavesNothing() {
        service.generateReviewResultData(new ArrayList<>(Arrays.asList(data(1L, "A", 1000L))));
        // The existing result's row cannot be read when it is updated, after the new row was added.
        Map<String, Object> broken = new HashMap<String, Object>(data(1L, "B", 2000L)) {
            // Reading reviewposition always throws, so only the update of activity 1 fails.
            @Override
            public Object get(Object key) {
                if ("reviewposition".equals(key)) {
                    throw new IllegalStateException("unreadable");
                }
                return super.get(key);
            }
        };
        // The new row C comes first, so it is processed before the failing update.
        List<Map<String, Object>> batch = Arrays.asList(data(2L, "C", 3000L), broken);
        assertThrows(IllegalStateException.class, () -> service.generateReviewResultData(batch));
        DynamicObject[] results = service.listReviewResult(emp);
        // Only A remains, so the insert of C was discarded and A was left unchanged.
        assertEquals(1, results.length);
        assertEquals("A", results[0].getString("reviewposition"));
    }
}
