/* Stand-in for the host platform (hpfs IHPFSPersonChgService): person-change records (hpfs_chgrecord) from the store. */
package kd.bos.stub.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * A change record's entry rows each tell one changed object: entity (e.g. hrpi_person), chgmode ("0" added,
 * "1" changed, "2" deleted), boid, vidbefore (version before) and idafter (row after).
 */
public class HPFSPersonChgService {

    /** Per entry row a map entity -> {boid, chgmode, vidbefore, idafter}. */
    public Map<String, Object> getChgInfoByRecordId(Long recordId) {
        List<Object> rows = new ArrayList<>();
        DynamicObject record = find(recordId);
        if (record == null) {
            return fail(recordId);
        }
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            rows.add(Collections.singletonMap(entry.getString("entity"), detail(entry)));
        }
        return ok(rows);
    }

    /** Per entry row a map {entity, boid, chgmode, vidbefore, idafter}. */
    public Map<String, Object> getChgInfoDetailByRecordId(Long recordId) {
        List<Object> rows = new ArrayList<>();
        DynamicObject record = find(recordId);
        if (record == null) {
            return fail(recordId);
        }
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            Map<String, Object> row = detail(entry);
            row.put("entity", entry.getString("entity"));
            rows.add(row);
        }
        return ok(rows);
    }

    private static DynamicObject find(Long recordId) {
        return recordId == null ? null : new HRBaseServiceHelper("hpfs_chgrecord").queryOne("id,entryentity", recordId);
    }

    private static Map<String, Object> detail(DynamicObject entry) {
        Map<String, Object> row = new HashMap<>();
        row.put("boid", entry.getLong("boid"));
        row.put("chgmode", entry.getString("chgmode"));
        row.put("vidbefore", entry.getLong("vidbefore"));
        row.put("idafter", entry.getLong("idafter"));
        return row;
    }

    private static Map<String, Object> ok(List<Object> rows) {
        Map<String, Object> data = new HashMap<>();
        data.put("data", rows);
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> fail(Long recordId) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.FALSE);
        result.put("errorMsg", "No change record " + recordId);
        return result;
    }
}
