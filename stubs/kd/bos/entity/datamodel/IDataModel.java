/* Stand-in for the host platform (kd.bos): the data model behind a form. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    DynamicObject getDataEntity(boolean includeEntry);
}
