/*
 * Drives CoordinationApplicationService and CoordinationTaskDomainService against an in-memory
 * store to pin down the coordination flow: a saved message gets one task per valid subscriber with
 * its msgsubno, each task calls the subscriber's method on a thread pool, and callBackResult
 * updates the task, logs the outcome and marks the message consumed once every valid subscriber
 * has a task. Further tests cover which tasks a scheduled run picks up, how retries are counted
 * and how overlong executing tasks fail. setUp must run first, as every subscriber row points at
 * the cloud and app it saves.
 */
package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService;

public class CoordinationApplicationServiceTest {
    /** What the subscriber service received: {message id, task parameters}. */
    static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<Object[]>());

    /** Subscriber service of the test app "tdct" (src/test/resources/stub-services.properties). */
    public static class Subscriber {
        /**
         * Reports success by echoing the task parameters back with taskStatus 2 and taskInfo done
         * through callBackResult, so the task id in them selects the task to update.
         */
        public void consume(DynamicObject msg, Map<String, Object> param) {
            CALLS.add(new Object[]{msg.getLong("id"), param});
            Map<String, Object> result = new HashMap<>(param);
            result.put("taskStatus", "2");
            result.put("taskInfo", "done");
            new CoordinationApplicationService().callBackResult(msg, result);
        }

        /**
         * Throws instead of calling back, so the service itself must record the failure; the tests
         * expect status 3 with the exception message as the task info.
         */
        public void reject(DynamicObject msg, Map<String, Object> param) {
            CALLS.add(new Object[]{msg.getLong("id"), param});
            throw new IllegalStateException("rejected");
        }
    }

    private final CoordinationApplicationService service = new CoordinationApplicationService();
    private final CoordinationTaskDomainService taskService = new CoordinationTaskDomainService();
    private long cloud;
    private long app;
    private int taskNo;

    @Before
    public void setUp() {
        MemoryStore.clear();
        // CALLS is static, so it must be cleared along with the store or calls from earlier tests
        // would be counted.
        CALLS.clear();
        cloud = save("bos_devportal_bizcloud", "number", "TDC").getLong("id");
        app = save("bos_devportal_bizapp", "number", "TDCT").getLong("id");
    }

    /**
     * pairs alternate field name and value, so an odd count reads past the end of the array.
     */
    private static DynamicObject save(String entity, Object... pairs) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return helper.saveOne(row);
    }

    /**
     * Re-reads the row by id, so assertions see what the services stored rather than the copy the
     * test holds.
     */
    private static DynamicObject load(String entity, DynamicObject row) {
        return new HRBaseServiceHelper(entity).queryOne(row.getLong("id"));
    }

    private static DynamicObject[] tasks() {
        return new HRBaseServiceHelper("tdcs_coordinationtask").query("id", null);
    }

    private static Set<Long> ids(DynamicObject... rows) {
        return Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * subStatus 1 makes the subscriber count as valid and 0 leaves it out; execMode 10 lets the
     * scheduled task list pick its tasks up while 20 does not, as the retry test shows.
     */
    private DynamicObject subscriber(String subNo, String method, String subStatus, String execMode) {
        return save("tdcs_coordsubscriber", "msgsubno", subNo, "consumercloud", cloud, "consumerapp", app,
                "consumerservice", "ICoordTestService", "consumermethod", method, "execmode", execMode,
                "substatus", subStatus, "status", "C", "enable", "1");
    }

    /**
     * Creates a task directly in the given state, bypassing createCoordinationTasks, so tests can
     * set status, retry count and start date freely.
     */
    private DynamicObject task(DynamicObject msg, DynamicObject sub, String status, int retry, Date start) {
        return save("tdcs_coordinationtask", "number", "T" + (++taskNo), "coordinationmsg", msg, "coordsubscriber", sub,
                "taskstatus", status, "retrycount", retry, "startdate", start, "status", "C", "enable", "1");
    }

    private static Map<String, Object> result(DynamicObject task, String status, String info) {
        Map<String, Object> result = new HashMap<>();
        result.put("taskId", task.getLong("id"));
        result.put("taskStatus", status);
        result.put("taskInfo", info);
        result.put("execType", "2");
        result.put("startDate", new Date());
        return result;
    }

    @Test
    public void savesMessagesAndRunsOneTaskPerValidSubscriber() throws Exception {
        save("tdcs_coordpublisher", "msgno", "M1", "msgsubno", "S1", "substatus", "0", "status", "C", "enable", "1");
        save("tdcs_coordpublisher", "msgno", "M2", "msgsubno", "S2", "substatus", "1", "status", "C", "enable", "1");
        DynamicObject ok = subscriber("S1", "consume", "1", "10");
        DynamicObject bad = subscriber("S1", "reject", "1", "10");
        subscriber("S1", "consume", "0", "10");
        subscriber("S2", "consume", "1", "10");

        service.subscribeInDomainCoordMsg(Collections.singletonList("S1"));
        // S1 is held by two subscriptions and stays subscribed.
        service.unsubscribeInDomainCoordMsg(Arrays.asList("S1", "S2"));
        assertEquals("1", service.queryCoordPublisher("M1").getString("substatus"));
        assertEquals("0", service.queryCoordPublisher("M2").getString("substatus"));

        DynamicObject registration = new HRBaseServiceHelper("tdcs_coordinationmsg").generateEmptyDynamicObject();
        registration.set("msgcenterbo", 77L);
        registration.set("name", "Hire");
        registration.set("msgsubno", "S1");
        registration.set("msgcloud", cloud);
        registration.set("msgapp", app);
        // The status set here is overwritten on save: the stored message comes back with B.
        registration.set("msgstatus", "A");
        assertFalse(service.isCoordinationMsgExists(77L));
        DynamicObject msg = service.saveHRBizCoordinationMsg(registration);
        assertTrue(service.isCoordinationMsgExists(77L));
        assertEquals("B", load("tdcs_coordinationmsg", msg).getString("msgstatus"));

        Map<String, Object> info = new HashMap<>();
        info.put("name", "Move");
        info.put("msgsubno", "S9");
        // With no id in the map a new message is created; putting the returned id in and saving
        // again updates that row instead of adding one.
        DynamicObject inDomain = service.saveTDCBizCoordinationMsg(info);
        info.put("id", inDomain.getLong("id"));
        info.put("name", "Moved");
        service.saveTDCBizCoordinationMsg(info);
        assertEquals("Moved", load("tdcs_coordinationmsg", inDomain).getString("name"));

        // Only the last call yields tasks: null, a message whose msgsubno S9 has no subscribers
        // and a message with no msgsubno all produce none.
        service.createCoordinationTasks(null);
        service.createCoordinationTasks(inDomain);
        service.createCoordinationTasks(save("tdcs_coordinationmsg", "name", "none"));
        service.createCoordinationTasks(msg);
        // Tasks run on a thread pool, so the assertions below must wait for it to go idle, up to
        // ten seconds.
        assertTrue(ThreadPools.awaitIdle(10000));

        DynamicObject[] created = tasks();
        // Two tasks, for ok and bad: the S1 subscriber with substatus 0 and the S2 subscriber get
        // none.
        assertEquals(2, created.length);
        assertEquals(2, CALLS.size());
        for (Object[] call : CALLS) {
            assertEquals(msg.getLong("id"), call[0]);
            Map<?, ?> param = (Map<?, ?>) call[1];
            assertTrue(ids(created).contains(param.get("taskId")));
            assertEquals("1", param.get("execType"));
            assertNotNull(param.get("startDate"));
        }
        DynamicObject done = Arrays.stream(created).filter(t -> t.getLong("coordsubscriber_id") == ok.getLong("id")).findFirst().get();
        DynamicObject failed = Arrays.stream(created).filter(t -> t.getLong("coordsubscriber_id") == bad.getLong("id")).findFirst().get();
        // The done task took its status and info from the subscriber's callback; the failed one
        // took 3 and the exception message from the service.
        assertEquals("2", done.getString("taskstatus"));
        assertEquals("done", done.getString("taskexecinfo"));
        assertEquals("3", failed.getString("taskstatus"));
        assertEquals("rejected", failed.getString("taskexecinfo"));
        // Both valid subscribers now have tasks, so the message moves from B to A.
        assertEquals("A", load("tdcs_coordinationmsg", msg).getString("msgstatus"));

        DynamicObject[] logs = service.queryLogByTaskNumber(failed.getString("number"));
        assertEquals(1, logs.length);
        assertEquals("rejected", logs[0].getString("description"));
        // The pause gives the next log a later time, so the newest-first order of
        // queryLogByTaskNumber is deterministic.
        Thread.sleep(5);
        // A callback on a failed task still updates it and adds a second log rather than replacing
        // the first.
        service.callBackResult(msg, result(failed, "2", "again"));
        logs = service.queryLogByTaskNumber(failed.getString("number"));
        assertEquals(Arrays.asList("again", "rejected"),
                Arrays.asList(logs[0].getString("description"), logs[1].getString("description")));

        service.updateTaskStatus(tasks(), "4", "stopped");
        for (DynamicObject t : tasks()) {
            assertEquals("4", t.getString("taskstatus"));
            assertEquals("stopped", t.getString("taskexecinfo"));
        }
    }

    @Test
    public void messageIsConsumedOnceEveryValidSubscriberHasATask() {
        DynamicObject a = subscriber("S1", "consume", "1", "10");
        DynamicObject b = subscriber("S1", "consume", "1", "10");
        subscriber("S1", "consume", "0", "10");
        DynamicObject msg = save("tdcs_coordinationmsg", "msgsubno", "S1", "msgstatus", "B");
        DynamicObject other = save("tdcs_coordinationmsg", "msgsubno", "S1", "msgstatus", "B");
        DynamicObject first = task(msg, a, "1", 0, new Date());
        // A task for subscriber b on another message, which must not count toward msg.
        task(other, b, "1", 0, new Date());

        service.callBackResult(msg, result(first, "2", null));
        assertEquals("2", load("tdcs_coordinationtask", first).getString("taskstatus"));
        // Still B: b has no task for msg yet, and the invalid subscriber is not required.
        assertEquals("B", load("tdcs_coordinationmsg", msg).getString("msgstatus"));

        DynamicObject second = task(msg, b, "1", 0, new Date());
        service.callBackResult(msg, result(second, "2", null));
        // With tasks for both a and b the message turns to A; the callback that completes the set
        // triggers it.
        assertEquals("A", load("tdcs_coordinationmsg", msg).getString("msgstatus"));
    }

    @Test
    public void scheduledRunsTakeTasksBelowTheRetryLimitAndCountEachRetry() {
        DynamicObject sched = subscriber("S1", "reject", "1", "10");
        DynamicObject direct = subscriber("S1", "reject", "1", "20");
        DynamicObject msg = save("tdcs_coordinationmsg", "msgsubno", "S1", "msgstatus", "A");
        Date start = new Date();
        DynamicObject failed = task(msg, sched, "3", 2, start);
        DynamicObject waiting = task(msg, sched, "0", 0, start);
        // Left out of the list: a retry count of 3 has reached RETRY_TIME.
        task(msg, sched, "3", 3, start);
        // Left out as well: status 1 tasks are executing, not waiting or failed.
        task(msg, sched, "1", 0, start);
        // Left out because its subscriber runs in mode 20, even though it failed with no retries.
        task(msg, direct, "3", 0, start);
        DynamicObject[] list = taskService.getTaskList();
        assertEquals(ids(failed, waiting), ids(list));

        DynamicObject picked = Arrays.stream(list).filter(t -> t.getLong("id") == failed.getLong("id")).findFirst().get();
        // execType 2 is a scheduled run, which raises the retry count from 2 to 3; the subscriber
        // fails again, so status and info are rewritten.
        taskService.execute(picked, "2");
        DynamicObject after = load("tdcs_coordinationtask", failed);
        assertEquals(3, after.getInt("retrycount"));
        assertEquals("3", after.getString("taskstatus"));
        assertEquals("rejected", after.getString("taskexecinfo"));
        // Having reached the limit, the failed task drops out of the next scheduled list.
        assertEquals(ids(waiting), ids(taskService.getTaskList()));

        // A system run is no retry.
        taskService.execute(load("tdcs_coordinationtask", waiting), "1");
        assertEquals(0, load("tdcs_coordinationtask", waiting).getInt("retrycount"));
    }

    @Test
    public void tasksExecutingTooLongFailWithALog() {
        DynamicObject sub = subscriber("S1", "consume", "1", "10");
        DynamicObject msg = save("tdcs_coordinationmsg", "msgsubno", "S1", "msgstatus", "A");
        long now = System.currentTimeMillis();
        DynamicObject late = task(msg, sub, "1", 0, new Date(now - 3 * 3600000L));
        DynamicObject recent = task(msg, sub, "1", 0, new Date(now - 3600000L));
        DynamicObject waiting = task(msg, sub, "0", 0, new Date(now - 3 * 3600000L));

        // With a limit of 2, an executing task started three hours ago times out and one started
        // an hour ago does not.
        taskService.dealWithOverTimeTask(2);
        DynamicObject after = load("tdcs_coordinationtask", late);
        assertEquals("3", after.getString("taskstatus"));
        assertNotNull(after.getDate("enddate"));
        assertEquals("1", load("tdcs_coordinationtask", recent).getString("taskstatus"));
        // A waiting task with the same old start date is left alone; only executing tasks time out
        // here.
        assertEquals("0", load("tdcs_coordinationtask", waiting).getString("taskstatus"));

        DynamicObject[] logs = new HRBaseServiceHelper("tdcs_coordtasklog").query("id", null);
        assertEquals(1, logs.length);
        assertEquals(late.getLong("id"), logs[0].getLong("task_id"));
        assertEquals("3", logs[0].getString("taskstatus"));
        // The log text includes the limit that was exceeded.
        assertTrue(logs[0].getString("description").contains("2"));
    }
}
