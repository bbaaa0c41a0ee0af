/* Stand-in for the host platform (kd.hr.hbp): copies the values of one row into another. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** Every property of target that source also has (id, references and entries included) takes source's value. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (source.containsProperty(name)) {
                target.set(name, source.get(name));
            }
        }
    }
}
