/* Stand-in for the host platform (kd.bos): global ids. */
package kd.bos.id;

import kd.bos.stub.MemoryStore;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return MemoryStore.newId();
    }

    public static String genStringId() {
        return String.valueOf(MemoryStore.newId());
    }
}
