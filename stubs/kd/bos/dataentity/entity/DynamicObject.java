/*
 * Stand-in for the host platform (kd.bos): a row of an entity. Values by property; a basedata reference keeps the
 * referenced id (its "<name>_id" property) and loads the referenced row from the store when read; entries and
 * multi basedata hold DynamicObjectCollections. get("a.b.c") follows references and the first entry row.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.stub.MemoryStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Object[] values;
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                values[property.getOrdinal()] = new DynamicObjectCollection(
                        ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType());
            } else if (!(property instanceof BasedataProp)) {
                values[property.getOrdinal()] = ((DynamicProperty) property).defaultValue();
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return values[0];
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("No property " + name + " in " + type.getName());
        }
        return property;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return get(property(name).getOrdinal());
        }
        IDataEntityProperty head = property(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        Object value = get(head.getOrdinal());
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        if (head instanceof BasedataProp) {
            return value == null ? null : ((DynamicObject) value).get(rest);
        }
        throw new IllegalArgumentException("No property " + name + " in " + type.getName());
    }

    public Object get(int ordinal) {
        IDataEntityProperty property = type.getProperties().get(ordinal);
        if (property instanceof BasedataProp) {
            if (values[ordinal] == null) {
                Object id = values[ordinal + 1];
                if (id == null || Long.valueOf(0L).equals(id)) {
                    return null;
                }
                values[ordinal] = MemoryStore.loadRef(((BasedataProp) property).getBaseEntityId(), id);
            }
        }
        return values[ordinal];
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = property(name);
        int ordinal = property.getOrdinal();
        if (name.endsWith("_id") && ordinal > 0 && type.getProperties().get(ordinal - 1) instanceof BasedataProp) {
            ordinal--;
            property = type.getProperties().get(ordinal);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
        }
        if (property instanceof BasedataProp) {
            if (value instanceof DynamicObject) {
                values[ordinal] = value;
                values[ordinal + 1] = MemoryStore.normalizeId(((DynamicObject) value).getPkValue());
            } else {
                values[ordinal] = null;
                values[ordinal + 1] = value == null ? 0L : MemoryStore.normalizeId(value);
            }
            state.setBizChanged(ordinal + 1, true);
        } else if (property instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values[ordinal];
            rows.clear();
            if (value != null) {
                for (Object row : (Collection<?>) value) {
                    rows.add(MemoryStore.copy((DynamicObject) row));
                }
            }
        } else {
            values[ordinal] = value;
        }
        state.setBizChanged(ordinal, true);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    /** Raw slot access for the store's copies: refs as ids, no loading. */
    public Object getRaw(int ordinal) {
        return values[ordinal];
    }

    public void setRaw(int ordinal, Object value) {
        values[ordinal] = value;
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }
}
