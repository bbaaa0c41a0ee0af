/* Stand-in for the host platform (kd.bos): entity types and their permission control. */
package kd.bos.entity;

import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String entityName) {
        return MemoryStore.type(entityName);
    }

    /** An entity is published by the app whose number is the entity number's prefix ("tdcs" for "tdcs_x"). */
    public static PermissionControlType getPermissionControlType(String entityName) {
        String appNumber = entityName.substring(0, entityName.indexOf('_'));
        return new PermissionControlType(MemoryStore.select("bos_devportal_bizapp",
                new QFilter[]{new QFilter("number", "=", appNumber)}, null).stream()
                .map(app -> String.valueOf(app.getPkValue())).collect(Collectors.toList()));
    }
}
