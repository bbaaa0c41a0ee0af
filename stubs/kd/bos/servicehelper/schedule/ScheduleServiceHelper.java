/* Stand-in for the host platform (kd.bos): holds tasks, jobs and schedules with their enabled state in memory. */
package kd.bos.servicehelper.schedule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;

/**
 * Keeps tasks and job and schedule enabled flags in memory; addTask must come before queryTask or
 * disabling, which throw IllegalArgumentException for unknown ids, and disabling only flips the
 * flag that isJobEnabled and isScheduleEnabled read.
 */
public class ScheduleServiceHelper {

    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> JOBS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> SCHEDULES = new ConcurrentHashMap<>();

    /** The schedule service that kd.bos.service.ServiceFactory hands out. */
    public static final ScheduleManager MANAGER = new ScheduleManager() {
        @Override
        public void disableJob(String jobId) {
            disable(JOBS, jobId);
        }

        @Override
        public void disableSchedule(String scheduleId) {
            disable(SCHEDULES, scheduleId);
        }
    };

    public static TaskInfo queryTask(String taskId) {
        TaskInfo task = TASKS.get(taskId);
        if (task == null) {
            throw new IllegalArgumentException("No schedule task " + taskId);
        }
        return task;
    }

    /** Registers a task run of jobId under scheduleId; its job and schedule start enabled. */
    public static TaskInfo addTask(String taskId, String jobId, String scheduleId) {
        TaskInfo task = new TaskInfo();
        task.setId(taskId);
        task.setJobId(jobId);
        task.setScheduleId(scheduleId);
        TASKS.put(taskId, task);
        JOBS.put(jobId, Boolean.TRUE);
        SCHEDULES.put(scheduleId, Boolean.TRUE);
        return task;
    }

    public static boolean isJobEnabled(String jobId) {
        return Boolean.TRUE.equals(JOBS.get(jobId));
    }

    public static boolean isScheduleEnabled(String scheduleId) {
        return Boolean.TRUE.equals(SCHEDULES.get(scheduleId));
    }

    public static void clear() {
        TASKS.clear();
        JOBS.clear();
        SCHEDULES.clear();
    }

    private static void disable(Map<String, Boolean> map, String id) {
        if (!map.containsKey(id)) {
            throw new IllegalArgumentException("No schedule entry " + id);
        }
        map.put(id, Boolean.FALSE);
    }
}
