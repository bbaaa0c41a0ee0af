/*
 * Keeps two tenure relation tables, appointment and dismissal, in step with staffing changes: each
 * entry point either updates a matching row or inserts a new one built from a map of field names
 * to values. The message entry points run preCheck and buildMessageBody to fill employee, person
 * and department-person ids into the message body, buildParam to turn a department person into a
 * field map, and then a *4Message method. The other entry points match rows by position relation
 * id, appointment id or employee. Every lookup picks its query by positiontype ("1" post, "2" job,
 * "0" standard post), and every insert goes through buildDynamicObject. The class also saves and
 * deletes performance evaluation rows for one employee and records message outcomes in a
 * coordination map.
 */
package kd.tdc.tdcs.bussiness.application;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.domain.tenure.service.OutRepRecordDomainService;
import kd.tdc.tdcs.bussiness.domain.tenure.service.TenureDomainService;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;
import kd.tdc.tdcs.common.perchange.ChangeTypeEnum;
import kd.tdc.tdcs.common.perchange.PositionTypeEnum;

/**
 * 任命任职经历管理关系表 应用服务
 */
public class TenureApplicationService {

    /** 日志 */
    private static final Log LOG = LogFactory.getLog(TenureApplicationService.class);

    /** 任命任职经历管理关系表 领域服务*/
    private final TenureDomainService TENURE_DOMAIN_SERVICE = ServiceFactory.getService(TenureDomainService.class);

    /** 外派任职经历记录表 领域服务*/
    private final OutRepRecordDomainService outRepRecordDomainService = ServiceFactory.getService(OutRepRecordDomainService.class);
    /** 评价表 */
    private static final HRBaseServiceHelper PERFORMANCE_HELPER = new HRBaseServiceHelper("tdcs_performance");

    /**
     * Supplies position relations, post, job and standard-post records, change-record person data
     * and experience rows; buildParam and buildMessageBody depend on it, and so does the fallback
     * in updateRelationalConfig4Nominate.
     */
    private final ExternalService externalService = ServiceFactory.getService(ExternalService.class);

    /** 人事事务变动的自定义参数标识对应的业务：来源=外部输入 */
    private static final String HANDLER_INPUT="10";

    /** 岗 */
    private static  final String POSITION = "1";

    /** 标准岗位 */
    private static  final String STANDARD_POSITION = "0";

    /** 职位 */
    private static  final String JOB = "2";

    //任命任职经历管理关系表-任职类型
    private static final String POSITION_TYPE = "positiontype";

    //任命任职经历管理关系表-相关联标准岗位
    private static final String STANDARD_POSITION_STR = "standardposition";

    //任命任职经历管理关系表-是否拉取
    private static final String IS_PULL = "ispull";

    /**
     * 更新任命经历管理关系表数据-消息拉取
     * @param paramMap paramMap
     */
    public ApiResult updateRelationalConfig4Message(Map<String, Object> paramMap) {
        // Message path for appointments: person, admin org and one of post, job or standard post
        // select the candidate rows. person and adminorg are used only for matching and are never
        // written. adminorg must be a Long when present, because the cast to long throws
        // otherwise; when absent, 0 is passed to the query.
        LOG.info("tdcs-updateRelationalConfig4Message,paramMap:{}", paramMap);
        //人员id作为关键字段更新
        Object person = paramMap.get("person");

        //任职id
        Object employee = paramMap.get("employee");

        //管理组织id
        long adminOrgId = paramMap.get("adminorg") == null ? 0 : (long) paramMap.get("adminorg");

        //职位
        Object position = paramMap.get("position");

        //任职类型
        Object positionType = paramMap.get("positiontype");
        // relationals stays null when positiontype matches none of the three codes or the matching
        // id is missing, and that sends the call to the insert branch.
        DynamicObjectCollection relationals = null;
        // positiontype can equal at most one of "1", "2" and "0", so at most one of the three
        // queries runs. The post query is the only one that is not also given empposrel.
        if (null != position && POSITION.equals(positionType)) {
            relationals = TENURE_DOMAIN_SERVICE.queryByPersonAndOrgAndPosition4Message(person,adminOrgId, position, POSITION);
        }

        //职位
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            relationals = TENURE_DOMAIN_SERVICE.queryByPersonAndOrgAndJob4Message(person, adminOrgId, job, JOB,paramMap.get("empposrel"));
        }

