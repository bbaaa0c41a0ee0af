/* Stand-in for the host platform (kd.bos): change flags of a row, one per property ordinal. */
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {
    private final BitSet bizChanged = new BitSet();
    private boolean removedItems;

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }

    public void setBizChanged(boolean changed) {
        if (!changed) {
            bizChanged.clear();
        }
    }

    public boolean isBizChanged(int ordinal) {
        return bizChanged.get(ordinal);
    }

    public boolean isBizChanged() {
        return !bizChanged.isEmpty();
    }

    public void setRemovedItems(Boolean removed) {
        removedItems = Boolean.TRUE.equals(removed);
    }

    public boolean isRemovedItems() {
        return removedItems;
    }
}
