/* Stand-in for the host platform (hrcs IHRCSDataPermissionService): users' data rules from the store (hrcs_datarule). */
package kd.bos.stub.app;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSDataPermissionService {

    /** The user's rule rows for the app, entity and permission item, and-ed into one filter; null when none. */
    public QFilter getDataRule(Long userId, String appId, String entityNumber, String permItemId, Object option) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrcs_datarule").query("field,cp,value", new QFilter[]{
                new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)}, "id");
        QFilter rule = null;
        for (DynamicObject row : rows) {
            String cp = row.getString("cp");
            String value = row.getString("value");
            // An "in" rule holds its values comma-separated.
            QFilter condition = new QFilter(row.getString("field"), cp,
                    cp.trim().toLowerCase().endsWith("in") ? Arrays.asList(value.split(",")) : value);
            rule = rule == null ? condition : rule.and(condition);
        }
        return rule;
    }
}
