/* Stand-in for the host platform (kd.hr.hbp): how a range field matches a keyword: whole value or contained text. */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchModeEnum {
    EXACT("exact"),
    FUZZY("fuzzy");

    private final String value;

    SearchModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value, or null; case is ignored, so the constant name written by JSON resolves too. */
    public static SearchModeEnum of(String value) {
        for (SearchModeEnum e : values()) {
            if (e.value.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }
}
