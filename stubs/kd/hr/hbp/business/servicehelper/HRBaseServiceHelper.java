/*
 * Stand-in for the host platform (kd.hr.hbp): reads and writes one entity's rows in the stand-in's store. Queries
 * give whole rows (copies), whatever fields are selected.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MemoryStore.type(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.select(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy);
    }

    public DynamicObject queryOne(Object pk) {
        return MemoryStore.find(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return MemoryStore.find(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return MemoryStore.find(entityName, pk);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = MemoryStore.find(entityName, pk);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public boolean isExists(QFilter[] filters) {
        return !MemoryStore.select(entityName, filters, null).isEmpty();
    }

    public boolean isExists(Object pk) {
        return MemoryStore.find(entityName, pk) != null;
    }

    public int count(String entityName, QFilter[] filters) {
        return MemoryStore.select(entityName, filters, null).size();
    }

    /** Saves the row (a new id is set on it when it has none) and returns it. */
    public DynamicObject saveOne(DynamicObject row) {
        return MemoryStore.put(row);
    }

    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            MemoryStore.put(row);
        }
        return rows;
    }

    public void updateDataOne(DynamicObject row) {
        MemoryStore.put(row);
    }

    public void updateDatas(DynamicObject[] rows) {
        save(rows);
    }

    public void deleteOne(Object pk) {
        MemoryStore.remove(entityName, pk);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            MemoryStore.remove(entityName, pk);
        }
    }
}
