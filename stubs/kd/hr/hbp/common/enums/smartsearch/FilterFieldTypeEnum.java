/* Stand-in for the host platform (kd.hr.hbp): field type of a scene filter. */
package kd.hr.hbp.common.enums.smartsearch;

public enum FilterFieldTypeEnum {
    STRING("string"),
    NUMBER("number"),
    MONEY("money"),
    DATETIME("datetime"),
    ENUM("enum"),
    BASE_DATA("basedata"),
    LABEL("label");

    private final String value;

    FilterFieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
