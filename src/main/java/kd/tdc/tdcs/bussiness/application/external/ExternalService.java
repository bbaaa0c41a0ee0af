/*
 * Wraps the HR platform's remote services and entity queries for this business module:
 * data-permission filters, application parameters, position, job and person records, and person
 * change records. Most methods either query one entity through a shared static HRBaseServiceHelper
 * or call a remote service by app, service and method name through HRMServiceHelper, then cast the
 * untyped result. The class keeps no mutable state; the static helpers and constants are shared by
 * all callers. getChgPersonNumberInfo and getChgPersonNameInfo chain getChgInfoDetailByRecordId
 * with queryPersonInfoByIds to compare a person before and after a change. Some remote calls catch
 * exceptions and return empty collections, while the others let exceptions reach the caller.
 */
package kd.tdc.tdcs.bussiness.application.external;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.ParamOperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.time.TimeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * description: 外部服务 Service
 */
public class ExternalService {

    /**
     * Shared by static and instance methods; many calls log both the request arguments and the raw
     * remote result.
     */
    private static final Log logger = LogFactory.getLog(ExternalService.class);

    /**
     * Bound to hrpi_empposorgrel and used by both getEmpPosOrgRel overloads,
     * empPosOrgRelQueryOneByQFilter, queryEmpExpOrderByStartDate and getEmpPosOrgRelByEmployee.
     */
    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * Used by queryEmpJobLevelByEmpIds; getPositionInfo builds its own helper for the same entity.
     */
    private static final HRBaseServiceHelper HRPI_EMPJOBREL_HELPER = new HRBaseServiceHelper("hrpi_empjobrel");

    /**
     * Used by queryPersonInfoByIds, so the change-record comparisons also read person numbers and
     * names through it.
     */
    private static final HRBaseServiceHelper HRPI_PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("hbjm_jobhr");

    private static final HRBaseServiceHelper JOB_MANAGER_HELPER = new HRBaseServiceHelper("hbjm_standardjobseqhr");

    /**
     * Shared by isJobManager, which reads one sequence, and getJobSeq, which loads sequences by
     * primary key.
     */
    private static final HRBaseServiceHelper JOB_SEQ_HELPER = new HRBaseServiceHelper("hbjm_jobseqhr");

    private static final HRBaseServiceHelper HBJM_JOB_LEVEL_HELPER = new HRBaseServiceHelper("hbjm_joblevelhr");

    private static final HRBaseServiceHelper STD_POSITION_HELPER = new HRBaseServiceHelper("hbpm_stposition");

    /**
     * Read by isManager for the ismanagetype flag of a position type.
     */
    private static final HRBaseServiceHelper TYPE_HELPER = new HRBaseServiceHelper("hbpm_positiontype");

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("hbpm_positionhr");

    private static final HRBaseServiceHelper HBSS_POS_TYPE_HELPER = new HRBaseServiceHelper("hbss_postype");

    private static final HRBaseServiceHelper HBSS_DIPLOMA_HELPER = new HRBaseServiceHelper("hbss_diploma");

    private static final String JOB_MANAGER = "1010_S";
    /**
     * Passed as the business-field argument to both strategy-service calls, so
     * getHRBUFromManageEmpStrategy, getBuIdByAdminOrgId and getHrBuByBusinessType all resolve
     * against the same field.
     */
    private static final long BUSINESS_FIELD = 1180L;
    /**
     * App id, service name and method name reused by the person-service calls so they all target
     * the same remote service.
     */
    private static final String HRPI = "hrpi";
    private static final String LIST_PERSON_ATTACHS = "listPersonAttachs";
    private static final String IHRPI_PERSON_SERVICE = "IHRPIPersonService";

