/* Stand-in for the host platform (kd.hr.hbp): what a search looks in: all searchable fields or the fields of one range. */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchCategoryEnum {
    ALL("all"),
    RANGE("range");

    private final String value;

    SearchCategoryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value, or null; case is ignored, so the constant name written by JSON resolves too. */
    public static SearchCategoryEnum of(String value) {
        for (SearchCategoryEnum e : values()) {
            if (e.value.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }
}
