package kd.tdc.tdcs.enums.talentpool;

/** In-pool status of a reserve talent (tdcs_reservetalent.inpoolstatus). */
public enum InPoolStatusEnum {
    OUT_POOL("0"),
    IN_POOL("1");

    private final String status;

    InPoolStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
