/*
 * Checks the abstract upgrade task that creates one table per configured name on a database route
 * and then disables its own scheduled job and schedule. A small subclass supplies the table names
 * and route key. Each test drops all objects on the route, clears the scheduler, runs the task and
 * inspects the information schema. The expected names show t_hr_abc becoming table T_HR_ABCUSEREG
 * with key PK_HR_ABCUSEREG and three IDX_ indexes.
 */
package kd.tdc.tdcs.bussiness.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class CreateUseRegUpgradeTaskTest {
    /**
     * The task and the schema queries both use this route, so the checks see the tables the task
     * made.
     */
    private static final DBRoute ROUTE = DBRoute.of("i10_usereg");

    /** An app's own upgrade task naming its tables. */
    private static class UpgradeTask extends AbstractCreateUseRegUpgradeTask {
        /**
         * The names are returned to the task as given, including an empty or null array.
         */
        private final String[] names;

        UpgradeTask(String... names) {
            this.names = names;
        }

        @Override
        protected String[] originalTableNames() {
            return names;
        }

        @Override
        protected String dbRouteKey() {
            return ROUTE.getRouteKey();
        }
    }

    @Before
    public void setUp() {
        // Dropping all objects and clearing the scheduler gives each test an empty schema and task
        // list.
        DB.execute(ROUTE, "DROP ALL OBJECTS", null);
        ScheduleServiceHelper.clear();
    }

    private static void run(AbstractCreateUseRegUpgradeTask task) {
        // Registers task1 with job1 and schedule1 so the task can find them through its id; the
        // asserts check that each run disabled both.
        ScheduleServiceHelper.addTask("task1", "job1", "schedule1");
        task.setTaskId("task1");
        task.execute(RequestContext.get(), Collections.<String, Object>emptyMap());
        assertFalse(ScheduleServiceHelper.isJobEnabled("job1"));
        assertFalse(ScheduleServiceHelper.isScheduleEnabled("schedule1"));
    }

    private static List<String> names(String sql) {
        // Collects the first column sorted, so comparisons do not depend on the order the database
        // returns rows in.
        return DB.query(ROUTE, sql, null, rs -> {
            List<String> out = new ArrayList<>();
            while (rs.next()) {
                out.add(rs.getString(1));
            }
            Collections.sort(out);
            return out;
        });
    }

    private static String tables() {
        return names("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'").toString();
    }

    private static String indexes() {
        // Only index names starting with IDX are listed, which leaves out any index the database
        // makes for the primary key.
        return names("SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_NAME = 'T_HR_ABCUSEREG'"
                + " AND INDEX_NAME LIKE 'IDX%'").toString();
    }

    @Test
    public void createsTableWithKeyAndIndexesThenDisablesItself() {
        // Only t_hr_abc yields a table; the blank name and hr_xyz create nothing.
        run(new UpgradeTask("t_hr_abc", " ", "hr_xyz"));
        assertEquals("[T_HR_ABCUSEREG]", tables());
        assertEquals("[PK_HR_ABCUSEREG]", names("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
                + " WHERE TABLE_NAME = 'T_HR_ABCUSEREG' AND CONSTRAINT_TYPE = 'PRIMARY KEY'").toString());
        assertEquals("[IDX_HR_ABCUSEREG_1, IDX_HR_ABCUSEREG_2, IDX_HR_ABCUSEREG_3]", indexes());
    }

    @Test
    public void rerunSkipsTheExistingTableAndEmptyNamesOnlyDisable() {
        run(new UpgradeTask("t_hr_abc"));
        DB.execute(ROUTE, "DROP INDEX IDX_HR_ABCUSEREG_2", null);
        run(new UpgradeTask("t_hr_abc"));
        // The existing table is skipped whole, so its dropped index is not created again.
        assertEquals("[IDX_HR_ABCUSEREG_1, IDX_HR_ABCUSEREG_3]", indexes());

        DB.execute(ROUTE, "DROP ALL OBJECTS", null);
        // An empty array and a null array both only disable the job and schedule, leaving no
        // tables.
        run(new UpgradeTask());
        run(new UpgradeTask((String[]) null));
        assertEquals("[]", tables());
    }
}
