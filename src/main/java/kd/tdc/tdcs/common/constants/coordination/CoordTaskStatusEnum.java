/*
 * Maps each coordination task state to the code stored in taskstatus, read back through getStatus.
 */
package kd.tdc.tdcs.common.constants.coordination;

/** Status of a coordination task (tdcs_coordinationtask.taskstatus). */
public enum CoordTaskStatusEnum {
    TO_BE_EXECUTE("0"),
    EXECUTING("1"),
    SUCCESS("2"),
    /**
     * FALSE marks a failed run.
     */
    FALSE("3"),
    NOT_EXECUTE("4");

    private final String status;

    CoordTaskStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
