/* Stand-in for the host platform (kd.hr.hbp): a field of a search range and how it is matched. */
package kd.hr.hbp.common.model.smartsearch.scene;

import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;

public class SearchRangFieldBo {
    private String rangeNumber;
    private SearchModeEnum searchMode;

    public String getRangeNumber() {
        return rangeNumber;
    }

    public void setRangeNumber(String rangeNumber) {
        this.rangeNumber = rangeNumber;
    }

    public SearchModeEnum getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(SearchModeEnum searchMode) {
        this.searchMode = searchMode;
    }
}