        //相关联标准岗位
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            relationals = TENURE_DOMAIN_SERVICE.queryByPersonAndOrgAndStdPosition4Message(person,adminOrgId, standardPosition, STANDARD_POSITION,paramMap.get("empposrel"));
        }
        //不为空时，更新任命任职经历管理关系表
        if (null != relationals && !relationals.isEmpty()) {
            //按修改时间倒序
            List<DynamicObject> list = relationals.stream().sorted(Comparator.comparing(r -> r.getDate("modifytime"), Comparator.reverseOrder())).collect(Collectors.toList());

            //操作人id
            long currUserId = RequestContext.get().getCurrUserId();

            //当前时间
            Date date = new Date();

            //更新
            DynamicObject dy = list.get(0);
            // Only the most recently modified match is updated and any older matches are left as
            // they are. modifier, modifytime and employee are set first, and the copy loop below
            // overwrites employee again if the map carries it.
            dy.set("modifier", currUserId);
            dy.set("modifytime", date);
            dy.set("employee", employee);
            // Every other map key is written as a field of the row, including positiontype and
            // empposrel, so every key in the map must be a field name of the relation row.
            paramMap.forEach((key, value) -> {
                if (!"person".equals(key) && !"adminorg".equals(key)) {
                    dy.set(key, value);
                }
            });
            TENURE_DOMAIN_SERVICE.updateRelational(dy);
            return ApiResult.success(
                    ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
        }
        //为空时，新增任命任职经历管理关系表
        else {
            // No row matched, so a new relation row is built from the same map. The result message
            // is the same as for an update.
            insertRelationalData(paramMap);
            return ApiResult.success(
                    ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
        }
    }

    /**
     * 寻源提名更新任命任职经历管理关系表
     */
    public ApiResult updateRelationalConfig4Nominate(Map<String, Object> paramMap) {
        // Nomination path. When a position relation id is given, the row tied to it is refreshed.
        // Otherwise finalScheme matches by person, org and post. Every branch returns success,
        // including the one where nothing could be written.
        LOG.info("tdcs-updateRelationalConfig4Nominate,paramMap:{}",paramMap);
        //只有empposrel有值才去寻源
        Object empPosOrgRel = paramMap.get("empposrel");

        //人员id
        Object person = paramMap.get("person");

        //管理组织id
        long adminOrgId = paramMap.get("adminorg") == null ? 0 : (long) paramMap.get("adminorg");

        //原始职位
        Object position = paramMap.get("position");

        //任职类型
        Object positionType = paramMap.get("positiontype");

        // A missing or zero empposrel falls back to finalScheme. A present value must be a Long;
        // any other boxed type fails the cast.
        if (empPosOrgRel == null || (long) empPosOrgRel == 0) {
            return finalScheme(paramMap, person, adminOrgId, position, positionType);
        } else {
            long empPosOrgRelId = (long) empPosOrgRel;
            //根据empposorgrel(员工在岗关系)表主键查询任命任职经历管理关系表数据
            DynamicObject[] dynamicObjects = TENURE_DOMAIN_SERVICE.queryByEmpposrelId(empPosOrgRelId);
            // No relation row holds this position relation id, so the post details are read again
            // from the external position relation and a new row is inserted from them.
            if(dynamicObjects == null || dynamicObjects.length == 0) {
                //从员工在岗关系中再次拉数据
                Map<Long, DynamicObject> empPosOrgRelMap = externalService.getEmpPosOrgRel("apositiontype,position,job,stdposition",
                        Collections.singletonList(empPosOrgRelId));
                // An unknown position relation is only logged, and the method still falls through
                // to the success result below.
                if(empPosOrgRelMap == null || empPosOrgRelMap.get(empPosOrgRelId) == null) {
                    LOG.info("externalService.getEmpPosOrgRel is null empposorgrelid:{}",empPosOrgRelId);
                }else {
                    DynamicObject empPosOrgRelDy = empPosOrgRelMap.get(empPosOrgRelId);
                    // Overwrites the caller's type, post, job and standard post with the values
                    // stored on the position relation. For example, a relation with apositiontype
                    // "2" and job 42 makes positiontype "2" and job 42, whatever the caller
                    // passed.
                    paramMap.put("positiontype",empPosOrgRelDy.get("apositiontype"));
                    paramMap.put("position",empPosOrgRelDy.get("position"));
                    paramMap.put("job",empPosOrgRelDy.get("job"));
                    paramMap.put("standardposition",empPosOrgRelDy.get("stdposition"));
                    // The inserted row is given a null empposrel, so buildDynamicObject copies
                    // null into that field.
                    paramMap.put("empposrel",null);
                    insertRelationalData(paramMap);
                }
            }else {
                //如果有直接更新任命经历表
                DynamicObject dy = dynamicObjects[0];
                // For an existing row only modifytime, modifier, employee and appointid change.
                // The other map values, such as position, are ignored here.
                dy.set("modifytime",new Date());
                dy.set("modifier", RequestContext.get().getCurrUserId());
                dy.set("employee",paramMap.get("employee"));
                dy.set("appointid",paramMap.get("appointid"));
                TENURE_DOMAIN_SERVICE.updateRelational(dy);
            }
            return ApiResult.success(
                    ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
        }
    }

    //当empPosOrgRel为空的情况调此法
    private ApiResult finalScheme(Map<String, Object> paramMap, Object person, long adminOrgId, Object position, Object positionType) {
        // Same matching as updateRelationalConfig4Message, but it uses the non-message queries,
        // which receive the caller's positiontype object rather than the constant.
        DynamicObject[] relationals = null;
        if (null != position && POSITION.equals(positionType)) {
            relationals = TENURE_DOMAIN_SERVICE.queryByPersonAndOrgAndPosition(person, adminOrgId, position, positionType);
        }

        //职位
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            relationals = TENURE_DOMAIN_SERVICE.queryByPersonAndOrgAndJob(person, adminOrgId, job, positionType);
        }

        //相关联标准岗位
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            relationals = TENURE_DOMAIN_SERVICE.queryByPersonAndOrgAndStdPosition(person, adminOrgId, standardPosition, positionType);
        }

        //不为空时，更新任命任职经历管理关系表
        if (null != relationals && relationals.length != 0) {
            //操作人id
            long currUserId = RequestContext.get().getCurrUserId();
            //当前时间
            Date date = new Date();
            //按修改时间倒序
            List<DynamicObject> list = Arrays.stream(relationals).sorted(Comparator.comparing(r -> r.getDate("modifytime"),Comparator.reverseOrder())).collect(Collectors.toList());
            // An empty sorted list is handled like no match: a new row is inserted from the map.
            if (CollectionUtils.isEmpty(list)) {
                insertRelationalData(paramMap);
                return ApiResult.success(
                        ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
            }

            //更新
            DynamicObject dynamicObject = list.get(0);
            // Unlike the message variant, empposrel is also skipped here, so the updated row keeps
            // the position relation it already had.
            paramMap.forEach((key, value) -> {
                if (!"person".equals(key) && !"adminorg".equals(key) && !"empposrel".equals(key)) {
                    dynamicObject.set(key, value);
                }
            });
            dynamicObject.set("modifier",currUserId);
            dynamicObject.set("modifytime",date);
            TENURE_DOMAIN_SERVICE.updateRelational(dynamicObject);

        } else {
            insertRelationalData(paramMap);
        }
        return ApiResult.success(
                ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
    }

    /**
     * 岗的构成更新任命任职经历管理关系表
     * 更新时,按照员工在岗关系 empposorgrel.id 是否是拉取，如果否则更新
     * @param paramMap paramMap
     */
    public ApiResult updateRelationalConfig(Map<String, Object> paramMap) {
        // Position-relation path. empposrel and appointid must both be present as Long values;
        // unboxing a missing value throws before any lookup happens.
        LOG.info("tdcs-updateRelationalConfig,paramMap:{}", paramMap);
        //员工在岗关系id、提名id
        long empPosOrgRelId = (long) paramMap.get("empposrel");
        long nominateId = (long) paramMap.get("appointid");

        //任职id
        Object employee = paramMap.get("employee");

        //职位
        Object position = paramMap.get("position");

        //任职类型
        Object positionType = paramMap.get("positiontype");
        // With both ids non-zero, the row tied to the position relation is refreshed in the same
        // way as in updateRelationalConfig4Nominate. When no row exists, the map is inserted as
        // given, with empposrel kept.
        if(empPosOrgRelId != 0 && nominateId != 0) {
            DynamicObject[] dynamicObjects = TENURE_DOMAIN_SERVICE.queryByEmpposrelId(empPosOrgRelId);
            if(dynamicObjects == null || dynamicObjects.length == 0) {
                insertRelationalData(paramMap);
            }else {
                DynamicObject dynamicObject = dynamicObjects[0];
                dynamicObject.set("modifytime",new Date());
                dynamicObject.set("modifier",RequestContext.get().getCurrUserId());
                dynamicObject.set("employee",paramMap.get("employee"));
                dynamicObject.set("appointid",paramMap.get("appointid"));
                TENURE_DOMAIN_SERVICE.updateRelational(dynamicObject);
            }
            return ApiResult.success(
                    ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
        }else {
            // At least one id is zero, so candidates are matched by employee plus the post, job or
            // standard post chosen by positiontype.
            DynamicObject[] relationals = null;
            if (null != position && POSITION.equals(positionType)) {
                relationals = TENURE_DOMAIN_SERVICE.queryByEmpAndPosition(employee, position, POSITION);
            }

            //职位
            Object job = paramMap.get("job");
            if (null != job && JOB.equals(positionType)) {
                relationals = TENURE_DOMAIN_SERVICE.queryByEmpAndJob(employee, job, JOB);
            }

            //相关联标准岗位
            Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
            if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
                relationals = TENURE_DOMAIN_SERVICE.queryByEmpAndStandardPosition(employee, standardPosition, STANDARD_POSITION);
            }

            //不为空时，更新任命任职经历管理关系表
            if (null != relationals && relationals.length != 0) {
                //操作人id
                long currUserId = RequestContext.get().getCurrUserId();
                //当前时间
                Date date = new Date();
                Object empRelObj = paramMap.get("empposrel") == null ? 0L : paramMap.get("empposrel");
                long empRelId = (long) empRelObj;
                // Narrows the candidates to rows already linked to the incoming position relation.
                // For example, with rows linked to relations 7 and 9 and an incoming empposrel of
                // 9, only the second row remains.
                List<DynamicObject> currentEmpPosList = Arrays.stream(relationals).filter(r -> empRelId == (r.getLong("empposrel.id"))).collect(Collectors.toList());

                //没有与当前在岗关系匹配的数据
                if(CollectionUtils.isEmpty(currentEmpPosList)){
                    //取非拉取的数据，按修改时间倒序
                    List<DynamicObject> list = Arrays.stream(relationals).filter(relational -> !relational.getBoolean(IS_PULL)).sorted(Comparator.comparing(r -> r.getDate("modifytime"),Comparator.reverseOrder())).collect(Collectors.toList());
                    // No candidate is linked to this relation. The newest row whose ispull is
                    // false is taken over; when every candidate is pulled, a new row is inserted
                    // instead.
                    if (CollectionUtils.isEmpty(list)) {
                        insertRelationalData(paramMap);
                        return ApiResult.success(
                                ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
                    }

                    //更新
                    DynamicObject dynamicObject = list.get(0);
                    dynamicObject.set("modifytime",date);
                    // The whole map is written, including empposrel, person and adminorg when
                    // present, so the taken-over row becomes linked to the incoming relation.
                    // modifier is not stamped on this branch.
                    paramMap.forEach(dynamicObject::set);
                    TENURE_DOMAIN_SERVICE.updateRelational(dynamicObject);
                    return ApiResult.success(
                            ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
                }
                DynamicObject dynamicObject = currentEmpPosList.get(0);
                // A row linked to this relation is overwritten only when ispull is false. A pulled
                // row is left untouched and the call returns a failure saying no update is needed.
                if (!dynamicObject.getBoolean(IS_PULL)) {
                    dynamicObject.set("modifier",currUserId);
                    dynamicObject.set("modifytime",date);
                    paramMap.forEach(dynamicObject::set);
                    TENURE_DOMAIN_SERVICE.updateRelational(dynamicObject);
                    return ApiResult.success(
                            ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
                }else {
                    return ApiResult.fail(
                            ResManager.loadKDString("不需要更新。","TenureApplicationService_8","tdc-tdcs-business"));
                }

            } else {
                insertRelationalData(paramMap);
                return ApiResult.success(
                        ResManager.loadKDString("任命任职经历管理关系表更新成功。", "TenureApplicationService_4", "tdc-tdcs-business"));
            }
        }
    }

    /**
     * Creates one appointment relation row: an empty object from the domain service, filled by
     * buildDynamicObject, then saved.
     */
    private void insertRelationalData(Map<String, Object> paramMap) {
        DynamicObject emptyDy = TENURE_DOMAIN_SERVICE.getRelationalEmptyDy();
        buildDynamicObject(paramMap, emptyDy);
        TENURE_DOMAIN_SERVICE.saveRelational(emptyDy);
    }

    /**
     * Shared by both insert helpers. creator and modifier are the current user, and createtime and
     * modifytime are the same instant.
     */
    private void buildDynamicObject(Map<String, Object> paramMap, DynamicObject emptyDy) {
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        emptyDy.set("modifier", currUserId);
        emptyDy.set("modifytime", date);
        emptyDy.set("creator", currUserId);
        emptyDy.set("createtime", date);
        // person and adminorg are matching keys only and are never copied into a new row. Every
        // other key, with its value as given (null included), is set as a field.
        List<String> notDyFieldList = Arrays.asList("person","adminorg");
        paramMap.forEach((key, value) -> {
            if (!notDyFieldList.contains(key)) {
                emptyDy.set(key, value);
            }
        });
        // Set after the copy, so a new row always has ispull false even when the map carried
        // ispull true.
        emptyDy.set("ispull", false);
    }

    /** 外派任职经历表根据id删除
     * @param pkId 主键
     */
    public void deleteOutRepRecord(long pkId) {
        // Removes a single outbound-assignment experience record by primary key through its domain
        // service.
        outRepRecordDomainService.deleteOne(pkId);
    }

    /**
     * Dismissal update. A row already tied to the position relation wins. Otherwise rows are
     * matched by person, org and post, and the first one returned is updated. Failing both, a new
     * dismissal row is inserted. An absent empposrel becomes 0 and is still used for the first
     * lookup.
     */
    public ApiResult updateDismissRelationalConfig4Dismiss(Map<String, Object> paramMap) {
        LOG.info("updateDismissRelationalConfig4Dismiss, paramMap:{}", paramMap);

        //任职id
        Object employee = paramMap.get("employee");

        //人员id作为关键字段更新
        Object person = paramMap.get("person");

        //管理组织id
        long adminOrgId = paramMap.get("adminorg") == null ? 0 : (long) paramMap.get("adminorg");

        long empPosOrgRelId = paramMap.get("empposrel") == null ? 0 : (long) paramMap.get("empposrel");

        DynamicObject dismissRelation = TENURE_DOMAIN_SERVICE.queryDismissRelationByEmpPosOrgRel(empPosOrgRelId);
        if(null == dismissRelation) {
            //职位
            Object position = paramMap.get("position");

            //任职类型
            Object positionType = paramMap.get("positiontype");
            // Starts as an empty array rather than null, so when no query runs the length check
            // below sends the call to the insert branch.
            DynamicObject[] dismissRelationDys = new DynamicObject[]{};
            if (null != position && POSITION.equals(positionType)) {
                dismissRelationDys = TENURE_DOMAIN_SERVICE.queryDismissByPersonAndOrgAndPosition(person,adminOrgId, position, positionType);
            }

            //职位
            Object job = paramMap.get("job");
            if (null != job && JOB.equals(positionType)) {
                dismissRelationDys = TENURE_DOMAIN_SERVICE.queryDismissByPersonAndOrgAndJob(person,adminOrgId, job, positionType);
            }

            //相关联标准岗位
            Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
            if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
                dismissRelationDys = TENURE_DOMAIN_SERVICE.queryDismissByPersonAndOrgAndStdPosition(person, adminOrgId,standardPosition, positionType);
            }

            //不为空时，更新免职任职经历管理关系表
            if (null != dismissRelationDys && dismissRelationDys.length != 0) {
                long currUserId = RequestContext.get().getCurrUserId();
                Date date = new Date();
                // The first returned row is taken without sorting, unlike the appointment
                // variants, which pick the newest modifytime.
                dismissRelation = dismissRelationDys[0];
                dismissRelation.set("modifier", currUserId);
                dismissRelation.set("modifytime", date);
                dismissRelation.set("employee",employee);
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    if (!"person".equals(entry.getKey()) && !"adminorg".equals(entry.getKey())&& !"empposrel".equals(entry.getKey())) {
                        dismissRelation.set(entry.getKey(), entry.getValue());
                    }
                }
                TENURE_DOMAIN_SERVICE.updateDismissRelation(dismissRelation);
                LOG.info("updateDismissRelation :{}",dismissRelation);
            } else {
                // The inserted dismissal row gets a null empposrel, because this branch is reached
                // only when no row was tied to the relation.
                paramMap.put("empposrel",null);
                insertDismissRelationData(paramMap);
                LOG.info("insertDismissRelationData :{}",paramMap);
            }
            return ApiResult.success(
                    ResManager.loadKDString("免职任职经历管理关系表更新成功。", "TenureApplicationService_3", "tdc-tdcs-business"));
        }else {
            // Refreshes the row already tied to the relation. The same three keys are excluded, so
            // its empposrel stays as it is.
            long currUserId = RequestContext.get().getCurrUserId();
            Date date = new Date();
            dismissRelation.set("modifier", currUserId);
            dismissRelation.set("modifytime", date);
            dismissRelation.set("employee",employee);
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                if (!"person".equals(entry.getKey()) && !"adminorg".equals(entry.getKey()) && !"empposrel".equals(entry.getKey())) {
                    dismissRelation.set(entry.getKey(), entry.getValue());
                }
            }
            TENURE_DOMAIN_SERVICE.updateDismissRelation(dismissRelation);
            LOG.info("updateDismissRelation :{}",dismissRelation);
            return ApiResult.success(
                    ResManager.loadKDString("免职任职经历管理关系表更新成功。", "TenureApplicationService_3", "tdc-tdcs-business"));
        }
    }

    /**
     * 更新免职任命任职经历管理关系表数据-消息拉取
     * @param paramMap paramMap
     */
    public ApiResult updateDismissRelationalConfig4Message(Map<String, Object> paramMap) {
        // Dismissal counterpart of updateRelationalConfig4Message. adminorg is passed to the
        // queries as the raw map value, without the cast to long.
        LOG.info("updateDismissRelationalConfig4Message, paramMap:{}",paramMap);

        //任职id
        Object employee = paramMap.get("employee");

        //人员id作为关键字段更新
        Object person = paramMap.get("person");

        //职位
        Object position = paramMap.get("position");

        //任职类型
        Object positionType = paramMap.get("positiontype");

        //管理组织id
        Object adminOrg = paramMap.get("adminorg");
        DynamicObject[] dismissRelations = null;
        if (null != position && POSITION.equals(positionType)) {
            dismissRelations = TENURE_DOMAIN_SERVICE.queryDismissByPersonAndOrgAndPosition4Message(person,adminOrg, position, POSITION);
        }

        //职位
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            dismissRelations = TENURE_DOMAIN_SERVICE.queryDismissByPersonAndOrgAndJob4Message(person,adminOrg, job,JOB);
        }

        //相关联标准岗位
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            dismissRelations = TENURE_DOMAIN_SERVICE.queryDismissByPersonAndOrgAndStdPosition4Message(person, adminOrg,standardPosition, STANDARD_POSITION);
        }

        //不为空时，更新免职任职经历管理关系表
        if (null != dismissRelations && dismissRelations.length != 0) {
            long currUserId = RequestContext.get().getCurrUserId();
            Date date = new Date();
            // The first returned row is updated. The copy below keeps empposrel and
            // variationtypeid when the map carries them.
            DynamicObject dismissRelation = dismissRelations[0];
            dismissRelation.set("modifier", currUserId);
            dismissRelation.set("modifytime", date);
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                if (!"person".equals(entry.getKey()) && !"adminorg".equals(entry.getKey())) {
                    dismissRelation.set(entry.getKey(), entry.getValue());
                }
            }
            TENURE_DOMAIN_SERVICE.updateDismissRelation(dismissRelation);
            LOG.info("updateDismissRelation:{}",dismissRelation);
            return ApiResult.success(
                    ResManager.loadKDString("免职任职经历管理关系表更新成功。", "TenureApplicationService_3", "tdc-tdcs-business"));

        } else {
            // No dismissal row matched, so one is inserted with the map exactly as it is,
            // empposrel included.
            insertDismissRelationData(paramMap);
            LOG.info("insertDismissRelationData,paramMap:{}",paramMap);
            return ApiResult.success(
                    ResManager.loadKDString("免职任职经历管理关系表更新成功。", "TenureApplicationService_3", "tdc-tdcs-business"));
        }
    }

    /**
     * 岗的构成更新免职任命任职经历管理关系表
     * @param paramMap paramMap
     */
    public ApiResult updateDismissRelationalConfig(Map<String, Object> paramMap) {
        // Matches one dismissal row by employee and the post, job or standard post chosen by
        // positiontype, then updates or inserts it.
        LOG.info("updateDismissRelationalConfig, paramMap:{}",paramMap);
        //任职id
        Object employee = paramMap.get("employee");

        //职位
        Object position = paramMap.get("position");

        //任职类型
        Object positionType = paramMap.get("positiontype");
        DynamicObject dismissRelation = null;
        if (null != position && POSITION.equals(positionType)) {
            dismissRelation = TENURE_DOMAIN_SERVICE.queryDismissRelationByEmpAndPosition(employee, position, POSITION);
        }

        //职位
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            dismissRelation = TENURE_DOMAIN_SERVICE.queryDismissRelationByEmpAndJob(employee, job, JOB);
        }

        //相关联标准岗位
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            dismissRelation = TENURE_DOMAIN_SERVICE.queryDismissRelationByEmpAndStandardPosition(employee, standardPosition, STANDARD_POSITION);
        }

        //为空时新增，否则更新免职任职经历管理关系表
        if (null == dismissRelation) {
            insertDismissRelationData(paramMap);
            LOG.info("insertDismissRelationData");
            return ApiResult.success(
                    ResManager.loadKDString("免职任职经历管理关系表更新成功。", "TenureApplicationService_3", "tdc-tdcs-business"));

        } else {
            long currUserId = RequestContext.get().getCurrUserId();
            Date date = new Date();
            dismissRelation.set("modifier", currUserId);
            dismissRelation.set("modifytime", date);
            // Every map entry is written, with no keys excluded, so person or adminorg in the map
            // would be set as fields too.
            paramMap.forEach(dismissRelation::set);
            TENURE_DOMAIN_SERVICE.updateDismissRelation(dismissRelation);
            LOG.info("updateDismissRelation");
            return ApiResult.success(
                    ResManager.loadKDString("免职任职经历管理关系表更新成功。", "TenureApplicationService_3", "tdc-tdcs-business"));
        }
    }

    /**
     * Creates one dismissal relation row in the same way insertRelationalData does, but through
     * the dismissal helpers.
     */
    private void insertDismissRelationData(Map<String, Object> paramMap) {
        DynamicObject emptyDy = TENURE_DOMAIN_SERVICE.getDismissRelationEmptyDy();
        buildDynamicObject(paramMap, emptyDy);
        TENURE_DOMAIN_SERVICE.saveDismissRelation(emptyDy);
    }

    /**
     * Saves evaluation rows for one employee and returns false if any delete, insert or update
     * throws. Only rows whose source equals HANDLER_INPUT are considered; all other rows are
     * ignored. deleteRowIdList, when not empty, is a Base64-serialized list of primary keys to
     * delete.
     */
    public boolean save(DynamicObjectCollection dynamicObjectCollection, long employeeId, String deleteRowIdList) {
        boolean result = true;
        //赋值信息：当前用户、当前时间
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();

        //筛选来源为外部输入的数据
        List<DynamicObject> list = dynamicObjectCollection.stream().filter(dynamicObject -> HANDLER_INPUT.equals(dynamicObject.getString("source"))).collect(Collectors.toList());

        //需要新增的
        List<DynamicObject> addList = Lists.newArrayList();
        //需要dynamicObjectCollection dy 主键查询数据库
        List<Object> pkIdList = Lists.newArrayList();

        //需要编辑的
        Map<Long, DynamicObject> map = Maps.newConcurrentMap();
        // A non-zero performance.id marks a row to edit and zero marks a new row. If the same id
        // appears twice, the later row replaces the earlier one in the map.
        list.forEach(dynamicObject -> {
            //根据performance.id判断新增或编辑
            long id = dynamicObject.getLong("performance.id");
            DynamicObject emptyDynamic = PERFORMANCE_HELPER.generateEmptyDynamicObject();
            if (id != 0) {
                pkIdList.add(id);
                //有主键，是编辑，后面更新
                map.put(id, dynamicObject);
                return;
            } else {
                //需要新增的
                setValue(dynamicObject,emptyDynamic,employeeId,currUserId,now);
                // Only new rows get creator and createtime; setValue has already set modifier and
                // modifytime.
                emptyDynamic.set("creator", currUserId);
                emptyDynamic.set("createtime", now);
                addList.add(emptyDynamic);
            }
        });
        //查询出数据库里面实际的数据，转化成DynamicObject
        List<DynamicObject> updateList = Lists.newArrayList();
        // Reloads the stored rows to edit, so that only the fields setValue copies change and the
        // stored creator and createtime are kept.
        DynamicObject[] dataBaseData = PERFORMANCE_HELPER.query("id,employee,check_startdate," +
                "check_enddate,checkmode,score,level,source,checkname,rangetype,modifier,modifytime,creator,createtime", new QFilter[]{new QFilter("id", "in", pkIdList)});
        if (dataBaseData != null && dataBaseData.length > 0) {
            Arrays.stream(dataBaseData).forEach(dynamicObject -> {
                long pkId = dynamicObject.getLong("id");
                DynamicObject currentDynamic = map.get(pkId);
                // Stored rows whose id did not come from the input are skipped and never updated.
                if(null == currentDynamic){
                    return;
                }
                // The reloaded row keeps its creator and createtime; modifier and modifytime become
                // the current user and now.
                setValue(currentDynamic,dynamicObject,employeeId,currUserId,now);
                updateList.add(dynamicObject);
            });
        }
        //更新、新增
        TXHandle txHandle = TX.required();
        try {
            // Deletions run first, then inserts, then updates, all under the one handle. An
            // exception at any step marks the handle for rollback and the method returns false.
            if(HRStringUtils.isNotEmpty(deleteRowIdList)){
                //删除
                List<Object> deleteList = (List<Object>) SerializationUtils.deSerializeFromBase64(deleteRowIdList);
                if(!CollectionUtils.isEmpty(deleteList)){
                    PERFORMANCE_HELPER.delete(deleteList.toArray());
                }
            }
            //保存
            if(addList.size() > 0){
                SaveServiceHelper.save(addList.toArray(new DynamicObject[0]));
            }
            //更新
            if(updateList.size() > 0){
                SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
            }
        }catch (Exception e){
            txHandle.markRollback();
            LOG.error(" PerformancePlugin  save  error  ", e);
            result = false;
        }finally {
            // The handle is closed on every path, both after success and after markRollback.
            txHandle.close();
        }
        return result;
    }

    /**
     * Copies eight evaluation fields from the input row, forces employee to employeeId and stamps
     * modifier and modifytime. id, creator and createtime on the target are never touched.
     */
    private void setValue(DynamicObject source, DynamicObject target, long employeeId, long currUserId, Date now){
        target.set("employee", employeeId);
        target.set("check_startdate", source.getDate("check_startdate"));
        target.set("check_enddate", source.getDate("check_enddate"));
        target.set("checkmode", source.getString("checkmode"));
        target.set("score", source.getBigDecimal("score"));
        target.set("level", source.getString("level"));
        target.set("source", source.getString("source"));
        target.set("checkname", source.getString("checkname"));
        target.set("rangetype", source.getString("rangetype"));
        target.set("modifier", currUserId);
        target.set("modifytime", now);
    }

    /**
     * Builds the field map for the message paths from the current-version position relation of one
     * department person. It returns a failure when no relation is found, when the job or standard
     * post cannot be loaded, or when the post is not a management post.
     */
    private ApiResult buildParam(long chgCategoryId, Object depEmpId) {
        Map<String, Object> paramMap = Maps.newHashMap();

        //查询所对应的在岗关系数据
        DynamicObject empExpInfo = externalService.empPosOrgRelQueryOneByQFilter(
                "id,employee.id,position.id,stdposition.id,apositiontype,job.id,adminorg.id",
                new QFilter[]{
                        new QFilter("depemp", "=", depEmpId),
                        new QFilter("iscurrentversion", "=", "1")});

        if (Objects.isNull(empExpInfo)) {
            return ApiResult.fail(
                    ResManager.loadKDString("当前部门人无法查询到任职经历。", "TenureApplicationService_10", "tdc-tdcs-business"));
        }
        // Turnover and retirement count as dismissals and skip the management-post requirement
        // further down.
        boolean isDismiss = ChangeTypeEnum.TURNOVER.getNumber() == chgCategoryId
                || ChangeTypeEnum.RETIRED.getNumber() == chgCategoryId;
        long adminOrgId = empExpInfo.getLong("adminorg.id");
        long positionId = empExpInfo.getLong("position.id");
        long jobId = empExpInfo.getLong("job.id");
        long stdPositionId = empExpInfo.getLong("stdposition.id");
        String positionType = empExpInfo.getString("apositiontype");

        //查询对应的职位管理类型
        DynamicObject dynamicObject = null;
        boolean isManageType = false;
        // Each type decides management status differently: a post by its type's ismanagetype flag,
        // a job through its job sequence, and a standard post through its position type.
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            dynamicObject = externalService.queryPositionById("id,positiontype.ismanagetype", positionId);
            // A post that cannot be loaded is not reported as a failure here; dynamicObject stays
            // null and isManageType stays false.
            if(null != dynamicObject){
                isManageType = dynamicObject.getBoolean("positiontype.ismanagetype");
            }
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            dynamicObject = externalService.queryJobById(
                    "id,jobseq.id",
                    jobId);
            if (null == dynamicObject) {
                return ApiResult.fail(
                        ResManager.loadKDString("员工任职任岗模式为职位，但无法根据职位ID查询到相应职位。", "TenureApplicationService_5", "tdc-tdcs-business"));
            }
            long jobSeqId = dynamicObject.getLong("jobseq.id");
            isManageType = externalService.isJobManager(jobSeqId);

        } else if (PositionTypeEnum.STANDARD_POSITION.getNumber().equals(positionType)) {
            dynamicObject = externalService.queryStdPositionById(
                    "id,positiontype.id",
                    stdPositionId);
            if (null == dynamicObject) {
                return ApiResult.fail(
                        ResManager.loadKDString("员工任职任岗模式为标准岗位，但无法根据标准岗位ID查询到相应标准岗位。", "TenureApplicationService_6", "tdc-tdcs-business"));
            }
            long positionTypeId = dynamicObject.getLong("positiontype.id");
            isManageType = externalService.isManager(positionTypeId);
        }
        //离职退休不需要判断
        if(isDismiss || !HRObjectUtils.isEmpty(dynamicObject)){
            LOG.info("tlmg-position-id:{} job-id {} ,standardposition-id {},ismanagetype:{}",
                    positionId,jobId,stdPositionId,isManageType);
            if (isDismiss || isManageType) {
                paramMap.put("empposrel", empExpInfo.getLong("id"));
                paramMap.put("employee", empExpInfo.getLong("employee.id"));
                paramMap.put(POSITION_TYPE, positionType);
                paramMap.put("adminorg", adminOrgId);
                // Zero ids are left out, so the later null checks on position, job and
                // standardposition skip the query types that do not apply.
                if (positionId != 0)
                    paramMap.put("position", positionId);
                if (jobId != 0)
                    paramMap.put("job", jobId);
                if (stdPositionId != 0)
                    paramMap.put(STANDARD_POSITION_STR, stdPositionId);
                paramMap.put("employee",empExpInfo.getLong("employee.id"));
                return ApiResult.success(paramMap);
            }
        }
        return ApiResult.fail(
                ResManager.loadKDString("仅管理岗可生成任期数据。", "TenureApplicationService_7", "tdc-tdcs-business"));
    }

    /**
     * Fills the message body from the change record: new and old employee and person ids, plus
     * department-person ids taken from chgmode. It returns a failure only when the record lookup
     * fails and returns null otherwise, and preCheck relies on exactly that.
     */
    private ApiResult buildMessageBody(Map<String, Object> messageBody, long chgCategoryId) {
        //根据变动记录id查询人员信息
        Map<String, Object> returnData = externalService.getPerIdByChgCategoryId((Long) messageBody.get("recordId"));
        if (CollectionUtils.isEmpty(returnData) || !(boolean) returnData.get("success")) {
            LOG.error(
                    "Changed-transaction-records-cannot-be-queried-by-recordId,errorMsg:{}",
                    returnData.get("errorMsg"));
            return ApiResult.fail(
                    ResManager.loadKDString("查询“人事事务变动记录信息”失败。", "TenureApplicationService_2", "tdc-tdcs-business"));
        }

        Map<String, Object> data = (Map<String, Object>) returnData.get("data");
        LOG.info("tlmg-getPerIdByChgCategoryId:{}", data);

        // Each list element maps an entity name such as hrpi_employee to that entity's field
        // values; boid carries the id.
        List<Map<String, Map<String, Object>>> perIdList =
                (List<Map<String, Map<String, Object>>>) data.get("data");

        // When there are several elements, later ones overwrite earlier ones. The new and old
        // employee ids are always given the same value, and so are the new and old person ids.
        perIdList.forEach(perIdMap -> {
            Map<String, Object> empMap = perIdMap.get("hrpi_employee");
            Map<String, Object> depMap = perIdMap.get("hrpi_depemp");
            Map<String, Object> personMap = perIdMap.get("hrpi_person");
            //任职id
            if (!CollectionUtils.isEmpty(empMap)) {
                Object value = empMap.get("boid");
                if (!Objects.isNull(value) && (long) value != 0) {
                    messageBody.put("newEmployeeId", value);
                    messageBody.put("oldEmployeeId", value);
                }
            }
            //人员id
            if (!CollectionUtils.isEmpty(personMap)) {
                Object value = personMap.get("boid");
                if (!Objects.isNull(value) && (long) value != 0) {
                    messageBody.put("newPersonId", value);
                    messageBody.put("oldPersonId", value);
                }
            }
            //部门人
            if (!CollectionUtils.isEmpty(depMap)) {
                String dmpChgMode = (String) depMap.get("chgmode");
                // chgmode "0" supplies the incoming department person and "2" the outgoing one;
                // any other value leaves both untouched.
                switch (dmpChgMode) {
                    //新增
                    case "0":
                        messageBody.put("newDepEmpId", depMap.get("boid"));
                        break;

                    //删除
                    case "2":
                        messageBody.put("oldDepEmpId", depMap.get("boid"));
                        break;

                    default:
                        break;
                }
            }
        });

        // For turnover and retirement, oldDepEmpId is overwritten with the department person of a
        // current experience row. The row with isprimary "1" wins; if there is none, the first row
        // in start-date order is used. With no such row, oldDepEmpId stays as the message gave it.
        if (ChangeTypeEnum.RETIRED.getNumber() == chgCategoryId
                || ChangeTypeEnum.TURNOVER.getNumber() == chgCategoryId) {
            //收集变动涉及的部门人id
            Set<Object> depEmpSet =
                    perIdList.stream()
                            .filter(
                                    item ->
                                            !CollectionUtils.isEmpty(item.get("hrpi_depemp"))
                                            && !Objects.isNull(item.get("hrpi_depemp").get("boid")))
                            .map(item -> Long.parseLong(String.valueOf(item.get("hrpi_depemp").get("boid"))))
                            .collect(Collectors.toSet());
            //查询当前部门人员对应的任职经历信息，优先取主任职，否则取按开始日期排序的第一条
            DynamicObject[] orderByStartDate =
                    externalService.queryEmpExpOrderByStartDate(
                            "id,depemp,isprimary",
                            new QFilter[] {
                                    new QFilter("iscurrentversion", "=", "1"),
                                    new QFilter("depemp", "in", depEmpSet)
                            });
            // Example: rows for department persons 5 (isprimary "0") and 7 (isprimary "1") give
            // oldDepEmpId 7. If neither row had isprimary "1", 5 would be used because it comes
            // first.
            if (orderByStartDate != null && orderByStartDate.length > 0) {
                long depEmpId =
                        Arrays.stream(orderByStartDate)
                                .filter(item -> "1".equals(item.getString("isprimary")))
                                .findFirst()
                                .orElseGet(() -> orderByStartDate[0])
                                .getLong("depemp");
                //部门人id
                messageBody.put("oldDepEmpId", depEmpId);
            }
        }
        LOG.info("tlmg-messageBody:{}",messageBody);
        // null signals that the body was filled and preCheck may go on.
        return null;
    }

    /**
     * Message entry for dismissals. It acts only on change categories for which
     * isFailureRelational holds and looks up the outgoing department person. For any other
     * category the coordination map is left as preCheck left it.
     */
    public void updateDismissRelationalConfig(Map<String, Object> messageBody,Map<String, Object> coordinationMap) {
        Long chgCategoryId = preCheck(messageBody,coordinationMap);
        if(chgCategoryId == null) {
            return;
        }
        //仅需更新免职关系的变动类型进入
        if (ChangeTypeEnum.isFailureRelational(chgCategoryId)) {
            ApiResult apiResult = buildParam(chgCategoryId, messageBody.get("oldDepEmpId"));
            if(apiResult.getSuccess()) {
                Map<String,Object> paramMap = (Map<String, Object>) apiResult.getData();
                // variationtypeid and person are added here because buildParam does not set them,
                // and updateDismissRelationalConfig4Message matches on person.
                paramMap.put("variationtypeid",chgCategoryId);
                paramMap.put("person",messageBody.get("newPersonId"));
                apiResult = this.updateDismissRelationalConfig4Message(paramMap);
            }
            LOG.info("updateDismissRelationalConfig,apiResult:{}",apiResult);
            // The outcome becomes SUCCESS, or NOT_EXECUTE with the failure message, as in the
            // ApiResult overload of buildResultMap.
            buildResultMap(coordinationMap, apiResult);
        }
    }

    /**
     * Message entry for appointments. It acts only on categories for which isUpdateRelational
     * holds and looks up the incoming department person.
     */
    public void updateRelationalConfig(Map<String, Object> messageBody,Map<String, Object> coordinationMap) {
        Long chgCategoryId = preCheck(messageBody,coordinationMap);
        if(chgCategoryId == null) {
            return;
        }
        //仅需更新任命关系的变动类型进入
        if (ChangeTypeEnum.isUpdateRelational(chgCategoryId)) {
            // A missing newPersonId becomes 0, which is then used as the person to match on.
            long personId = messageBody.get("newPersonId") == null ? 0 : (long) messageBody.get("newPersonId");
            ApiResult apiResult = buildParam(chgCategoryId,messageBody.get("newDepEmpId"));
            if(apiResult.getSuccess()) {
                Map<String,Object> paramMap = (Map<String, Object>) apiResult.getData();
                paramMap.put("person",personId);
                apiResult = this.updateRelationalConfig4Message(paramMap);
            }
            LOG.info("updateRelationalConfig,apiResult:{}",apiResult.toString());
            buildResultMap(coordinationMap, apiResult);
        }
    }

    /**
     * Returns the change category id when the message can be processed. Otherwise it records why
     * in the coordination map and returns null, and both callers stop on null.
     */
    private Long preCheck(Map<String, Object> messageBody, Map<String, Object> coordinationMap) {
        Object chgCategoryIdOb = messageBody.get("chgcategoryId");
        if (Objects.isNull(chgCategoryIdOb)) {
            buildResultMap(
                    coordinationMap, CoordTaskStatusEnum.NOT_EXECUTE,
                    ResManager.loadKDString("变动类型ID为空。", "TenureApplicationService_0", "tdc-tdcs-business"));
            return null;
        }
        // A present id must be a number or the text form of one.
        long chgCategoryId = Long.parseLong(String.valueOf(chgCategoryIdOb));

        //判断该变动类型是否枚举值中
        if (Objects.isNull(ChangeTypeEnum.getEnumByNumber(chgCategoryId))) {
            buildResultMap(
                    coordinationMap,
                    CoordTaskStatusEnum.NOT_EXECUTE,
                    ResManager.loadKDString("当前不是待处理的变动类型。", "TenureApplicationService_1", "tdc-tdcs-business"));
            return null;
        }
        // Fills messageBody in place. A lookup failure is recorded as FALSE, while the two checks
        // above record NOT_EXECUTE.
        ApiResult returnData = this.buildMessageBody(messageBody,chgCategoryId);
        if(returnData != null) {
            buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, returnData.getMessage());
            return null;
        }
        LOG.info(MessageFormat.format("message-body-parameter-chgCategoryId:{0}", chgCategoryIdOb));
        return chgCategoryId;
    }

    private void buildResultMap(Map<String, Object> map, CoordTaskStatusEnum taskStatus,
                                String taskInfo) {
        // Writes the two keys the coordination caller reads: the enum's status value and a message
        // text.
        map.put("taskStatus", taskStatus.getStatus());
        map.put("taskInfo", taskInfo);
    }

    private void buildResultMap(Map<String, Object> map,ApiResult apiResult ) {
        // A successful result reports its data as text; a failed one reports its message and
        // NOT_EXECUTE.
        CoordTaskStatusEnum statusEnum = apiResult.getSuccess()
                ? CoordTaskStatusEnum.SUCCESS : CoordTaskStatusEnum.NOT_EXECUTE;
        String msg = apiResult.getSuccess() ? String.valueOf(apiResult.getData()) : apiResult.getMessage();
        this.buildResultMap(map, statusEnum, msg);
    }

    /** 根据提名表id查询任命任职经历管理关系表
     */
    public DynamicObject queryRelationByAppointId(String selectedProperties,long appointId) {
        // Plain delegation to the domain service: one appointment relation row, loaded with the
        // requested properties for the given appointment id.
        return TENURE_DOMAIN_SERVICE.queryRelationByAppointId(selectedProperties,appointId);
    }

    /**
     * 根据免职单id 查询免职任职经历管理关系表
     * @param selectedProperties        查询字段
     * @param dismissBillId             免职单ID
     * @return  免职任职经历管理关系表
     */
    public DynamicObject queryDismissRelationByDismissId(String selectedProperties,long dismissBillId) {
        // Delegates to the domain service, which returns the dismissal relation row for the given
        // dismissal bill.
        return TENURE_DOMAIN_SERVICE.queryDismissRelationByDismissId(selectedProperties, dismissBillId);
    }

    public DynamicObject[] queryRelationalByEmpPosRelId(List<Long> empPosRelIdList) {
        // Delegates to the domain service to load appointment relation rows for all the given
        // position relation ids.
        return TENURE_DOMAIN_SERVICE.queryRelationalByEmpPosRelId(empPosRelIdList);
    }
}
