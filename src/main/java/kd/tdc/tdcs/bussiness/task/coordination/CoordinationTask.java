/*
 * Runnable that, when run, fetches CoordinationTaskDomainService from ServiceFactory, creates the
 * task row for the given message, subscriber and id, and then executes it with the stored exec
 * type.
 */
package kd.tdc.tdcs.bussiness.task.coordination;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService;

/**
 * 协同任务：生成一条订阅方的任务实例并调用订阅方
 */
public class CoordinationTask implements Runnable {

    private static final Log LOGGER = LogFactory.getLog(CoordinationTask.class);

    private final DynamicObject coordinationMsg;

    private final DynamicObject coordSubscriber;

    /**
     * Passed to createTask and also written in the error log to identify which task failed.
     */
    private final long id;

    private final String execType;

    public CoordinationTask(DynamicObject coordinationMsg, DynamicObject coordSubscriber, long id, String execType) {
        this.coordinationMsg = coordinationMsg;
        this.coordSubscriber = coordSubscriber;
        this.id = id;
        this.execType = execType;
    }

    @Override
    public void run() {
        CoordinationTaskDomainService taskDomainService = ServiceFactory.getService(CoordinationTaskDomainService.class);
        try {
            // No status is given, so the task row starts as executing.
            DynamicObject taskDy = taskDomainService.createTask(coordinationMsg, coordSubscriber, id, null);
            taskDomainService.execute(taskDy, execType);
        } catch (Exception e) {
            LOGGER.error("CoordinationTask.run() error, taskId = {}, errorInfo = {}", id, e.getMessage(), e);
        }
    }
}
