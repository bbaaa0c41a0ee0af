package kd.tdc.tdcs.common.constants.coordination;

public final class CoordinationConstants {
    /** A task whose retry count has reached this number is no longer picked up by the schedule. */
    public static final int RETRY_TIME = 3;

    private CoordinationConstants() {
    }
}
