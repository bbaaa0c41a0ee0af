/* Stand-in for the host platform (kd.hr.hbp): fills a row's system fields (creator, modifier and their times). */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class HRBaseUtils {

    /** Creator and create time only when not set yet; modifier and modify time always. */
    public static void setSysField(DynamicObject row) {
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        if (row.containsProperty("creator") && unset(row.get("creator"))) {
            row.set("creator", userId);
        }
        if (row.containsProperty("createtime") && unset(row.get("createtime"))) {
            row.set("createtime", now);
        }
        if (row.containsProperty("modifier")) {
            row.set("modifier", userId);
        }
        if (row.containsProperty("modifytime")) {
            row.set("modifytime", now);
        }
    }

    private static boolean unset(Object value) {
        return value == null || Long.valueOf(0L).equals(value);
    }
}
