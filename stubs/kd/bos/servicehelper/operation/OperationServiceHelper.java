/* Stand-in for the host platform (kd.bos): runs the "save" and "delete" operations on the stand-in's store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.MemoryStore;

/**
 * Applies save or delete per row to MemoryStore, ignoring option; other keys fail at the first
 * row.
 */
public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] rows,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject row : rows) {
            if ("save".equals(operationKey)) {
                MemoryStore.put(row);
            } else if ("delete".equals(operationKey)) {
                MemoryStore.remove(entityNumber, row.getPkValue());
            } else {
                result.setSuccess(false);
                result.setMessage("Unknown operation " + operationKey);
                return result;
            }
            result.getSuccessPkIds().add(row.getPkValue());
        }
        return result;
    }
}
