/* Stand-in for the host platform (kd.bos): a data model holding one data entity. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class StubDataModel implements IDataModel {
    private final DynamicObject dataEntity;

    public StubDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }
}
