/* Stand-in for the host platform (kd.bos): the schedule service (implemented by ScheduleServiceHelper's holder). */
package kd.bos.schedule.api;

public interface ScheduleManager {

    void disableJob(String jobId);

    void disableSchedule(String scheduleId);
}
