/*
 * Creates, runs and closes coordination task instances, one per pairing of a coordination message
 * and a subscriber. batchCreateTask hands each pair to a shared thread pool as a CoordinationTask,
 * createTask persists the instance, and execute calls the subscriber's service through
 * DispatchServiceHelper. Failures go to callBackResult, which writes the outcome and a log row and
 * may set the message's status. getTaskList, dealWithOverTimeTask and updateTaskStatus serve retry
 * and timeout handling over the same task entity.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.CoordinationApplicationService;
import kd.tdc.tdcs.bussiness.task.coordination.CoordinationTask;
import kd.tdc.tdcs.common.constants.coordination.CoordExecuteTypeEnum;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;
import kd.tdc.tdcs.common.constants.coordination.CoordinationConstants;

import org.apache.commons.lang3.ObjectUtils;

public class CoordinationTaskDomainService {
    private static final Log LOGGER = LogFactory.getLog(CoordinationTaskDomainService.class);

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordinationtask");

    /**
     * Public and static, so every caller shares this one pool for submitted tasks.
     */
    public static final ExecutorService EXECUTOR_SERVICE = ThreadPools.newExecutorService(CoordinationApplicationService.class.getName(), 10);

    private final CoordTaskLogDomainService coordTaskLogDomainService = ServiceFactory.getService(CoordTaskLogDomainService.class);
    private final CoordinationMsgDomainService coordinationMsgDomainService = ServiceFactory.getService(CoordinationMsgDomainService.class);
    private final CoordSubscriberDomainService coordSubscriberDomainService = ServiceFactory.getService(CoordSubscriberDomainService.class);
    /**
     * Shared column list for the task queries below, covering the fields the retry and timeout
     * paths read or rewrite.
     */
    private final String selectFields = "id , groupnum , groupseq , coordsubscriber , retrycount , taskstatus , coordinationmsg , status , enable,startdate,enddate";


    /**
     * 批量生成任务实例
     *
     * @param coordinationMsg
     * @param coordSubscriberList
     */
    public void batchCreateTask(DynamicObject coordinationMsg, DynamicObject[] coordSubscriberList) {
        ORM orm = ORM.create();
        // One batch of ids sized to the subscriber list, so ids[i] pairs with subscriber i; an
        // empty list submits nothing.
        long[] ids = orm.genLongIds(REPOSITORY.getEntityName(), coordSubscriberList.length);
        // 提交任务到线程池
        for (int i = 0; i < coordSubscriberList.length; i++) {
            // Work only runs on the pool, so this method returns before any task instance is saved
            // or executed.
            EXECUTOR_SERVICE.submit(new CoordinationTask(coordinationMsg, coordSubscriberList[i], ids[i], CoordExecuteTypeEnum.SYSTEM_EXECUTION.getType()));
        }

    }

    /**
     * 生成任务实例
     *
     * @param coordinationMsg
     * @param coordSubscriber
     * @param id
     * @return
     */
    public DynamicObject createTask(DynamicObject coordinationMsg, DynamicObject coordSubscriber, Long id, String taskStatus) {
        // 新增任务实例
        DynamicObject taskDy = REPOSITORY.generateEmptyDynamicObject();
        taskDy.set("id", id);
        // The generated id doubles as masterid and number, so a task's number is its id as text.
        taskDy.set("masterid", id);
        taskDy.set("number", id);
        taskDy.set("name", coordinationMsg.getString("name"));
        taskDy.set("batchno", "");
        // msgapp may hold either a loaded object or a plain id string; if it is neither, bizappid
        // stays unset. msgcloud below follows the same rule.
        if (coordinationMsg.get("msgapp") instanceof DynamicObject) {
            taskDy.set("bizappid", coordinationMsg.getDynamicObject("msgapp").getString("id"));
        } else if ((coordinationMsg.get("msgapp") instanceof String)) {
            taskDy.set("bizappid", coordinationMsg.getString("msgapp"));
        }

        if (coordinationMsg.get("msgcloud") instanceof DynamicObject) {
            taskDy.set("bizcloud", coordinationMsg.getDynamicObject("msgcloud").getString("id"));
        } else if ((coordinationMsg.get("msgcloud") instanceof String)) {
            taskDy.set("bizcloud", coordinationMsg.getString("msgcloud"));
        }
        taskDy.set("businesstag", coordinationMsg.getString("number"));
        // groupnum and groupseq are copied only when present, leaving the task fields unset
        // otherwise.
        if (ObjectUtils.isNotEmpty(coordinationMsg.getString("groupnum"))) {
            taskDy.set("groupnum", coordinationMsg.getString("groupnum"));
        }
        if (ObjectUtils.isNotEmpty(coordinationMsg.getString("groupseq"))) {
            taskDy.set("groupseq", coordinationMsg.getString("groupseq"));
        }
        taskDy.set("coordsubscriber", coordSubscriber);
        // A blank taskStatus defaults the new instance to EXECUTING.
        if (HRStringUtils.isNotEmpty(taskStatus)) {
            taskDy.set("taskstatus", taskStatus);
        } else {
            taskDy.set("taskstatus", CoordTaskStatusEnum.EXECUTING.getStatus());
        }
        taskDy.set("startdate", new Date());
        taskDy.set("coordinationmsg", coordinationMsg);
        HRBaseUtils.setSysField(taskDy);
        taskDy.set("enable", "1");
        taskDy.set("status", "C");
        // The same object is returned after saving, so callers can pass it directly to execute.
        REPOSITORY.saveOne(taskDy);
        return taskDy;
    }


    /**
     * 调用服务提供方
     *
     * @param taskDy
     */
    public void execute(DynamicObject taskDy, String execType) {
        // 获取订阅信息
        DynamicObject coordSubscriber = taskDy.getDynamicObject("coordsubscriber");
        DynamicObject coordinationMsg = taskDy.getDynamicObject("coordinationmsg");

        // 获取信息
        String appId = coordSubscriber.getString("consumerapp.number");
        // These subscriber fields come from the getCoordSubscriberList selection; execute
        // lowercases the cloud and app numbers before dispatching.
        String cloudId = coordSubscriber.getString("consumercloud.number");
        String serviceName = coordSubscriber.getString("consumerservice");
        String methodName = coordSubscriber.getString("consumermethod");

        // 添加任务开始信息
        Date startDate = new Date();
        // This map carries taskId, execType and startDate, the same keys callBackResult reads, and
        // is passed to the subscriber alongside the message.
        Map<String, Object> map = new HashMap<>(3);
        map.put("taskId", taskDy.getLong("id"));
        map.put("execType", execType);
        map.put("startDate", startDate);

        // 非系统执行时回写任务开始时间、状态和重试次数
        DynamicObject taskDyfromDB = REPOSITORY.queryOne(taskDy.getLong("id"));
        // System execution skips this write because createTask already set the start date and
        // EXECUTING status; other execution types reset them and bump retrycount, e.g. 2 becomes
        // 3, which feeds the retry limit in getTaskList.
        if (!HRStringUtils.equals(execType, CoordExecuteTypeEnum.SYSTEM_EXECUTION.getType())) {
            taskDyfromDB.set("startdate", startDate);
            taskDyfromDB.set("taskstatus", CoordTaskStatusEnum.EXECUTING.getStatus());
            int retryCount = taskDyfromDB.getInt("retrycount");
            taskDyfromDB.set("retrycount", retryCount + 1);
            REPOSITORY.saveOne(taskDyfromDB);
        }

        // On success nothing here writes a final status; the task keeps its EXECUTING status until
        // a later call updates it.
        try {
            // 调用订阅方
            DispatchServiceHelper.invokeBizService(cloudId.toLowerCase(), appId.toLowerCase(),
                    serviceName, methodName,
                    new Object[]{coordinationMsg, map});

            LOGGER.info("cloudId:{},appId:{},serviceName:{},methodName:{},coordinationMsg:{},map:{}",
                    cloudId, appId, serviceName, methodName, coordinationMsg, map);

        } catch (Exception e) {
            // A thrown call marks the task FALSE with the exception message as its info, then
            // reuses callBackResult to save that and log it.
            map.put("taskStatus", CoordTaskStatusEnum.FALSE.getStatus());
            map.put("taskInfo", e.getMessage());
            // The caught exception is logged after the callback, and execute itself does not
            // rethrow it.
            callBackResult(coordinationMsg, map);
            LOGGER.error("CoordinationTaskDomainService.excute() excute error , errorInfo = {}", e.getMessage(), e);
        }

    }

    /**
     * 任务执行结果回调
     *
     * @param coordinationMsg
     * @param resultMap
     */
    public void callBackResult(DynamicObject coordinationMsg, Map<String, Object> resultMap) {
        // 回调更新协同消息状态
        callBackMsg(coordinationMsg);
        // callBackMsg above runs first, even when the checks below end the method early.
        Long taskId = (Long) resultMap.get("taskId");
        String taskInfo = (String) resultMap.get("taskInfo");
        String execType = (String) resultMap.get("execType");
        String taskStatus = (String) resultMap.get("taskStatus");
        Date startDate = (Date) resultMap.get("startDate");
        // A taskId of 0 ends the method before any task lookup.
        if (taskId == 0) {
            return;
        }

        // 获取任务实例
        DynamicObject taskDy = REPOSITORY.queryOne(taskId);

        // 判断任务实例是否为空
        if (HRObjectUtils.isEmpty(taskDy)) {
            return;
        }

        // Without a taskStatus in the map the task is left unchanged and no log row is written.
        if (HRStringUtils.isNotEmpty(taskStatus)) {
            // 回写任务实例状态
            taskDy.set("taskstatus", taskStatus);
            // startdate is overwritten with the value carried in the map, and enddate is set to
            // now.
            taskDy.set("startdate", startDate);
            taskDy.set("enddate", new Date());
            taskDy.set("taskexecinfo", taskInfo);
            REPOSITORY.saveOne(taskDy);

            // 新增执行日志
            coordTaskLogDomainService.log(taskDy, execType, taskInfo);
        }
    }


    /**
     * 回调消息状态
     *
     * @param coordinationMsg
     */
    private void callBackMsg(DynamicObject coordinationMsg) {
        // 判断协同消息是否已被消费
        boolean isMsgConsumed = coordinationMsgDomainService.isMsgConsumed(coordinationMsg.getLong("id"));
        // A message already counted as consumed needs no further check.
        if (isMsgConsumed) {
            return;
        }

        // 获取订阅编号，获取订阅信息
        String msgSubNo = coordinationMsg.getString("msgsubno");
        if (HRStringUtils.isEmpty(msgSubNo)) {
            return;
        }

        //查询有效的订阅信息
        DynamicObject[] coordSubscriberList = coordSubscriberDomainService.getCoordSubscriberList(Collections.singletonList(msgSubNo));
        // 订阅信息为空时不处理
        if (ObjectUtils.isEmpty(coordSubscriberList) || coordSubscriberList.length < 1) {
            // With no valid subscribers for the message's subscription number, the message status
            // is left as is.
            return;
        }

        // 判断是否存在对应订阅信息的任务实例
        boolean isExistsTask = isExistsTask(coordinationMsg, coordSubscriberList);
        // 如果存在对应的任务实例，已消费
        if (isExistsTask) {
            // The message status is set to A only once every valid subscriber has a task instance
            // for this message.
            coordinationMsgDomainService.writeMsgStatus(coordinationMsg.getLong("id"), "A");
        }
    }

    /**
     * 判断是否存在对应的任务实例
     *
     * @param coordinationMsg
     * @param coordSubscriberList
     * @return
     */
    private boolean isExistsTask(DynamicObject coordinationMsg, DynamicObject[] coordSubscriberList) {

        // 获取订阅信息ID集合
        Set<Long> coordSubscriberIds = Arrays.stream(coordSubscriberList)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());

        // 通过消息工单id、订阅信息集合查询任务实例
        QFilter msgIdFilter = new QFilter("coordinationmsg", "=", coordinationMsg.getLong("id"));
        QFilter subScriberFilter = new QFilter("coordsubscriber", "in", coordSubscriberIds);
        DynamicObject[] taskDys = REPOSITORY.queryOriginalArray("id", new QFilter[]{msgIdFilter, subScriberFilter});
        // Counts are compared, not pairings: with 3 distinct subscriber ids and 3 matching task
        // rows this returns true; with 2 rows it returns false.
        return taskDys.length == coordSubscriberIds.size();
    }

    /**
     * 获取待执行和报错（重试次数未超限）状态的任务
     *
     * @return
     */
    public DynamicObject[] getTaskList() {

        Set<String> taskStatusSet = Stream.of(CoordTaskStatusEnum.TO_BE_EXECUTE.getStatus(), CoordTaskStatusEnum.FALSE.getStatus())
                .collect(Collectors.toSet());

        // Only tasks whose subscriber has execmode 10 are picked up here.
        QFilter execModeFilter = new QFilter("coordsubscriber.execmode", "=", "10");
        // 待执行或者报错状态
        QFilter taskStatusFilter = new QFilter("taskstatus", "in", taskStatusSet);
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 过滤重试次数超过上限的任务
        QFilter retryCountFilter = new QFilter("retrycount", "<", CoordinationConstants.RETRY_TIME);
        // retrycount below CoordinationConstants.RETRY_TIME: a task whose count has reached the
        // limit through execute's increments no longer appears.
        return REPOSITORY.query(selectFields,
                new QFilter[]{
                        execModeFilter,
                        taskStatusFilter,
                        statusFilter,
                        enableFilter,
                        retryCountFilter});
    }

    /**
     * 通过id集合获取任务列表
     *
     * @param ids
     * @return
     */
    public DynamicObject[] getTaskListByIds(List<Long> ids) {

        QFilter idFilter = new QFilter("id", "in", ids);
        // An id absent from the entity is simply missing from the result.
        return REPOSITORY.query(selectFields, idFilter.toArray());

    }

    /**
     * 通过订阅信息、协同消息 获取对应任务列表
     *
     * @param coordinationMsg
     * @param coordSubscriberList
     * @return
     */
    public DynamicObject[] getTaskListBySubAndMsg(DynamicObject coordinationMsg, DynamicObject[] coordSubscriberList) {

        Set<Long> coordSubscriberIds = Arrays.stream(coordSubscriberList)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());

        // 通过消息工单id、订阅信息集合查询任务实例
        QFilter msgIdFilter = new QFilter("coordinationmsg", "=", coordinationMsg.getLong("id"));
        QFilter subScriberFilter = new QFilter("coordsubscriber", "in", coordSubscriberIds);

        // Same filters as isExistsTask, but returns id and subscriber so the caller can see which
        // subscribers already have a task for this message.
        return REPOSITORY.queryOriginalArray("id,coordsubscriber", new QFilter[]{msgIdFilter, subScriberFilter});
    }


    /**
     * 查询开始时间早于指定小时数之前仍在执行中的任务，
     * 直接定义为执行失败，需要手工重试
     */
    public void dealWithOverTimeTask(int hour) {

        // 结束时间当前时间
        Date currentTime = new Date();
        // 指定小时数之前的时间
        Calendar calendar = Calendar.getInstance();
        // Cutoff is now minus hour hours: with hour 2 at 14:00 the cutoff is 12:00, so an
        // EXECUTING task started at 11:30 is selected and one started at 12:30 is not.
        calendar.setTime(currentTime);
        // 将此Calendar实例的时间减少hour小时
        calendar.add(Calendar.HOUR_OF_DAY, -hour);

        Date hoursAgo = calendar.getTime();
        // 执行中任务
        QFilter taskStatusFilter = new QFilter("taskstatus", "=", CoordTaskStatusEnum.EXECUTING.getStatus());
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 开始时间在指定小时数之前
        QFilter timeFilter = new QFilter("startdate", "<", hoursAgo);

        DynamicObject[] taskObjs = REPOSITORY.query(selectFields,
                new QFilter[]{
                        taskStatusFilter,
                        statusFilter,
                        enableFilter,
                        timeFilter});
        // 设置任务状态
        for (DynamicObject taskObj : taskObjs) {
            // Status and end date are set before logging, so each log row records FALSE and this
            // end date.
            taskObj.set("taskstatus", CoordTaskStatusEnum.FALSE.getStatus());
            taskObj.set("enddate", currentTime);

            // The message text is a localized resource with hour filled in, e.g. 2 gives a message
            // about exceeding 2 hours.
            String taskInfo = ResManager.loadKDString("任务执行超过%s小时，执行失败。", "CoordinationTaskDomainService_0", "tdc-tdcs-business", hour);
            // 新增日志
            coordTaskLogDomainService.log(taskObj, CoordExecuteTypeEnum.SCHEDULED_EXECUTION.getType(), taskInfo);
        }

        // 回写业务信息
        REPOSITORY.save(taskObjs);

    }

    /**
     * Sets the same status and execution info on every given task and saves them in one batch,
     * without writing log rows or touching retrycount or dates.
     */
    public void updateTaskStatus(DynamicObject[] taskDys, String updateTaskStatus, String logStr) {
        Arrays.stream(taskDys).forEach(p -> {
            p.set("taskstatus", updateTaskStatus);
            p.set("taskexecinfo", logStr);
        });
        REPOSITORY.save(taskDys);
    }
}
