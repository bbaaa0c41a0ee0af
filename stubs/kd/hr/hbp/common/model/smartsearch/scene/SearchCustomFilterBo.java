/* Stand-in for the host platform (kd.hr.hbp): a custom range of a scene filter: key, name and rule. */
package kd.hr.hbp.common.model.smartsearch.scene;

public class SearchCustomFilterBo {
    private String key;
    private String name;
    private String filterRule;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilterRule() {
        return filterRule;
    }

    public void setFilterRule(String filterRule) {
        this.filterRule = filterRule;
    }
}
