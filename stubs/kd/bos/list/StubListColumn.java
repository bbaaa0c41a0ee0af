/* Stand-in for the host platform (kd.bos): an in-memory list column. */
package kd.bos.list;

public class StubListColumn implements IListColumn {
    private final String listFieldKey;
    private boolean fixed;

    public StubListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }
}
