/* Stand-in for the host platform (hrpi IHRPIPersonService): people, their records and users from the store. */
package kd.bos.stub.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIPersonService {

    /** The person's fields, empty when unknown. */
    public Map<String, Object> getPersonInfo(Long personId) {
        return toMap(new HRBaseServiceHelper("hrpi_person").queryOne(personId));
    }

    public Map<String, Object> getPersonBaseInfo(Long personId) {
        return getPersonInfo(personId);
    }

    /** The person's rows of the given record entity (e.g. hrpi_emptrainfile). */
    public List<Map<String, Object>> listPersonAttachs(Long personId, String entityNumber) {
        return toMaps(new HRBaseServiceHelper(entityNumber).query("", new QFilter[]{new QFilter("person", "=", personId)}, "id"));
    }

    /** The person's current post relations. */
    public List<Map<String, Object>> listEmpposorgrels(Long personId) {
        return toMaps(new HRBaseServiceHelper("hrpi_empposorgrel").query("", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("iscurrentversion", "=", "1")}, "startdate"));
    }

    /**
     * For ids under "person" or "employee": {success, data: id -> {userId, personId}}, only for people that have
     * a user.
     */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        Map<Long, Map<String, Object>> data = new HashMap<>();
        for (Map.Entry<String, List<Long>> ids : idMaps.entrySet()) {
            String path = "employee".equals(ids.getKey()) ? "person." : "";
            String entity = "employee".equals(ids.getKey()) ? "hrpi_employee" : "hrpi_person";
            for (DynamicObject row : new HRBaseServiceHelper(entity).loadDynamicObjectArray(ids.getValue().toArray())) {
                long userId = row.getLong(path + "user.id");
                if (userId != 0L) {
                    Map<String, Object> user = new HashMap<>();
                    user.put("userId", userId);
                    user.put("personId", row.getLong(path + "id"));
                    data.put(row.getLong("id"), user);
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    static List<Map<String, Object>> toMaps(DynamicObject[] rows) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : rows) {
            maps.add(toMap(row));
        }
        return maps;
    }

    /** Plain fields by name, references as their ids under "<name>_id"; empty for no row. */
    static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (row != null) {
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                if (!(property instanceof BasedataProp) && !(property instanceof DynamicCollectionProperty)) {
                    map.put(property.getName(), row.get(property.getName()));
                }
            }
        }
        return map;
    }
}
