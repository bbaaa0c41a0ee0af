package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;

/**
 * 协同消息
 * @className: CoordinationMsgDomainService
 */
public class CoordinationMsgDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordinationmsg");

    /** 消息状态：已消费 */
    private static final String MSG_CONSUMED = "A";

    /** 消息状态：待消费 */
    private static final String MSG_TO_CONSUME = "B";

    /**
     * 消息中心的消息是否已生成协同消息
     *
     * @param msgCenterBoId 消息中心消息id
     */
    public boolean isMsgExists(Long msgCenterBoId) {
        return REPOSITORY.isExists(new QFilter[]{new QFilter("msgcenterbo", "=", msgCenterBoId)});
    }

    /**
     * 新建跨域协同消息（未保存），id 已生成
     */
    public DynamicObject newCrossDomainCoordinationMsg() {
        DynamicObject msgDy = REPOSITORY.generateEmptyDynamicObject();
        msgDy.set("id", ORM.create().genLongId(REPOSITORY.getEntityName()));
        return msgDy;
    }

    /**
     * 保存协同消息
     *
     * @param msgDy 协同消息
     */
    public void saveCoordinationMsg(DynamicObject msgDy) {
        HRBaseUtils.setSysField(msgDy);
        msgDy.set("enable", "1");
        msgDy.set("status", "C");
        REPOSITORY.saveOne(msgDy);
    }

    /**
     * 保存/更新域内协同消息
     *
     * @param messageInfo 消息字段 -> 值；带已有 id 时更新该消息
     * @return 协同消息
     */
    public DynamicObject saveInDomainCoordinationMsg(Map<String, Object> messageInfo) {
        Object id = messageInfo.get("id");
        DynamicObject msgDy = id == null ? null : REPOSITORY.queryOne(id);
        // A new message starts unconsumed unless the info sets msgstatus.
        if (msgDy == null) {
            msgDy = newCrossDomainCoordinationMsg();
            msgDy.set("msgstatus", MSG_TO_CONSUME);
        }
        DynamicObject target = msgDy;
        // Only keys that are fields of the message are copied; the id stays the stored one.
        messageInfo.forEach((key, value) -> {
            if (!"id".equals(key) && target.getDataEntityType().getProperties().get(key) != null) {
                target.set(key, value);
            }
        });
        saveCoordinationMsg(msgDy);
        return msgDy;
    }

    /**
     * 协同消息是否已被消费
     *
     * @param id 协同消息id
     */
    public boolean isMsgConsumed(long id) {
        return REPOSITORY.isExists(new QFilter[]{new QFilter("id", "=", id), new QFilter("msgstatus", "=", MSG_CONSUMED)});
    }

    /**
     * 回写协同消息状态
     *
     * @param id     协同消息id
     * @param status 消息状态
     */
    public void writeMsgStatus(long id, String status) {
        DynamicObject msgDy = REPOSITORY.queryOne(id);
        if (msgDy == null) {
            return;
        }
        msgDy.set("msgstatus", status);
        REPOSITORY.saveOne(msgDy);
    }
}
