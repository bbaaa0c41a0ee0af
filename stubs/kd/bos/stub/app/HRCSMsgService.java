/* Stand-in for the host platform (hrcs IHRCSMsgService): consumers' handling of a message, kept in hrcs_msgconsume. */
package kd.bos.stub.app;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSMsgService {

    /** Records (or replaces) the handling of message msgCenterId by subscriber msgsubno. */
    public void updateConsumeMsgInfo(Map<String, Object> info) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_msgconsume");
        DynamicObject row = helper.queryOne("", new QFilter[]{new QFilter("msgcenterid", "=", info.get("msgCenterId")),
                new QFilter("msgsubno", "=", info.get("msgsubno"))});
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
        }
        row.set("msgcenterid", info.get("msgCenterId"));
        row.set("msgsubno", info.get("msgsubno") == null ? null : String.valueOf(info.get("msgsubno")));
        row.set("businesstypeid", info.get("businessTypeId"));
        row.set("handlestatus", info.get("handleStatus"));
        row.set("consumemsg", info.get("consumeMsg"));
        helper.saveOne(row);
    }
}
