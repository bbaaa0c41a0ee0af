/*
 * Reads and updates tdcs_coordpublisher rows. One method looks up a publisher by message number,
 * limited to rows with status C and enable 1. Subscribe and unsubscribe both go through
 * writeSubStatus, which sets substatus to 1 or 0 on every row whose msgsubno is in the given list.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础发布设置
 * @className: CoordPublisherDomainService
 */
public class CoordPublisherDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordpublisher");

    /**
     * 根据消息编号获取有效的发布信息
     *
     * @param msgNo 消息编号
     */
    public DynamicObject queryOneCoordPublisher(String msgNo) {
        // queryOne combines three filters (matching msgno, status C, enable 1) and loads only the
        // listed fields.
        return REPOSITORY.queryOne("id,number,name,msgno,msgsubno,msgcloud,msgapp,substatus",
                new QFilter[]{new QFilter("msgno", "=", msgNo),
                        new QFilter("status", "=", "C"),
                        new QFilter("enable", "=", "1")});
    }

    /**
     * 订阅：发布信息的订阅状态置为已订阅
     *
     * @param msgSubNos 订阅编号
     */
    public void subscribePublisher(List<String> msgSubNos) {
        writeSubStatus(msgSubNos, "1");
    }

    /**
     * 取消订阅：发布信息的订阅状态置为未订阅
     *
     * @param msgSubNos 订阅编号
     */
    public void unSubscribePublisher(List<String> msgSubNos) {
        writeSubStatus(msgSubNos, "0");
    }

    private void writeSubStatus(List<String> msgSubNos, String subStatus) {
        // An empty list changes nothing.
        if (msgSubNos == null || msgSubNos.isEmpty()) {
            return;
        }
        // Every row whose msgsubno is in the list gets the same status in memory and is written
        // back with one save call.
        DynamicObject[] publishers = REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("msgsubno", "in", msgSubNos)});
        for (DynamicObject publisher : publishers) {
            publisher.set("substatus", subStatus);
        }
        REPOSITORY.save(publishers);
    }
}
