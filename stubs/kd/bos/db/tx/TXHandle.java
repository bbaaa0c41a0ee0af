/* Stand-in for the host platform (kd.bos): an open transaction; closing it after markRollback undoes its writes. */
package kd.bos.db.tx;

import kd.bos.stub.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final int mark;
    private final boolean outermost;
    private boolean rollback;

    TXHandle(int mark, boolean outermost) {
        this.mark = mark;
        this.outermost = outermost;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            MemoryStore.rollbackTo(mark);
        }
        TX.end(outermost);
    }
}
