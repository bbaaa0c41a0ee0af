/* Stand-in for the host platform (kd.hr.hbp): one page of smart-search hits and the sort values of its last row. */
package kd.hr.hbp.common.model.smartsearch.search;

import java.util.List;

public class SmartSearchResp {
    private long totalHits;
    private List<SmartSearchRowData> rowDataList;
    private Object[] objSortValues;

    public long getTotalHits() {
        return totalHits;
    }

    public void setTotalHits(long totalHits) {
        this.totalHits = totalHits;
    }

    public List<SmartSearchRowData> getRowDataList() {
        return rowDataList;
    }

    public void setRowDataList(List<SmartSearchRowData> rowDataList) {
        this.rowDataList = rowDataList;
    }

    public Object[] getObjSortValues() {
        return objSortValues;
    }

    public void setObjSortValues(Object[] objSortValues) {
        this.objSortValues = objSortValues;
    }
}
