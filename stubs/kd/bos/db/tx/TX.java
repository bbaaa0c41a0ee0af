/* Stand-in for the host platform (kd.bos): opens transactions on the stand-in's store (nested ones join). */
package kd.bos.db.tx;

import kd.bos.stub.MemoryStore;

public final class TX {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private TX() {
    }

    public static TXHandle required() {
        return required("");
    }

    public static TXHandle required(String name) {
        int depth = DEPTH.get();
        DEPTH.set(depth + 1);
        return new TXHandle(MemoryStore.journalMark(), depth == 0);
    }

    static void end(boolean outermost) {
        DEPTH.set(DEPTH.get() - 1);
        if (outermost) {
            MemoryStore.closeJournal();
        }
    }
}
