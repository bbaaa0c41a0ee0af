/* Stand-in for the host platform (kd.hr.hbp): what a search range targets: plain fields or label fields. */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchTargetTypeEnum {
    FIELD("field"),
    LABEL("label");

    private final String value;

    SearchTargetTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value, or null; case is ignored, so the constant name written by JSON resolves too. */
    public static SearchTargetTypeEnum of(String value) {
        for (SearchTargetTypeEnum e : values()) {
            if (e.value.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }
}
