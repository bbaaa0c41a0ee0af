/* Stand-in for the host platform (kd.bos): the properties of an entity type, by position and by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        return stream().filter(p -> p instanceof ICollectionProperty).map(p -> (ICollectionProperty) p)
                .collect(Collectors.toList());
    }
}
