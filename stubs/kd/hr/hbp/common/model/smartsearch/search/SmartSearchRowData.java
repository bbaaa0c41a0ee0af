/* Stand-in for the host platform (kd.hr.hbp): one hit: main fields by alias, nested rows by entity, highlights. */
package kd.hr.hbp.common.model.smartsearch.search;

import java.util.List;
import java.util.Map;

public class SmartSearchRowData {
    private Map<String, SmartSearchData> rowData;
    private Map<String, List<SmartSearchRowData>> nestEntityData;
    private Map<String, Object> highLightData;

    public Map<String, SmartSearchData> getRowData() {
        return rowData;
    }

    public void setRowData(Map<String, SmartSearchData> rowData) {
        this.rowData = rowData;
    }

    public Map<String, List<SmartSearchRowData>> getNestEntityData() {
        return nestEntityData;
    }

    public void setNestEntityData(Map<String, List<SmartSearchRowData>> nestEntityData) {
        this.nestEntityData = nestEntityData;
    }

    public Map<String, Object> getHighLightData() {
        return highLightData;
    }

    public void setHighLightData(Map<String, Object> highLightData) {
        this.highLightData = highLightData;
    }
}
