/* Stand-in for the host platform (kd.bos): a property holding a collection of rows (entry, multi basedata). */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
