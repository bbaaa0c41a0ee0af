/* Stand-in for the host platform (kd.bos): the org filter of base data (rows whose createorg is the org). */
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    /** The flag is not applied here. */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean flag) {
        return new QFilter("createorg", "in", orgIds);
    }
}
