/*
 * Looks up subscriber records for a list of subscription numbers, keeping only rows whose status
 * is C and whose enable and substatus flags are both 1, and returns the fields needed to dispatch
 * work to each subscriber and to match task instances.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础订阅设置
 * @className: CoordSubscriberDomainService
 */
public class CoordSubscriberDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordsubscriber");

    /**
     * 获取订阅信息
     *
     * @param msgSubNos
     * @return
     */
    public DynamicObject[] getCoordSubscriberList(List<String> msgSubNos) {
//        与协同实体的订阅编号匹配
        QFilter msgSubFilter = new QFilter("msgsubno", "in", msgSubNos);
//        确认该订阅信息是否有效
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter substatusFilter = new QFilter("substatus", "=", "1");
        // The nested consumercloud.number and consumerapp.number are what execute lowercases to
        // pick the dispatch target, and id is what task instances reference as coordsubscriber.
        DynamicObject[] coordSubscriberList = REPOSITORY.query("id , number, msgsubno, consumercloud.id , consumercloud.number , consumerapp.id , consumerapp.number , consumerservice , consumermethod,execmode"
                , new QFilter[]{msgSubFilter, statusFilter, enableFilter, substatusFilter});
        return coordSubscriberList;
    }

}
