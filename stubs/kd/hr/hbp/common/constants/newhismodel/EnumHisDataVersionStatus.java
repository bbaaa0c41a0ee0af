/* Stand-in for the host platform (kd.hr.hbp): data status of a history-model row. */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    /** A row changed but not yet made a version; counts of members leave it out. */
    TEMP("-1");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
