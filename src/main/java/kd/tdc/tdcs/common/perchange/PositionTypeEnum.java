package kd.tdc.tdcs.common.perchange;

/** Position mode of an employee's post relation (apositiontype). */
public enum PositionTypeEnum {
    STANDARD_POSITION("0"),
    POSITION("1"),
    JOB("2");

    private final String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
