/* Stand-in for the host platform (kd.bos): one column of a list. */
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();

    void setFixed(boolean fixed);
}
