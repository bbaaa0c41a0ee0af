/* Stand-in for the host platform (kd.bos): an entity's permission control (the ids of the apps that publish it). */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class PermissionControlType {
    private final List<String> publishApps = new ArrayList<>();

    public PermissionControlType(List<String> publishApps) {
        this.publishApps.addAll(publishApps);
    }

    public List<String> getPublishApps() {
        return publishApps;
    }
}
