/* Stand-in for the host platform (kd.bos): an entity type built from its metadata JSON (metadata/<entity>.json). */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObjectType {
    private static final String SIMPLE_KINDS = ",text,long,int,decimal,boolean,date,";
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    /** Properties: "id" first, then each of the JSON object's; an entry also gets "seq". */
    public DynamicObjectType(String name, JSONObject meta, boolean entry) {
        this.name = name;
        add(new DynamicProperty("id", "long"));
        if (entry && !meta.containsKey("seq")) {
            add(new DynamicProperty("seq", "int"));
        }
        for (Map.Entry<String, Object> field : meta.entrySet()) {
            String key = field.getKey();
            Object type = field.getValue();
            if ("id".equals(key)) {
                continue;
            }
            if (type instanceof JSONObject) {
                add(new EntryProp(key, new DynamicObjectType(key, (JSONObject) type, true)));
            } else if (type.toString().startsWith("multi:")) {
                JSONObject item = new JSONObject();
                item.put("fbasedataid", type.toString().substring("multi:".length()));
                add(new MulBasedataProp(key, new DynamicObjectType(key, item, true)));
            } else if (SIMPLE_KINDS.contains("," + type + ",")) {
                add(new DynamicProperty(key, type.toString()));
            } else {
                add(new BasedataProp(key, type.toString()));
                add(new DynamicProperty(key + "_id", "long"));
            }
        }
    }

    private void add(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }
}
