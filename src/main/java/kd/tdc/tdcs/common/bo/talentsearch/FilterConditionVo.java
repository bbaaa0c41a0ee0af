/*
 * Holds one filter of a search scene as a mutable bean: display name, filedType, number,
 * realEntityNumber, two boolean flags and the options offered for it. Getters return exactly what
 * was set, so the option list is shared with the caller that set it and stays null until set.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

/** A filter of the scene with its options. */
public class FilterConditionVo {
    private String displayName;
    private String filedType;
    private String number;
    private String realEntityNumber;
    /**
     * Both flags default to false and are set independently; nothing here stops a filter being
     * both common and custom.
     */
    private boolean commonFilter;
    private boolean customFilter;
    private List<FilterOptionVo> filterOption;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFiledType() {
        return filedType;
    }

    public void setFiledType(String filedType) {
        this.filedType = filedType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRealEntityNumber() {
        return realEntityNumber;
    }

    public void setRealEntityNumber(String realEntityNumber) {
        this.realEntityNumber = realEntityNumber;
    }

    public boolean isCommonFilter() {
        return commonFilter;
    }

    public void setCommonFilter(boolean commonFilter) {
        this.commonFilter = commonFilter;
    }

    public boolean isCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(boolean customFilter) {
        this.customFilter = customFilter;
    }

    public List<FilterOptionVo> getFilterOption() {
        return filterOption;
    }

    public void setFilterOption(List<FilterOptionVo> filterOption) {
        this.filterOption = filterOption;
    }
}
