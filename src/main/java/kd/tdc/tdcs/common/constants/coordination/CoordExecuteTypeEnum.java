package kd.tdc.tdcs.common.constants.coordination;

/** How a coordination task run was started: by the system right after the message, or by the schedule. */
public enum CoordExecuteTypeEnum {
    SYSTEM_EXECUTION("1"),
    SCHEDULED_EXECUTION("2");

    private final String type;

    CoordExecuteTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
