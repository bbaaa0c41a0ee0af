package kd.tdc.tdcs.common.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds an enum label with its resource id and project, and resolves it in the current language on
 * each call.
 */
public class MultiLangEnumBridge {
    private final String text;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String getLoadKDString() {
        return ResManager.loadKDString(text, resourceId, project);
    }
}
