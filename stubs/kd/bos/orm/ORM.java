/* Stand-in for the host platform (kd.bos): id generation and DataSet queries on the stand-in's store. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

/**
 * Ids come from MemoryStore's counter and ignore the entity name; queryDataSet ignores algoKey and
 * keeps each field's first reached value, or null.
 */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return MemoryStore.newId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.newId();
        }
        return ids;
    }

    /** Each row holds the selected fields; a reference gives its id. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject row : MemoryStore.select(entityName, filters, null)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                List<Object> found = MemoryStore.values(row, field.trim());
                values.put(field.trim(), found.isEmpty() ? null : found.get(0));
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
