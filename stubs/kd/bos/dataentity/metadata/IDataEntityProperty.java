/* Stand-in for the host platform (kd.bos): a property of an entity's metadata. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();

    Object getValueFast(Object dataEntity);
}
