/* Stand-in for the host platform (kd.bos): the org tree's root. */
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {

    /** The platform's root org id (also the default org of RequestContext). */
    public static long getRootOrgId() {
        return 100000L;
    }
}
