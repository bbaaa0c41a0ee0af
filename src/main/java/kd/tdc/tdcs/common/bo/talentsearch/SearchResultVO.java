/*
 * Groups what one talent search returns for display: the column heads, then the same hits as table
 * rows and as card rows, each row a map from key to value, plus two string settings for the search
 * match column. All properties are plain mutable references with no defaults.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;
import java.util.Map;

/** Result of a talent search: table head, table rows, card rows and the search match column settings. */
public class SearchResultVO {
    private List<SearchResultTableHead> tableHead;
    private List<Map<String, Object>> valueList;
    private List<Map<String, Object>> cardList;
    /**
     * Kept as raw strings; their names follow the talentsearchsearchlineseq and isshowsearchmatch
     * configuration parameters.
     */
    private String searchLineSeq;
    private String showSearchLine;

    public List<SearchResultTableHead> getTableHead() {
        return tableHead;
    }

    public void setTableHead(List<SearchResultTableHead> tableHead) {
        this.tableHead = tableHead;
    }

    public List<Map<String, Object>> getValueList() {
        return valueList;
    }

    public void setValueList(List<Map<String, Object>> valueList) {
        this.valueList = valueList;
    }

    public List<Map<String, Object>> getCardList() {
        return cardList;
    }

    public void setCardList(List<Map<String, Object>> cardList) {
        this.cardList = cardList;
    }

    public String getSearchLineSeq() {
        return searchLineSeq;
    }

    public void setSearchLineSeq(String searchLineSeq) {
        this.searchLineSeq = searchLineSeq;
    }

    public String getShowSearchLine() {
        return showSearchLine;
    }

    public void setShowSearchLine(String showSearchLine) {
        this.showSearchLine = showSearchLine;
    }
}
