/* Stand-in for the host platform (kd.bos): a scheduled task run, naming its job and schedule. */
package kd.bos.schedule.api;

public class TaskInfo {

    private String id;
    private String jobId;
    private String scheduleId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
}
