package kd.tdc.tdcs.common.bo.talentsearch;

/** An option of a filter: id, name and, for a custom range, its rule. */
public class FilterOptionVo {
    private String id;
    private String filterName;
    private String filterRule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterRule() {
        return filterRule;
    }

    public void setFilterRule(String filterRule) {
        this.filterRule = filterRule;
    }
}