    /**
     * Returns an empty list for a super user, so no restriction is applied. Otherwise the list
     * holds zero, one or two filters, one for each source that returns non-null. An empty list can
     * therefore also mean that neither source had a rule.
     */
    public static List<QFilter> buildDataPermFilters(String appId, String entityNumber) {
        List<QFilter> qFilterList = new ArrayList<>();
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        if (superUser) {
            return qFilterList;
        }

        // Arguments are the current user, the app's internal id resolved from appId through
        // AppMetadataCache, the entity number, a fixed permission item id and a null last
        // argument. The untyped result is cast to QFilter.
        QFilter dataRuleFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", new Object[]{RequestContext.get().getCurrUserId(),
                        AppMetadataCache.getAppInfo(appId).getId(), entityNumber, "47150e89000000ac", null});
        // A null rule is skipped so the returned list never contains nulls.
        if (dataRuleFilter != null) {
            qFilterList.add(dataRuleFilter);
        }

        // Adds the special data-permission filter for the "view" action, built with fresh
        // TimeService and UserService instances.
        QFilter specialDataPermissionFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(appId, entityNumber,
                "view", new TimeService(), new UserService());
        if (specialDataPermissionFilter != null) {
            qFilterList.add(specialDataPermissionFilter);
        }
        return qFilterList;
    }

    /**
     * Loads the app's whole parameter map from cache. The key is the app's internal id, type "34",
     * the root org id and 0L. updateSystemParam saves with the same arguments, so reads and writes
     * address the same parameter set.
     */
    public static Map<String, Object> getSystemParam(String appKey) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appKey);
        String appId = appInfo.getId();
        AppParam appParam = new AppParam(appId, "34", OrgUnitServiceHelper.getRootOrgId(), 0L);
        Map<String, Object> appParameterMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        return appParameterMap;
    }

    /**
     * Same parameter key as the map overload but returns a single value, which is logged together
     * with the app and parameter keys.
     */
    public static Object getSystemParam(String appKey, String paramKey) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appKey);
        String appId = appInfo.getId();
        AppParam appParam = new AppParam(appId, "34", OrgUnitServiceHelper.getRootOrgId(), 0L);
        Object result = SystemParamServiceHelper.loadAppParameterFromCache(appParam, paramKey);
        logger.info("getSystemParam {} - {} , result : {}", appKey, paramKey, result);
        return result;
    }

    /**
     * Saves the given map as-is under the same type, root org and app id used by getSystemParam.
     * Only the success flag of the operation is returned.
     */
    public static boolean updateSystemParam(String appKey, Map<String, Object> param) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appKey);
        String appId = appInfo.getId();
        ParamOperationResult paramOperationResult = SystemParamServiceHelper.saveAppParameter("34",
                OrgUnitServiceHelper.getRootOrgId(), 0L, appId, param);

        return paramOperationResult.isSuccess();
    }

    /**
     * 获取任职经历
     *
     * @param selectProperties 字段
     * @param pkIds            idlist
     * @return
     */
    public Map<Long, DynamicObject> getEmpPosOrgRel(String selectProperties, List<Long> pkIds) {
        // A null or empty id list short-circuits to an immutable empty map without querying, so
        // callers must not add entries to the result.
        if (CollectionUtils.isEmpty(pkIds)) {
            return Collections.emptyMap();
        }
        QFilter idFilter = new QFilter("id", "in", pkIds);
        DynamicObject[] empPosArr = HRPI_EMPPOSORGREL.query(selectProperties, new QFilter[]{idFilter});
        if (Objects.isNull(empPosArr) || empPosArr.length == 0)
            return Collections.emptyMap();
        // Keys results by id. The merge function keeps the first record on a duplicate id so that
        // Collectors.toMap does not throw IllegalStateException.
        return Arrays.stream(empPosArr).collect(Collectors.toMap(value -> value.getLong("id"), value -> value, (v1, v2) -> v1));
    }

    /**
     * 获取任职经历
     *
     * @param selectProperties 字段
     * @param pkIds            idlist
     * @param positionType     任职岗位类型
     * @return
     */
    public Map<Long, DynamicObject> getEmpPosOrgRel(String selectProperties, List<Long> pkIds, String positionType) {
        // Same guard as the two-argument overload; no query is made for an empty id list.
        if (CollectionUtils.isEmpty(pkIds)) {
            return Collections.emptyMap();
        }
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // Narrows the id lookup to rows whose apositiontype equals the given value; both filters
        // must match.
        QFilter positionTypeFilter = new QFilter("apositiontype", "=", positionType);
        DynamicObject[] empPosArr = HRPI_EMPPOSORGREL.query(selectProperties, new QFilter[]{idFilter, positionTypeFilter});
        if (Objects.isNull(empPosArr) || empPosArr.length == 0)
            return Collections.emptyMap();
        return Arrays.stream(empPosArr).collect(Collectors.toMap(value -> value.getLong("id"), value -> value, (v1, v2) -> v1));
    }

    /**
     * 根据行政组织获取服务支持组织id
     *
     * @param orgId
     * @return
     */
    public Map<String, Object> getHRBUFromManageEmpStrategy(Long orgId, Long personId, Long perGroupId) {
        // The business field is BUSINESS_FIELD, as in getBuIdByAdminOrgId, so both methods query
        // the same strategy. The raw map is returned to the caller.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrbuFromManageEmpStrategy", new Object[]{orgId, personId, BUSINESS_FIELD, perGroupId});
    }

    /**
     * 根据行政组织获取服务支持组织id
     *
     * @param adminOrgId
     * @return
     */
    public long getBuIdByAdminOrgId(long adminOrgId, long personId, long perGroupId) {
        // Same remote strategy call as getHRBUFromManageEmpStrategy, but it reduces the result to
        // an id.
        Map<String, Object> map = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrbuFromManageEmpStrategy", new Object[]{adminOrgId, personId, BUSINESS_FIELD, perGroupId});
        // Yields 0 when the map is null or empty or has no hrbu entry, and otherwise the id of the
        // hrbu object. For example, {hrbu: object with id 100} gives 100, and {} gives 0.
        return CollectionUtils.isEmpty(map) ? 0L : map.get("hrbu") == null ? 0 : ((DynamicObject) map.get("hrbu")).getLong("id");
    }

    /**
     * 查询员工培训经历列表信息
     *
     * @param personId
     * @return
     */
    public List<Map<String, Object>> getEmpTrainInfo(long personId) {
        logger.info("hrpi-->IHRPIPersonService-->listPersonAttachs-->hrpi_emptrainfile-->personId:{}", personId);
        // Same remote call as listPersonAttachs with the attachment entity fixed to
        // hrpi_emptrainfile.
        List<Map<String, Object>> result = (List) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, LIST_PERSON_ATTACHS, new Object[]{personId, "hrpi_emptrainfile"});
        // A null or empty result becomes a new mutable ArrayList, so callers never receive null.
        if (CollectionUtils.isEmpty(result)) {
            logger.info("hrpi-->IHRPIPersonService-->listPersonAttachs-->hrpi_emptrainfile-->return is null");
            return new ArrayList<>();
        }
        logger.info("hrpi-->IHRPIPersonService-->listPersonAttachs-->hrpi_emptrainfile-->return:{}", result);
        return result;
    }

    /**
     * 获取人员信息
     *
     * @param personId
     * @return
     */
    public Map<String, Object> getPersonInfo(long personId) {
        logger.info("hrpi-->getPersonInfo-->personId:{}", personId);
        // Returns the remote map unchanged, including null if the service returns none.
        Map<String, Object> personInfoMap = (Map) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "getPersonInfo", new Object[]{personId});
        return personInfoMap;
    }

    /**
     * 获取人员任职信息
     *
     * @param employeeId 人员id
     * @return
     */
    public DynamicObject getPositionInfo(long employeeId) {
        // Reads the employee's current-version record with data status "1" and returns only the
        // job fields listed below, as a single record.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empjobrel");
        QFilter qFilterPersonId = new QFilter("employee", "=", employeeId);
        QFilter qFilterIsCurrentVersion = new QFilter("iscurrentversion", "=", "1");
        QFilter qFilterDataStatus = new QFilter("datastatus", "=", "1");
        QFilter[] qFilters = {qFilterPersonId, qFilterIsCurrentVersion, qFilterDataStatus};
        String selectFiled = "job,joblevel,jobgrade,jobclass,jobfamily,jobseq";
        DynamicObject result = helper.queryOne(selectFiled, qFilters);
        logger.info("hrpi-->getPositionInfo-->result:{}", result);
        return result;
    }

    /**
     * @Description:hrpi-->IHRPIPersonService-->listPersonAttachs-->pesonId获取文件信息
     */
    public List<Map<String, Object>> listPersonAttachs(long personId, String metaString) {
        logger.info("ExternalService-->listPersonAttachs->personId:{},metaString:{}", personId, metaString);
        // Unlike getEmpTrainInfo, the raw list is returned without normalising null to an empty
        // list.
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, LIST_PERSON_ATTACHS,
                new Object[]{personId, metaString});
        logger.info("ExternalService-->listPersonAttachs->personId:{},metaString:{}", personId, metaString);
        return resultList;
    }

    /**
     * 获取当前行政组织所属服务中心
     *
     * @param orgId2BusinessType
     * @return
     */

    public long getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        // Sends the org-to-business-type map, BUSINESS_FIELD and the business object id. It
        // returns 0 for a null or empty map and otherwise reads the id of the hrbu entry.
        Map<String, Object> map = (Map) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, BUSINESS_FIELD, businessObjectId});
        return CollectionUtils.isEmpty(map) ? 0L : ((DynamicObject) map.get("hrbu")).getLong("id");
    }

    /**
     * 根据人员id查询人员任职信息
     *
     * @param idSet 人员personList
     * @return DB 任职信息
     */
    public DynamicObject[] queryEmpJobLevelByEmpIds(Set<Long> idSet) {
        // Returns the current-version, data-status "1" job records for all given employees. Each
        // record carries its id and employee, so callers can group by employee.
        return HRPI_EMPJOBREL_HELPER.queryOriginalArray("id,employee,jobgrade,joblevel",
                new QFilter[]{new QFilter("employee", "in", idSet), new QFilter("datastatus", "=", "1"), new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * 根据人员信息获取人员userId
     *
     * @param idMaps
     * @return
     */
    public Map<Long, Object> queryBosUserBy(Map<String, List<Long>> idMaps) {
        // Returns the data entry of the remote result without checking its success flag;
        // getUserIdByPersonInfo makes the same call and does check it.
        Map<String, Object> result = (Map) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "getUserIdByPersonInfo", new Object[]{idMaps});
        Map<Long, Object> dataResult = (Map) result.get("data");
        return dataResult;
    }

    /**
     * 根据人员信息获取人员userId
     *
     * @param idMaps
     * @return
     */
    public Map<Long, Map<String, Object>> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        Map<String, Object> result = (Map) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "getUserIdByPersonInfo", new Object[]{idMaps});
        // A missing success key counts as false, so a result like {success: false} or one without
        // the key yields an empty mutable map. Only {success: true, data: {...}} returns the data
        // map.
        if (CollectionUtils.isEmpty(result) || !(Boolean) result.getOrDefault("success", Boolean.FALSE)) {
            return Maps.newHashMap();
        }

        return (Map) result.get("data");
    }

    /**
     * 获取个人基本信息
     *
     * @param personId 人员id
     * @return
     */
    public Map<String, Object> queryPersonalInfo(Long personId) {
        // Returns the person service's base-info map without any post-processing.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "getPersonBaseInfo", new Object[]{personId});
    }

    /**
     * 根据人员变动单Id获取人员相关信息
     *
     * @param chgRecordId
     * @return
     */
    public Map<String, Object> getPerIdByChgRecordId(Long chgRecordId) {
        // Calls getChgInfoByRecordId through invokeBizService on the hr cloud's hpfs app.
        // getPerIdByChgCategoryId calls the same method through invokeHRService and catches
        // exceptions.
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService", "getChgInfoByRecordId", new Object[]{chgRecordId});
    }

    //得到员工信息
    public Map<String, Object> getEmpentrel(long employeeId) {
        logger.info("IHRPIEmployeeService-->getEmpentrel-->employeeId:{}", employeeId);
        // Returns the employee service's map unchanged and logs it.
        Map<String, Object> empentrelMap = (Map) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmpentrel", new Object[]{employeeId});
        logger.info("HRApplicationService-->getEmpentrel-->returnMap:{}", empentrelMap);
        return empentrelMap;
    }

    public Map<String, Object> getPerIdByChgCategoryId(Long chgCategoryId) {
        // Any exception is logged and control falls through to the empty mutable map returned
        // after the catch.
        try {
            logger.info("IHPFSPersonChgService###getChgInfoByRecordId:#chgCategoryId:{}", chgCategoryId);
            Map<String, Object> returnMap = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "getChgInfoByRecordId", new Object[]{chgCategoryId});
            logger.info("IHPFSPersonChgService###getChgInfoByRecordId:#returnData:{}", returnMap);
            return returnMap;
        } catch (Exception exception) {
            logger.error("IHPFSPersonChgService###getChgInfoByRecordId:#chgCategoryId:{};exception:{}", chgCategoryId, exception);
        }
        return Maps.newHashMap();
    }

    /**
     * 根据员工人员变动ID获取人员变动信息
     *
     * @param recordId
     * @return
     */
    public Map<String, Object> getChgInfoDetailByRecordId(long recordId) {
        // The result is expected to carry a success flag and a data map whose own data entry is a
        // list of change rows. The two chg comparison methods read that shape.
        try {
            logger.info("IHPFSPersonChgService###getChgInfoDetailByRecordId:#recordId:{}", recordId);
            Map<String, Object> returnMap = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{recordId});
            logger.info("IHPFSPersonChgService###getChgInfoDetailByRecordId:#returnData:{}", returnMap);
            return returnMap;
        } catch (Exception exception) {
            // On an exception an empty map is returned. The comparison methods treat an empty map
            // as a failed lookup and set success to false.
            logger.error("IHPFSPersonChgService###getChgInfoDetailByRecordId:#recordId:{};exception:{}", recordId, exception);
            return Maps.newHashMap();
        }
    }

    public DynamicObject queryPositionById(String selectProperties, Object pkValue) {
        // Looks up by primary key. queryJobById, queryStdPositionById and the two boolean checks
        // below follow the same single-id pattern on other entities.
        return POSITION_HELPER.queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", pkValue)});
    }

    public DynamicObject queryJobById(String selectProperties, Object pkId) {
        return JOB_HELPER.queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", pkId)});
    }

    public boolean isJobManager(Object pkId) {
        // Only the standardjobseq reference is read; a missing sequence record gives false.
        DynamicObject seqDynamic = JOB_SEQ_HELPER.queryOne("standardjobseq", new QFilter[]{new QFilter("id", "=", pkId)});
        if (null == seqDynamic) {
            return false;
        }
        // True only when the referenced standard sequence id is exactly 1010; any other id gives
        // false.
        return 1010L == seqDynamic.getLong("standardjobseq.id");
    }

    public DynamicObject queryStdPositionById(String selectProperties, Object pkId) {
        return STD_POSITION_HELPER.queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", pkId)});
    }

    public boolean isManager(Object pkId) {
        DynamicObject dynamicObject = TYPE_HELPER.queryOne("ismanagetype", new QFilter[]{new QFilter("id", "=", pkId)});
        if (null == dynamicObject) {
            return false;
        }
        // True only when ismanagetype reads as the string "1"; a missing type record gives false.
        return "1".equals(dynamicObject.getString("ismanagetype"));
    }

    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectProperties, QFilter[] filters) {
        // Returns one record for caller-supplied filters, so the caller decides which conditions
        // make the match unique.
        return HRPI_EMPPOSORGREL.queryOne(selectProperties, filters);
    }

    public DynamicObject[] queryEmpExpOrderByStartDate(String selectProperties, QFilter[] filters) {
        // Orders by startdate descending, so the newest record comes first in the array.
        return HRPI_EMPPOSORGREL.queryOriginalArray(selectProperties, filters, "startdate desc");
    }

    /**
     * Builds the payload from the log's msgcenterbo and msgsubno, a fixed business type id, handle
     * status "1" and a localised message. The remote call's return value is ignored.
     */
    public void updateConsumeMsgInfo(DynamicObject coordinationLog) {
        Map<String, Object> consumeMsgMap = Maps.newHashMap();
        consumeMsgMap.put("msgCenterId", coordinationLog.getLong("msgcenterbo"));
        consumeMsgMap.put("msgsubno", coordinationLog.get("msgsubno"));
        consumeMsgMap.put("businessTypeId", 106010L);
        consumeMsgMap.put("handleStatus", "1");
        consumeMsgMap.put("consumeMsg", ResManager.loadKDString("全部成功", "ExternalService_1", "tdc-tdcs-business"));
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService", "updateConsumeMsgInfo", new Object[]{consumeMsgMap});
    }

    public DynamicObject[] queryFormInfoByFormIds(List<String> formIds, List<String> cardNumber) {
        // Reads form metadata (bos_formmeta) by id. The number condition is added only when
        // cardNumber is non-empty, so a null or empty list filters by ids alone.
        HRBaseServiceHelper formMeta = new HRBaseServiceHelper("bos_formmeta");
        QFilter qFilter = new QFilter("id", "in", formIds);
        if (!CollectionUtils.isEmpty(cardNumber)) {
            qFilter.and(new QFilter("number", "in", cardNumber));
        }
        return formMeta.query("id,number,inheritpath,type", new QFilter[]{qFilter});
    }

    /**
     * 通过id批量查询person信息
     *
     * @param selectProperties
     * @param ids              idList
     * @return
     */
    public Map<Long, DynamicObject> queryPersonInfoByIds(String selectProperties, List<Long> ids) {
        // Unlike getEmpPosOrgRel there is no empty-list guard. Ids with no record are simply
        // absent, so map.get returns null for them, and duplicate ids keep the first record.
        QFilter idsQFilter = new QFilter("id", "in", ids);
        DynamicObject[] result = HRPI_PERSON_HELPER.query(selectProperties, new QFilter[]{idsQFilter});
        Map<Long, DynamicObject> map = Arrays.stream(result).collect(Collectors.toMap(p -> p.getLong("id"), p -> p, (v1, v2) -> v1));
        return map;
    }

    /**
     * The result starts as isChange=false and success=true. success turns false only when the
     * change lookup fails, and isChange turns true only when the person number differs.
     */
    public Map<String, Object> getChgPersonNumberInfo(long recordId) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("isChange", Boolean.FALSE);
        result.put("success", Boolean.TRUE);
        Map<String, Object> returnData = getChgInfoDetailByRecordId(recordId);
        if (CollectionUtils.isEmpty(returnData) || !(Boolean) returnData.get("success")) {
            result.put("success", Boolean.FALSE);
            return result;
        }
        Map<String, Object> data = (Map<String, Object>) returnData.get("data");
        List<Map<String, Object>> chgInfoData = (List<Map<String, Object>>) data.get("data");
        // Keeps only the change rows for the hrpi_person entity; fewer than two such rows means
        // there is nothing to compare, and the defaults are returned.
        List<Map<String, Object>> personDataList = chgInfoData.stream().filter(p -> p.get("entity").equals("hrpi_person")).collect(Collectors.toList());
        if (personDataList == null || personDataList.size() < 2) {
            return result;

        }
        // The row with chgmode "1" is taken as the old person and the row with chgmode "0" as the
        // new one. If either is missing, the defaults are returned.
        Optional<Map<String, Object>> oldDataOptional = personDataList.stream().filter(p -> p.get("chgmode").equals("1")).findFirst();
        Optional<Map<String, Object>> newDataOptional = personDataList.stream().filter(p -> p.get("chgmode").equals("0")).findFirst();
        if (!oldDataOptional.isPresent() || !newDataOptional.isPresent()) {
            return result;
        }
        Map oldDataMap = oldDataOptional.get();
        Map newDataMap = newDataOptional.get();
        /**
         * 变更前人员id
         */
        Long oldPersonId = Long.valueOf(oldDataMap.get("idafter").toString());
        /**
         * 变更后人员id
         */
        Long newPersonId = Long.valueOf(newDataMap.get("idafter").toString());
        List<Long> personIds = Arrays.asList(oldPersonId, newPersonId);
        // Both person ids are resolved in one query for their id and number.
        Map<Long, DynamicObject> personInfoMap = queryPersonInfoByIds("id,number", personIds);
        DynamicObject oldPersonInfo = personInfoMap.get(oldPersonId);
        DynamicObject newPersonInfo = personInfoMap.get(newPersonId);
        // Both numbers stay empty when either person is not found. isChange is set only when the
        // new number is non-null and differs, for example old "E001" and new "E002" gives true.
        // The ids and numbers are always added once this point is reached.
        String oldNumber = "";
        String newNumber = "";
        if (!Objects.isNull(oldPersonInfo) && !Objects.isNull(newPersonInfo)) {
            oldNumber = oldPersonInfo.getString("number");
            newNumber = newPersonInfo.getString("number");
            if (newNumber != null && !newNumber.equals(oldNumber)) {
                result.put("isChange", Boolean.TRUE);
            }
        }
        result.put("oldPersonId", oldPersonId);
        result.put("newPersonId", newPersonId);
        result.put("oldNumber", oldNumber);
        result.put("newNumber", newNumber);
        return result;
    }

    /**
     * 查询人员姓名是否变化
     *
     * @param recordId 人员变动单ID
     * @return 姓名是否变化
     */
    public Map<String, Object> getChgPersonNameInfo(long recordId) {
        // Uses the same defaults and lookup as getChgPersonNumberInfo, but compares names and adds
        // ids and names only when they differ.
        Map<String, Object> result = new HashMap<>(16);
        result.put("isChange", Boolean.FALSE);
        result.put("success", Boolean.TRUE);
        //获取人员变动信息
        Map<String, Object> returnData = getChgInfoDetailByRecordId(recordId);
        if (CollectionUtils.isEmpty(returnData) || !(Boolean) returnData.get("success")) {
            result.put("success", Boolean.FALSE);
            return result;
        }
        Map<String, Object> data = (Map<String, Object>) returnData.get("data");
        List<Map<String, Object>> chgInfoData = (List<Map<String, Object>>) data.get("data");
        //查询人员变动前后数据
        List<Map<String, Object>> personDataList = chgInfoData.stream().filter(p -> p.get("entity").equals("hrpi_person")).collect(Collectors.toList());
        if (personDataList == null) {
            return result;

        }
        // A single chgmode "1" row supplies both ids: its vidbefore is the before-person and its
        // idafter the after-person.
        Optional<Map<String, Object>> optional = personDataList.stream().filter(p -> p.get("chgmode").equals("1")).findFirst();
        if (!optional.isPresent()) {
            return result;
        }
        Map<String, Object> changeDataMap = optional.get();
        Long beforePersonId = Long.valueOf(changeDataMap.get("vidbefore").toString());//变动前人员
        Long afterPersonId = Long.valueOf(changeDataMap.get("idafter").toString());//变动后人员
        Map<Long, DynamicObject> personInfoMap = queryPersonInfoByIds("id,name", Arrays.asList(beforePersonId, afterPersonId));
        String beforeName = personInfoMap.get(beforePersonId).getString("name");//变动前人员姓名
        String afterName = personInfoMap.get(afterPersonId).getString("name");//变动后人员姓名
        // Equal names return just isChange=false and success=true. For example, "Li" and "Lee"
        // would add both ids and both names with isChange=true.
        if (beforeName.equals(afterName)) {
            return result;
        }
        result.put("isChange", Boolean.TRUE);
        result.put("beforePersonId", beforePersonId);
        result.put("afterPersonId", afterPersonId);
        result.put("beforeName", beforeName);
        result.put("afterName", afterName);
        return result;
    }

    public static List<Map<String, Object>> listDataEmpOrgrels(List<Long> depempIds) {
        // Returns the depemp service's list for the given ids, cast without null handling.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "listDataEmpOrgrels", new Object[]{depempIds});

    }

    public static DynamicObject[] queryPosTypeByIds(String selectProperties, List<Long> pkIds) {
        // Queries position types by id; ids with no record are simply not in the array.
        QFilter idsFilter = new QFilter("id", "in", pkIds);
        return HBSS_POS_TYPE_HELPER.query(selectProperties, new QFilter[]{idsFilter});
    }

    public static Map<Long, Boolean> checkEmployeeStatusByPersonIds(List<Long> personIds) {
        logger.info("checkEmployeeStatusByPersonIds###personIds:{}", personIds);
        // The second argument "person" marks the list as person ids. The result maps each id to
        // its employment-status flag.
        Map<Long, Boolean> map = (Map<Long, Boolean>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "checkEmployeeStatus", new Object[]{personIds, "person"});
        logger.info("checkEmployeeStatusByPersonIds###result:{}", map);
        return map;
    }

    /**
     * 获取一个jobseq
     */
    public static DynamicObject[] getJobSeq(List<Long> ids) {
        // Loads job sequences by primary key; the id list is passed as an Object array.
        // getJobLevel and getDiploma follow the same pattern on their own entities.
        return JOB_SEQ_HELPER.loadDynamicObjectArray(ids.toArray());
    }

    /**
     * 获取一个joblevel
     */
    public static DynamicObject[] getJobLevel(List<Long> ids) {
        return HBJM_JOB_LEVEL_HELPER.loadDynamicObjectArray(ids.toArray());
    }

    /**
     * 获取一个diploma
     */
    public static DynamicObject[] getDiploma(List<Long> ids) {
        return HBSS_DIPLOMA_HELPER.loadDynamicObjectArray(ids.toArray());
    }

    /**
     * 获取司龄和入司时间
     *
     * @param employeeIds
     * @return
     */
    public static Map<String, Object> listPersonServiceAge(List<Long> employeeIds) {

        Map<String, Object> params = Maps.newHashMap();
        // The sign "employee" marks signList as employee ids, and dateTime is the moment of the
        // call, so service age is computed as of now.
        params.put("sign", "employee");
        params.put("signList", employeeIds);
        params.put("dateTime", new Date());

        logger.info("ExternalService###listPersonServiceAge###params:{}", params);
        Map<String, Object> result;
        // Any exception is logged and becomes an empty mutable map; a null result is also replaced
        // by an empty map, so callers never receive null.
        try {
            result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listPersonServiceAge", new Object[]{params});
        } catch (Exception exception) {
            logger.error("ExternalService###listPersonServiceAge###error:", exception);
            return Maps.newHashMap();
        }

        logger.info("ExternalService###listPersonServiceAge###result:{}", result);

        return Optional.ofNullable(result).orElseGet(HashMap::new);
    }

    /**
     * 获取人员任职经历
     * 通过personId
     *
     * @param personId
     * @return
     */
    public static List<Map<String, Object>> listEmpposorgrels(Long personId) {

        logger.info("ExternalService###listEmpposorgrels###personId:{}", personId);
        List<Map<String, Object>> result;
        try {
            // Same handling as listPersonServiceAge: an exception gives an empty list, and a null
            // result is turned into an empty list.
            result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listEmpposorgrels", new Object[]{personId});
        } catch (Exception exception) {
            logger.error("ExternalService###listEmpposorgrels###error:", exception);
            return Lists.newArrayList();
        }
        logger.info("ExternalService###listEmpposorgrels###result:{}", result);

        return Optional.ofNullable(result).orElseGet(ArrayList::new);
    }

    /**
     * 查询任职记录
     * 通过employeeId
     *
     * @param employeeId 人员employeeId
     * @return 人员任职记录列表
     */
    public static DynamicObject[] getEmpPosOrgRelByEmployee(Long employeeId) {
        // Selects the position, org, job and date fields of the employee's current-version records
        // with businessstatus "1". The query itself applies no ordering.
        String selectProperties = "adminorg,isprimary,employee,startdate,enddate,businessstatus,person," +
                "company,position,job,stdposition,apositiontype,depemp";
        DynamicObject[] empPosArr = HRPI_EMPPOSORGREL.query(selectProperties,
                new QFilter[]{new QFilter("employee", "=", employeeId),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1")
                });
        return empPosArr;
    }
}
