/*
 * Writes and reads execution log rows for coordination tasks. log copies a task's current status
 * and start and end dates into a new row, tagged with the execution type and the request's trace
 * id, so callers set those task fields before calling it. queryLogByTaskNumber returns a task's
 * log rows, newest end date first.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @className: CoordTaskLogDomainService
 */
public class CoordTaskLogDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordtasklog");

    /**
     * 新增执行日志
     *
     * @param taskDy
     * @param exectype
     */
    public void log(DynamicObject taskDy, String exectype, String taskInfo) {

        // 生成ID
        ORM orm = ORM.create();
        // The key is drawn from the ORM generator for the log entity before the row is built, so
        // the saved row carries a preassigned id.
        long id = orm.genLongId(REPOSITORY.getEntityName());

        DynamicObject logDy = REPOSITORY.generateEmptyDynamicObject();
        logDy.set("id", id);
        // The whole task object is stored as the reference, and the snapshot fields below are read
        // from that same in-memory object, not from the database.
        logDy.set("task", taskDy);
        logDy.set("taskstatus", taskDy.getString("taskstatus"));
        logDy.set("exectype", exectype);
        // An empty taskInfo leaves description unset.
        if (HRStringUtils.isNotEmpty(taskInfo)) {
            logDy.set("description", taskInfo);
        }
        logDy.set("traceid", RequestContext.get().getTraceId());
        logDy.set("startdate", taskDy.getDate("startdate"));
        logDy.set("enddate", taskDy.getDate("enddate"));
        HRBaseUtils.setSysField(logDy);
        logDy.set("enable", "1");
        logDy.set("status", "C");

        REPOSITORY.saveOne(logDy);

    }

    /**
     * 查询日志记录
     *
     * @param taskNumber
     */
    public DynamicObject[] queryLogByTaskNumber(String taskNumber) {
        String selectFields = "task,taskstatus,traceid,exectype,creator,startdate,enddate,description";
        // Matching is on the referenced task's number, not its id.
        return REPOSITORY.query(selectFields, new QFilter[]{new QFilter("task.number", "=", taskNumber)}, "enddate desc");
    }


}
