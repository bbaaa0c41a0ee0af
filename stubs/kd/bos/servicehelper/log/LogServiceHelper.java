/* Stand-in for the host platform (kd.bos): keeps the business operation log entries in memory. */
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.log.api.OpLogAppInfo;

public class LogServiceHelper {

    private static final List<OpLogAppInfo> LOGS = new ArrayList<>();

    public static synchronized void addLog(OpLogAppInfo logInfo) {
        LOGS.add(logInfo);
    }

    /** The entries added so far, oldest first. */
    public static synchronized List<OpLogAppInfo> getLogs() {
        return new ArrayList<>(LOGS);
    }

    public static synchronized void clear() {
        LOGS.clear();
    }
}
