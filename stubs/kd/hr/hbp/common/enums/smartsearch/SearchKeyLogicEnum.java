/* Stand-in for the host platform (kd.hr.hbp): how several keywords combine: all must match or any may match. */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchKeyLogicEnum {
    AND("and"),
    OR("or");

    private final String value;

    SearchKeyLogicEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value, or null; case is ignored, so the constant name written by JSON resolves too. */
    public static SearchKeyLogicEnum of(String value) {
        for (SearchKeyLogicEnum e : values()) {
            if (e.value.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }
}
