/* Stand-in for the host platform (kd.bos): an app as the metadata cache hands it out. */
package kd.bos.entity;

public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
