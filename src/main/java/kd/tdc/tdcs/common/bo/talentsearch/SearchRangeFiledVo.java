package kd.tdc.tdcs.common.bo.talentsearch;

/** A field of a search range and its search mode. */
public class SearchRangeFiledVo {
    private String rangeNumber;
    private String searchMode;

    public String getRangeNumber() {
        return rangeNumber;
    }

    public void setRangeNumber(String rangeNumber) {
        this.rangeNumber = rangeNumber;
    }

    public String getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }
}
