/* Stand-in for the host platform (kd.bos): special data permissions from the store (bos_specialdataperm). */
package kd.bos.entity.filter;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;
import kd.bos.time.TimeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionFilterUtil {

    /**
     * A row of bos_specialdataperm grants userid the data row dataid of the entity for the permission item.
     * Data rows named in any grant are special: the filter hides those not granted to the current user,
     * null when there is nothing to hide.
     */
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNumber, String permItem,
                                                         TimeService timeService, UserService userService) {
        QFilter scope = new QFilter("appid", "=", appId).and(new QFilter("entitynumber", "=", entityNumber))
                .and(new QFilter("permitem", "=", permItem));
        DynamicObject[] grants = new HRBaseServiceHelper("bos_specialdataperm").query("dataid,userid", new QFilter[]{scope});
        long userId = RequestContext.get().getCurrUserId();
        Set<Long> hidden = new HashSet<>();
        Set<Long> granted = new HashSet<>();
        for (DynamicObject grant : grants) {
            hidden.add(grant.getLong("dataid"));
            if (grant.getLong("userid") == userId) {
                granted.add(grant.getLong("dataid"));
            }
        }
        hidden.removeAll(granted);
        return hidden.isEmpty() ? null : new QFilter("id", "not in", hidden);
    }
}
