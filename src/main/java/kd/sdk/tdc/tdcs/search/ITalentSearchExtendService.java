package kd.sdk.tdc.tdcs.search;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;

/** Extension point of the talent search, loaded through the plugin proxy. */
public interface ITalentSearchExtendService {

    /** Before a search: may add or remove filters in the live list. */
    void setSearchQFilter(List<QFilter> qFilters);

    /** Before a search: may add or remove field aliases in the live list. */
    void setSearchField(List<String> fields);

    /** For each result row: may change the row map sent to the front end. */
    void rowRender(SmartSearchRowData sourceRowData, Map<String, Object> targetRowData);

    /** After a search: user id, name, keyword, page number, time, client and result count. */
    void search(Map<String, Object> map);

    /** When a result's detail is opened: the id of the search it came from and the employee. */
    void viewDetail(String searchId, Long empId);
}
