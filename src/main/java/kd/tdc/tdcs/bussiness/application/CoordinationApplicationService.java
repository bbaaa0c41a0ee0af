/*
 * Coordinates cross-domain messaging by delegating to domain services obtained from
 * ServiceFactory. An incoming HR coordination log is copied into a new message entity and saved,
 * while in-domain messages are saved straight from a map. A saved message then drives task
 * creation for each subscriber registered under its msgsubno. Subscribing and unsubscribing act on
 * publishers by subscription number, and the remaining methods pass task callbacks, status updates
 * and log queries straight through.
 */
package kd.tdc.tdcs.bussiness.application;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordPublisherDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordSubscriberDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordTaskLogDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationMsgDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationValidatorDomainService;

public class CoordinationApplicationService {

    private static final Log LOGGER = LogFactory.getLog(CoordinationApplicationService.class);

    /**
     * Each service reference is fetched from ServiceFactory once, when an instance is constructed,
     * and is reused by every call on that instance.
     */
    private final CoordinationMsgDomainService coordinationMsgDomainService = ServiceFactory.getService(CoordinationMsgDomainService.class);

    private final CoordPublisherDomainService coordPublisherDomainService = ServiceFactory.getService(CoordPublisherDomainService.class);

    private final CoordinationTaskDomainService coordinationTaskDomainService = ServiceFactory.getService(CoordinationTaskDomainService.class);

    private final CoordSubscriberDomainService coordSubscriberDomainService = ServiceFactory.getService(CoordSubscriberDomainService.class);

    private final CoordTaskLogDomainService coordTaskLogDomainService = ServiceFactory.getService(CoordTaskLogDomainService.class);

    private final CoordinationValidatorDomainService coordinationValidatorDomainService = ServiceFactory.getService(CoordinationValidatorDomainService.class);


    public boolean isCoordinationMsgExists(Long msgCenterBoId) {
        return coordinationMsgDomainService.isMsgExists(msgCenterBoId);
    }

    public DynamicObject queryCoordPublisher(String msgNo) {
        return coordPublisherDomainService.queryOneCoordPublisher(msgNo);
    }

    /**
     * 新建HR跨域协同消息
     *
     * @param coordinationLog 消息中心接口注册对象
     * @return 协同消息实体
     */
    public DynamicObject saveHRBizCoordinationMsg(DynamicObject coordinationLog) {
        DynamicObject newCoordinationMsg = coordinationMsgDomainService.newCrossDomainCoordinationMsg();
        // Fields are copied from the registration object first, so the status set on the next line
        // replaces whatever value the copy brought over.
        HRDynamicObjectUtils.copy(coordinationLog, newCoordinationMsg);
        newCoordinationMsg.set("msgstatus", "B");
        // The caller gets back the same entity object that was just saved.
        coordinationMsgDomainService.saveCoordinationMsg(newCoordinationMsg);
        return newCoordinationMsg;

    }

    /**
     * 保存/更新TDC跨域协同消息
     *
     * @param messageInfo messageInfo
     * @return CoordinationMsg
     */
    public DynamicObject saveTDCBizCoordinationMsg(Map<String, Object> messageInfo) {
        DynamicObject newCoordinationMsg = coordinationMsgDomainService.saveInDomainCoordinationMsg(messageInfo);
        return newCoordinationMsg;
    }

    /**
     * 创建协同任务
     *
     * @param coordinationMsg 协同消息
     */
    public void createCoordinationTasks(DynamicObject coordinationMsg) {
        // Each of the three guards ends the call silently with no tasks created: an empty message,
        // a missing subscription number, or no registered subscriber.
        if (HRObjectUtils.isEmpty(coordinationMsg)) {
            return;
        }

        String msgSubNo = coordinationMsg.getString("msgsubno");
        if (HRStringUtils.isEmpty(msgSubNo)) {
            return;
        }

        // Only subscribers registered under this one subscription number are fetched, and
        // batchCreateTask receives all of them together with the message.
        DynamicObject[] coordSubscriberList = coordSubscriberDomainService.getCoordSubscriberList(Collections.singletonList(msgSubNo));
        if (coordSubscriberList == null || coordSubscriberList.length < 1) {
            return;
        }

        coordinationTaskDomainService.batchCreateTask(coordinationMsg, coordSubscriberList);
    }


    /**
     * 订阅协同消息
     *
     * @param msgSubNoList msgSubNoList
     */
    public void subscribeInDomainCoordMsg(List<String> msgSubNoList) {
        coordPublisherDomainService.subscribePublisher(msgSubNoList);
    }

    /**
     * 取消订阅协同消息
     *
     * @param msgSubNoList msgSubNoList
     */
    public void unsubscribeInDomainCoordMsg(List<String> msgSubNoList) {
        DynamicObject[] coordSubscriberList = coordSubscriberDomainService.getCoordSubscriberList(msgSubNoList);
        // Subscribers are grouped by their subscription number so the code can count how many are
        // registered under each number.
        Map<String, List<DynamicObject>> coordSubscriberMap = Arrays.stream(coordSubscriberList)
                .collect(Collectors.groupingBy(coordSubscriber -> coordSubscriber.getString("msgsubno")));

        List<String> unSubscribeNumber = Lists.newArrayList();
        // A number is passed to unSubscribePublisher only when exactly one subscriber is
        // registered under it, and numbers with two or more stay subscribed. For example, with
        // input [A, B], two subscribers under A and one under B, only B is unsubscribed. Numbers
        // with no subscriber never appear in the map and are not unsubscribed.
        coordSubscriberMap.forEach((key, value) -> {
            if (value.size() == 1 )
                unSubscribeNumber.add(key);
        });
        coordPublisherDomainService.unSubscribePublisher(unSubscribeNumber);
    }

    public void callBackResult(DynamicObject coordinationMsg, Map<String, Object> resultMap) {
        coordinationTaskDomainService.callBackResult(coordinationMsg, resultMap);
    }

    public DynamicObject[] queryLogByTaskNumber(String taskNumber) {
        return coordTaskLogDomainService.queryLogByTaskNumber(taskNumber);
    }

    /**
     * Every given task record is updated to the same status, and logStr is passed along to the
     * domain service.
     */
    public void updateTaskStatus(DynamicObject[] taskDys, String updateTaskStatus, String logStr) {
        coordinationTaskDomainService.updateTaskStatus(taskDys, updateTaskStatus, logStr);
    }
}
