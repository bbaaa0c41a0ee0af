/* Stand-in for the host platform (kd.hr.hbp): a filter of a scene with its custom ranges and enum values. */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;

public class SearchFilterBo {
    private String fieldAlias;
    private String displayName;
    private FilterFieldTypeEnum filterFieldType;
    private String realEntityNumber;
    private boolean commonFilter;
    private List<SearchCustomFilterBo> searchCustomFilterList;
    private Map<Object, Object> partFilterValMap;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public FilterFieldTypeEnum getFilterFieldType() {
        return filterFieldType;
    }

    public void setFilterFieldType(FilterFieldTypeEnum filterFieldType) {
        this.filterFieldType = filterFieldType;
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

    public List<SearchCustomFilterBo> getSearchCustomFilterList() {
        return searchCustomFilterList;
    }

    public void setSearchCustomFilterList(List<SearchCustomFilterBo> searchCustomFilterList) {
        this.searchCustomFilterList = searchCustomFilterList;
    }

    public Map<Object, Object> getPartFilterValMap() {
        return partFilterValMap;
    }

    public void setPartFilterValMap(Map<Object, Object> partFilterValMap) {
        this.partFilterValMap = partFilterValMap;
    }
}
