/*
 * Carries one page of a talent search between the front end and the server, generic in the type T
 * of the search response it holds. Paging is driven by pageindex, pagerows and datacount: getStart
 * derives the row offset and getPageCount derives the page count from them, falling back to the
 * stored pageCount only when the count can't be computed. Alongside sit the search parameters and
 * fields, the id-name mapping, sort values and request context such as the event key and error
 * message, all plain mutable properties.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;

/**
 * One page of a talent search, exchanged with the front end as JSON. The page index starts at 1;
 * the page count follows from the data count and the page rows. The filters are built on the
 * server from the request and never travel as JSON.
 */
public class SearchPage<T> {
    /**
     * Defaults give page 1 of 10 rows, so a page built without paging input starts at offset 0.
     */
    private Long pageindex = 1L;
    private Long pagerows = 10L;
    /**
     * Null until a search sets it; while null, getPageCount returns the stored pageCount instead
     * of computing one.
     */
    private Long datacount;
    private Long myattiondatacount;
    private Long pageCount = 0L;
    private SearchParam searchParam = new SearchParam();
    private List<String> searchField = new ArrayList<>();
    private QFilter[] qFilters;
    private T smartSearchResp;
    private Object[] objSortValues;
    private Map<String, String> idNameMapping;
    private String eventKey;
    private Long random;
    private String primaryKey;
    private String errorMessage;
    private Map<String, Object> customParam;

    /** Offset of the first row of this page. */
    public Long getStart() {
        // Both pageindex and pagerows must be non-null, since the arithmetic unboxes them; page 3
        // with 10 rows gives (3 - 1) * 10 = 20.
        return (pageindex - 1) * pagerows;
    }

    public Long getPageCount() {
        if (datacount != null && pagerows != null && pagerows > 0) {
            // Ceiling division: 25 rows at 10 per page give (25 + 9) / 10 = 3 pages, 20 rows give
            // 2, and 0 rows give 0.
            return (datacount + pagerows - 1) / pagerows;
        }
        // Reached when datacount or pagerows is null or pagerows is 0 or less, which also avoids
        // dividing by zero.
        return pageCount;
    }

    public void setPageCount(Long pageCount) {
        this.pageCount = pageCount;
    }

    public Long getPageindex() {
        return pageindex;
    }

    public void setPageindex(Long pageindex) {
        this.pageindex = pageindex;
    }

    public Long getPagerows() {
        return pagerows;
    }

    public void setPagerows(Long pagerows) {
        this.pagerows = pagerows;
    }

    public Long getDatacount() {
        return datacount;
    }

    public void setDatacount(Long datacount) {
        this.datacount = datacount;
    }

    public Long getMyattiondatacount() {
        return myattiondatacount;
    }

    public void setMyattiondatacount(Long myattiondatacount) {
        this.myattiondatacount = myattiondatacount;
    }

    public SearchParam getSearchParam() {
        return searchParam;
    }

    public void setSearchParam(SearchParam searchParam) {
        this.searchParam = searchParam;
    }

    public List<String> getSearchField() {
        return searchField;
    }

    public void setSearchField(List<String> searchField) {
        this.searchField = searchField;
    }

    @JSONField(serialize = false, deserialize = false)
    public QFilter[] getqFilters() {
        return qFilters;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setqFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }

    public T getSmartSearchResp() {
        return smartSearchResp;
    }

    public void setSmartSearchResp(T smartSearchResp) {
        this.smartSearchResp = smartSearchResp;
    }

    public Object[] getObjSortValues() {
        return objSortValues;
    }

    public void setObjSortValues(Object[] objSortValues) {
        this.objSortValues = objSortValues;
    }

    public Map<String, String> getIdNameMapping() {
        return idNameMapping;
    }

    public void setIdNameMapping(Map<String, String> idNameMapping) {
        this.idNameMapping = idNameMapping;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public Long getRandom() {
        return random;
    }

    public void setRandom(Long random) {
        this.random = random;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }
}
