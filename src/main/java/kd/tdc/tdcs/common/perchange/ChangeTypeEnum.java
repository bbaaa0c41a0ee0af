/*
 * Lets callers classify a change category id through static lookups that never throw.
 */
package kd.tdc.tdcs.common.perchange;

/**
 * Person change categories the tenure relations react to, by change category id. Update types
 * create or refresh an appointment relation; failure types end one.
 */
public enum ChangeTypeEnum {
    ENTRY(1010L, true, false),
    TRANSFER(1020L, true, false),
    TURNOVER(1030L, false, true),
    RETIRED(1040L, false, true);

    private final long number;
    private final boolean updateRelational;
    private final boolean failureRelational;

    ChangeTypeEnum(long number, boolean updateRelational, boolean failureRelational) {
        this.number = number;
        this.updateRelational = updateRelational;
        this.failureRelational = failureRelational;
    }

    public long getNumber() {
        return number;
    }

    /**
     * Scans every constant in declaration order and returns null for an id none of them has, such
     * as 1050.
     */
    public static ChangeTypeEnum getEnumByNumber(long number) {
        for (ChangeTypeEnum type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }

    public static boolean isUpdateRelational(long number) {
        ChangeTypeEnum type = getEnumByNumber(number);
        // An unknown id gives false rather than throwing: 1010 gives true, 1030 and 1050 give
        // false.
        return type != null && type.updateRelational;
    }

    public static boolean isFailureRelational(long number) {
        ChangeTypeEnum type = getEnumByNumber(number);
        // Likewise false for unknown ids; as no constant sets both flags, at most one of the two
        // checks holds for an id.
        return type != null && type.failureRelational;
    }
}
