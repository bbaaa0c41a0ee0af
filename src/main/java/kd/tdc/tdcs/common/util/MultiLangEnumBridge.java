package kd.tdc.tdcs.common.util;

/**
 * Holds an enum label with its resource id and project, and resolves it in the current language on
 * each call.
 */
public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        super(text, resourceId, project);
    }

    public String getLoadKDString() {
        return loadKDString();
    }
}
