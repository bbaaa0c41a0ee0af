/*
 * Supplies fixed widths for the locked name and number columns, looked up by field alias.
 */
package kd.tdc.tdcs.enums.talentsearch;

/** Locked columns of the talent search table: field alias and column width. */
public enum TableSizeEnum {
    PERSON_NAME("name", 120),
    PERSON_NUMBER("number", 140);

    private final String number;
    private final int size;

    TableSizeEnum(String number, int size) {
        this.number = number;
        this.size = size;
    }

    public String getNumber() {
        return number;
    }

    public int getSize() {
        return size;
    }

    public static TableSizeEnum getEnumByCode(String code) {
        for (TableSizeEnum e : values()) {
            // Compares with the constant's own number, so a null code returns null instead of
            // throwing; "name" gives PERSON_NAME, width 120.
            if (e.number.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
