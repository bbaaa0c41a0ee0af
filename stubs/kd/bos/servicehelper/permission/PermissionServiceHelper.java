/*
 * Stand-in for the host platform (kd.bos): permissions from the store. A row of perm_superuser makes its user a super
 * user (all permissions, all orgs); a row of perm_userperm grants a user the permission item of an entity in an app,
 * in one org or, with allorg, in every org.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        return new HRBaseServiceHelper("perm_superuser").isExists(new QFilter[]{new QFilter("user", "=", userId)});
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return isSuperUser(userId) || grants(userId, appId, entityNum, permItemId).length > 0;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
                                                  String permItemId) {
        List<Long> orgs = new ArrayList<>();
        boolean allOrgs = isSuperUser(userId);
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId)) {
            allOrgs |= grant.getBoolean("allorg");
            long org = grant.getLong("org_id");
            if (org != 0L && !orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(allOrgs, orgs);
    }

    private static DynamicObject[] grants(long userId, String appId, String entityNum, String permItemId) {
        return new HRBaseServiceHelper("perm_userperm").queryOriginalArray("id,org,allorg", new QFilter[]{
                new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)});
    }
}
