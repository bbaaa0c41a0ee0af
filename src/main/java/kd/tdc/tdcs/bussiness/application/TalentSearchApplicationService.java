/*
 * Serves a talent search page. It turns client event JSON into smart search parameters and QFilter
 * arrays, runs the search through ExtSearchService, and reshapes the hits into table rows, card
 * rows and highlight summaries for the client. Scene metadata is read from the page cache as a
 * serialized SearchSceneVo. search() can run a full search and a followed-employees search at the
 * same time on a static executor, and both write into one SearchResultVO. Around this it saves and
 * deletes the current user's attention records in tdcs_myattention, opens related forms through
 * remote biz services, and picks which talent file the user may open, while
 * ITalentSearchExtendService plugins can adjust search fields, filters and each built row.
 */
package kd.tdc.tdcs.bussiness.application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.service.smartsearch.SearchSceneService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchCustomFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangeBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tdc.tdcs.search.ITalentSearchExtendService;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.domain.talentfile.TalentFileDomainService;
import kd.tdc.tdcs.bussiness.domain.talentsearch.MyAttentionDomainService;
import kd.tdc.tdcs.bussiness.domain.talentsearch.MyFilterSchemeDomainService;
import kd.tdc.tdcs.bussiness.queryhelper.SearchFilterSchemeQueryHelper;
import kd.tdc.tdcs.bussiness.search.SearchBuryPointService;
import kd.tdc.tdcs.common.bo.talentsearch.FilterConditionVo;
import kd.tdc.tdcs.common.bo.talentsearch.FilterOptionVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchRangeFiledVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchRangeVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultTableHead;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;
import kd.tdc.tdcs.common.bo.talentsearch.SearchSceneVo;
import kd.tdc.tdcs.common.constants.talentsearch.TalentSearchConstants;
import kd.tdc.tdcs.enums.talentsearch.TableSizeEnum;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Each instance creates its own collaborator services as fields. Only the logger, the key
 * constants and the executor are static and shared across instances.
 */
public class TalentSearchApplicationService {
    private static final Log logger = LogFactory.getLog(TalentSearchApplicationService.class);
    /**
     * Key under which the scene number is passed in the custom parameter map sent to the talent
     * portrait service.
     */
    private static final String SCENE_NUMBER = "sceneNumber";
    /**
     * Key in each result row under which setValueList gathers label values as a Set. It is also
     * the code of the label column that setLockLabelAndSearch adds to the table head.
     */
    private static final String LABEL = "label";
    private HrpiService hrpiService = new HrpiService();
    private TalentFileApplicationService talentFileApplicationService = new TalentFileApplicationService();
    private TalentFileDomainService talentFileDomainService = new TalentFileDomainService();
    private CommCfgParamApplicationService commCfgParamService = new CommCfgParamApplicationService();

    private final MyFilterSchemeDomainService filterSchemeDomainService = new MyFilterSchemeDomainService();

    /**
     * This executor is shared by every instance and every request. search() submits its two
     * parallel tasks here and blocks the calling thread until both finish.
     */
    private static final ExecutorService executor = ThreadPools.newExecutorService("TDCS-TALENTSEARCH", 20);

    /**
     * 根据员工id获取姓名
     * @param employeeId
     * @return
     */
    public String getEmployeeNameById(Long employeeId) {
        // Returns the value stored under "person", cast to String. It returns null when the map is
        // null or empty. getTalentPortraitForm reads "person_id" from the same kind of map
        // instead.
        Map<String, Object> employee = hrpiService.getEmployee(employeeId);
        if(ObjectUtils.isNotEmpty(employee)) {
            return (String) employee.get("person");
        }
        return null;
    }

    /**
     * 获取当前用户对指定员工的关注记录
     * @param employeeList 员工列表
     */
    public DynamicObject[] getAttention(List<Long> employeeList) {

        // Attention records are per user, so the lookup is scoped to the user id of the current
        // request.
        Long currentUserId = RequestContext.get().getCurrUserId();
        return MyAttentionDomainService.getAttention(employeeList, currentUserId);
    }

    /**
     * 获得我的过滤方案
     *
     * @param sceneId   场景id
     * @return
     */
    public List<Map<String, Object>> getMyFilterSchemes(long sceneId) {
        // Only schemes belonging to the current request's user are returned for the scene.
        return  SearchFilterSchemeQueryHelper.getMyFilterSchemes(sceneId, RequestContext.get().getCurrUserId());
    }

    /**
     * 保存方案
     * @param schemeId
     * @param sceneId
     * @param sceneName
     * @param schemeSelectedFilter
     */
    public Long saveScheme(Long schemeId, long sceneId, String sceneName, String schemeSelectedFilter){
        // The current user id is passed to the domain service as the scheme owner. The returned id
        // is whatever the domain service reports after saving.
        return filterSchemeDomainService.saveFilerScheme(schemeId, sceneId, sceneName, schemeSelectedFilter, RequestContext.get().getCurrUserId());
    }

    /**
     * 删除过滤方案
     * @param schemeId
     */
    public void deleteFilterScheme(long schemeId) {
        filterSchemeDomainService.deleteFilterScheme(schemeId);
    }

    /**
     * 根据用户id获得关注记录
     * @param currentUserId 当前用户id
     * @return DynamicObject[]
     */
    public DynamicObject[] getAttentionByUserId(Long currentUserId) {
        return MyAttentionDomainService.getAttentionByUserId(currentUserId);
    }

    /**
     * 是否关注
     * @param empId 员工id
     * @return DynamicObject
     */
    public DynamicObject getAttention(Long empId) {
        // Wraps the single id in a list so it can reuse the batch lookup. It returns the first
        // record found, or null when the user does not follow this employee.
        List<Long> employeeList = new ArrayList<>();
        employeeList.add(empId);
        DynamicObject[] attentions = getAttention(employeeList);
        if(attentions != null && attentions.length > 0) {
            return attentions[0];
        }
        return null;
    }

    /**
     * 保存当前用户人才信息
     *
     * @param plugin                插件
     * @param employeeList          员工列表
     * @param eventName             关闭回调的事件标识
     */
    public void attentionByEmpIds(AbstractFormPlugin plugin, List<Long> employeeList, String eventName){
        IFormView view = plugin.getView();

        // A null or empty list raises KDBizException before any configuration is read or any
        // record is written.
        if (ObjectUtils.isEmpty(employeeList)){
            throw new KDBizException(ResManager.loadKDString("缺失参数", "TalentSearchApplicationService_6", "tdc-tdcs-business"));
        }

        // When a reason is required, nothing is saved here. Saving moves to the modal
        // tdcs_myattention form, whose close callback carries eventName back to the plugin.
        // Otherwise the records are saved at once with no source object and a success notice is
        // shown.
        Boolean needReason = commCfgParamService.getNeedReason();
        if(needReason){//弹框填写关注原因，保存关注记录
            showAttentionReasonForm(plugin,employeeList, eventName);
        }else{//不需要关注原因，直接保存关注记录
            this.attention(employeeList, null);
            view.showSuccessNotification(ResManager.loadKDString("已关注成功。", "TalentSearchAttentionSuccess",
                "tdc-tdcs-business"));
        }
    }

    /**
     * 保存当前用户人才信息
     *
     * @param plugin                插件
     * @param eventArgs             eventArgs
     * @param eventName             名称
     */
    public void tableAttentionByEmpIds(AbstractFormPlugin plugin, String eventArgs, String eventName){
        IFormView view = plugin.getView();

        // eventArgs must be JSON with an "employeeids" list of numeric strings. Each entry is
        // parsed with Long.valueOf, so a non-numeric entry throws NumberFormatException. The
        // emptiness check runs after the conversion.
        Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
        List<String> employees = (List<String>) eventParam.get("employeeids");
        List<Long> employeeList = employees.stream().map((item) -> Long.valueOf(item)).collect(Collectors.toList());
        if (ObjectUtils.isEmpty(employeeList)){
            throw new KDBizException(ResManager.loadKDString("缺失参数","TalentSearchApplicationService_6", "tdc-tdcs-business"));
        }

        Boolean needReason = commCfgParamService.getNeedReason();
        if(needReason){//弹框填写关注原因，保存关注记录
            // The raw eventArgs are handed to the modal form. On the direct-save path,
            // setSearchFowareData re-runs the same search so the client table reflects the new
            // attention state.
            showAttentionReasonFormWithCloseback(plugin,employeeList, eventArgs, eventName);
        }else{//不需要关注原因，直接保存关注记录
            this.attention(employeeList, null);
            setSearchFowareData(view, eventName, eventArgs, employeeList);
            view.showSuccessNotification(ResManager.loadKDString("已关注成功。", "TalentSearchAttentionSuccess",
                "tdc-tdcs-business"));
        }
    }

    public void setSearchFowareData(IFormView view, String eventName, String eventArgs, List<Long> employeeList) {
        // eventArgs is parsed twice. It is read once as a typed SearchPage that search() fills in,
        // and once as a raw Map from which search() reads qFilters, searchParam, type and isAll.
        // dealShowTable must follow search() because it reads the response search() stores on the
        // page.
        SearchPage<SearchResultVO> page = JSON.parseObject(eventArgs,
            new TypeReference<SearchPage<SearchResultVO>>() {});
        Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
        search(page, eventParam, view);
        dealShowTable(page);

        setTableAttenionFowareData(view, eventName,employeeList,page);
    }
    
    public void dealShowTable(SearchPage<SearchResultVO> page) {
        //根据isshowsearchmatch参数判断列表是否展示搜索列
        if("0".equals(commCfgParamService.showSearchLine())){
            List<SearchResultTableHead> tableHead = page.getSmartSearchResp().getTableHead();
            List<SearchResultTableHead> tableHeadNew = new ArrayList<>();
            if(HRCollUtil.isNotEmpty(tableHead)){
                tableHead.forEach( searchResultTableHead -> {
                    if(!"search".equals(searchResultTableHead.getCode())){
                        tableHeadNew.add(searchResultTableHead);
                    }
                });
            }
            page.getSmartSearchResp().setTableHead(tableHeadNew);
        }
    }

    public OperationResult attention(List<Long> employeeIds, DynamicObject sourceDynamicObject) {
        // Records are built by the domain service from the optional source object, the current
        // user and the employee ids. They are then passed to the standard "save" operation of
        // tdcs_myattention with default options. Callers in this class ignore the returned
        // OperationResult.
        OperateOption operateOption = OperateOption.create();
        Long currentUserId = RequestContext.get().getCurrUserId();
        List<DynamicObject> myattentions = MyAttentionDomainService.getAttentionDynamicObjects(
                sourceDynamicObject, currentUserId, employeeIds);
        return OperationServiceHelper.executeOperate("save", "tdcs_myattention",
                myattentions.toArray(new DynamicObject[0]), operateOption);
    }

    //弹框填写关注原因
    public void showAttentionReasonForm(AbstractFormPlugin plugin, List<Long> employeeList,String eventName){
        IFormView view = plugin.getView();
        Map<String, Object> params = new HashMap<>(8);
        // The employee ids travel to the modal form as the custom parameter "customEmployeeIds".
        params.put("customEmployeeIds", employeeList);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tdcs_myattention");
        billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setCustomParams(params);
        //处理关闭回调
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin,eventName));
        view.showForm(billShowParameter);
    }

    //弹框填写关注原因（带关闭回调）
    public void showAttentionReasonFormWithCloseback(AbstractFormPlugin plugin, List<Long> employeeList,String eventArgs,String eventName){
        IFormView view = plugin.getView();
        Map<String, Object> params = new HashMap<>(8);
        params.put("customEmployeeIds", employeeList);
        // This differs from showAttentionReasonForm only in that it also passes the raw event
        // arguments to the form under "attentionEventArgs".
        params.put("attentionEventArgs", eventArgs);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tdcs_myattention");
        billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setCustomParams(params);
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin,eventName));
        view.showForm(billShowParameter);
    }

    /**
     * 删除我的关注
     */
    public void cancelAttention(IFormView view, List<Long> employeeList) {
        // The notification is shown only after cancelAttentionOpera returns. An empty list
        // therefore throws before anything is shown.
        cancelAttentionOpera(employeeList);

        view.showSuccessNotification(ResManager.loadKDString("已取消关注。","TalentSearchAttentionCancel",
            "tdc-tdcs-business"));
    }

    public void cancelAttentionOpera( List<Long> employeeList) {
        if (ObjectUtils.isEmpty(employeeList)){
            throw new KDBizException(ResManager.loadKDString("缺失参数","TalentSearchApplicationService_6", "tdc-tdcs-business"));
        }
        OperateOption operateOption = OperateOption.create();
        // The existing records are fetched for the current user only. The delete operation runs
        // only when at least one is found, so cancelling an employee who is not followed does
        // nothing and does not fail.
        DynamicObject[] myattentions = getAttention(employeeList);
        //删除我的关注记录
        if(myattentions != null && myattentions.length > 0) {
            OperationServiceHelper.executeOperate("delete", "tdcs_myattention", myattentions, operateOption);
        }
    }

    /**
     * 处理删除事件
     *
     * @param view
     * @param eventName
     * @param eventArgs
     */
    public void tableCancelAttention(IFormView view, String eventArgs, String eventName) {

        // The employee ids are parsed exactly as in tableAttentionByEmpIds. After the delete, the
        // search is re-run with the same eventArgs so the refreshed page reaches the client.
        Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
        List<String> employees = (List<String>) eventParam.get("employeeids");
        List<Long> employeeList = employees.stream().map((item) -> Long.valueOf(item)).collect(Collectors.toList());
        cancelAttentionOpera(employeeList);
        setSearchFowareData(view, eventName, eventArgs,employeeList);
        view.showSuccessNotification(ResManager.loadKDString("已取消关注。","TalentSearchAttentionCancel",
            "tdc-tdcs-business"));
    }

    /**
     * 设置列表页面信息
     *
     * @param view
     * @param eventName
     * @param employeeList
     * @param page
     */
    private void setTableAttenionFowareData(IFormView view, String eventName, List<Long> employeeList,
                                            SearchPage<SearchResultVO> page) {
        // A null or empty eventName pushes nothing. Otherwise the payload is written into the
        // "data" property of the tdcstalentsearchresult control. "random" carries the current time
        // so successive pushes differ, and the employee ids are sent as strings.
        if (HRStringUtils.isNotEmpty(eventName)) {
            IClientViewProxy proxy =  view.getService(IClientViewProxy.class);
            Map<String, Object> data = new HashMap<>(16);
            data.put("eventKey", eventName);
            data.put("type", "1");
            data.put("random", System.currentTimeMillis());
            List<String> employees = employeeList.stream().map( o -> String.valueOf(o)).collect(Collectors.toList());
            data.put("employeeList", employees);
            data.put("data", page);
            proxy.setEntryProperty("tdcstalentsearchresult", "data",data);
        }
    }

    /**
     * 已经入才人才库的人才（入才及人才库插件-判断是否有权限进入”入才及人才库“页面）
     */
    public Boolean hasNewEntryPoolPerm() {
        boolean perm = false;
        try {
            // Any exception from the remote call is logged and the result stays false. A null
            // reply fails unboxing inside the try block and also ends as false.
            perm = (Boolean) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService", "hasNewEntryPoolPerm");
        } catch (Exception exception) {
            logger.error("invoke hasNewEntryPoolPerm error", exception);
        }
        return perm;
    }

    public BillShowParameter getTalentPoolBillShowParameter() {
        // Unlike the permission checks, this call has no error handling. A remote failure or a
        // non-BillShowParameter reply propagates to the caller.
        return (BillShowParameter) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService",
                "buildEntryExitPoolFsp", "new_entry");
    }

    public void showTalentPoolForm(IFormView view, List<Long> empIds) {
        // Only the first id is used, so the list must be non-empty. The talent file id is 0 when
        // the employee has no talent file in the current organization.
        Long empId = empIds.get(0);
        Long currentOrg = RequestContext.get().getOrgId();
        Long talentFileId = new TalentSearchApplicationService().queryTalentFile(currentOrg, empId);

        Map<String, Object> param = new HashMap<>();
        param.put("talentfile", talentFileId);
        // 构建参数
        BillShowParameter bsp = this.getTalentPoolBillShowParameter();
        bsp.setCustomParams(param);
        view.showForm(bsp);
    }

    /**
     * 推荐到人才中心
     *
     * @return
     */
    public Boolean hasNewRecommendPerm() {
        boolean perm = false;
        try {
            perm = (Boolean) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService", "hasNewRecommendPerm");
        } catch (Exception exception) {
            logger.error("invoke hasNewRecommendPerm error", exception);
        }
        return perm;
    }

    /**
     * 打开推荐人才页面
     *
     * @param param
     * @return
     */
    public BillShowParameter getTalentRecommendBillShowParameter(Map<String, Object> param) {
        return (BillShowParameter) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService",
                "getTalentRecommendForm", param);
    }

    /**
     * 推荐到人才中心
     */
    public void showTalpTalentrecommend(IFormView view, List<Long> empIds) {
        Long empId = empIds.get(0);
        Long currentOrg = RequestContext.get().getOrgId();
        Long talentFileId = new TalentSearchApplicationService().queryTalentFile(currentOrg, empId);

        Map<String, Object> param = new HashMap<>();
        param.put("talentfile", talentFileId);
        // 构建参数
        BillShowParameter bsp = this.getTalentRecommendBillShowParameter(param);
        view.showForm(bsp);
    }

    /**
     *  根据组织，根据员工id，获取人才档案id
     * @param orgId
     * @param empId
     */
    public Long queryTalentFile(Long orgId, Long empId) {
        // 0L is the "not found" result. It is replaced only when the employee's file map reports
        // an "org" equal to orgId. For example, a file {org:5, id:77} yields 77 for orgId 5 and 0
        // for orgId 6.
        Long talentFileId = 0L;
        List<Long> empIds = new ArrayList<>();
        empIds.add(empId);
        Map<Long, Map<String, Long>> talentFileMap = talentFileApplicationService.queryTalentFileByEmpIds(0L, empIds);
        if (talentFileMap != null && !talentFileMap.isEmpty()) {
            Map<String, Long> talentFile = talentFileMap.get(empId);
            if (talentFile != null && !talentFile.isEmpty() && orgId.equals(talentFile.get("org"))) {
                talentFileId = talentFile.get("id");
            }
        }
        return talentFileId;
    }

    /**
     * 判断是否有人员档案的打开权限
     * @param empId 人员id
     * @return 是否有权限
     */
    public Boolean hasOpenTalentFilePerm(Long empId) {
        // The first check is a functional permission on tlmg_talentfile for the current user. Only
        // when it passes is a second condition applied: at least one current-version talent file
        // of the employee must be visible under data and organization rules, which super users
        // skip.
        Boolean permFlag = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),"250E313JJAPH", "tlmg_talentfile", "47150e89000000ac");
        logger.info("hasOpenTalentFilePerm1 empId={} permFlag={}",empId, permFlag);
        if ( permFlag) {
            boolean isSuper = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
            logger.info("hasOpenTalentFilePerm empId={} isSuper={}",empId, isSuper);
            DynamicObject[] list = getTalentFileDynamicArray(empId, isSuper);
            permFlag = list != null && list.length > 0;
            logger.info("hasOpenTalentFilePerm2 empId={} permFlag={}",empId, permFlag);
        }
        return permFlag;
    }

    /**
     * 点击员工名称，打开人才画像
     *
     * @param employeeId 员工Id
     * @return
     */
    public HRMServiceResult getTalentPortraitForm(Long employeeId) {
        Map<String, Object> customParamMap = Maps.newHashMap();
        customParamMap.put("employee", employeeId);
        Map<String, Object> employeeMap = new HrpiService().getEmployee(employeeId);
        // The person id is read as "person_id" and cast directly to Long. The map returned by
        // getEmployee must therefore contain a Long under that key.
        Long personId = (Long) employeeMap.get("person_id");
        customParamMap.put("person", personId);
        customParamMap.put(SCENE_NUMBER, "TALA_1010_S");
        logger.info("customParamMap->{}", JSON.toJSONString(customParamMap));
        return (HRMServiceResult) HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService","showTalentPortrait", customParamMap);
    }


    /**
     * 按员工查询当前版本的人才档案，非超级管理员时附加数据权限及组织权限过滤
     * @param empId
     * @return
     */
    public DynamicObject[] getTalentFileDynamicArray(Long empId, boolean isSuper) {
        // The base filter matches the employee. Non-super users also get the data rule and, unless
        // they may see every organization, an "org in" filter restricted to the permitted
        // organizations. Every query is limited to iscurrentversion "1", and the selected fields
        // are the ones getTalentFileIdByEmployeeId needs.
        QFilter qFilter = new QFilter("employee", "=", empId);
        if (!isSuper) {
            QFilter qFilterPerm = PermissionApplicationService.getDataRule("tlmg", "tlmg_talentfile", "47150e89000000ac");
            qFilter.and(qFilterPerm);
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),"34",  "250E313JJAPH", "tlmg_talentfile", "47150e89000000ac");
            logger.info("getTalentFileDynamicArray hasAllOrgPerm={}", hasPermOrgResult.hasAllOrgPerm());
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> bus = hasPermOrgResult.getHasPermOrgs();
                qFilter.and(new QFilter("org", "in", bus));
            }
        }
        QFilter isCurrentVersionStatus = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{qFilter, isCurrentVersionStatus};
        return talentFileApplicationService.query("id,employee,isprimary,datastatus,bsled", qFilters);
    }

    /**
     * 根据员工id,获取人才档案id
     * @param employeeId
     * @return
     */
    public Long getTalentFileIdByEmployeeId(Long employeeId) {
        // 0L means no file was found. A single file is returned directly. With several files, an
        // effective primary file wins, then an effective non-primary file, then the expired file
        // with the latest bsled. For example, an effective non-primary file 11 and an expired file
        // 12 give 11, while only expired files give the one with the later bsled.
        Long talentFileId = 0L;
        boolean isSuper = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        logger.info("getTalentFileIdByEmployeeId isSuper={}", isSuper);
        DynamicObject[] dynamicObjects = getTalentFileDynamicArray(employeeId, isSuper);
        if(ArrayUtils.isNotEmpty(dynamicObjects)){
            if(dynamicObjects.length==1){
                talentFileId = dynamicObjects[0].getLong("id");
            }else {
                //有多个档案时：优先【生效中】+【主档案】，其次【生效中】，最后取失效日期最晚的已失效档案
                Long primaryAndEffectId = 0L;
                Long effectId = 0L;
                Long invalidId = 0L;
                Date bsledDate = null;
                for (DynamicObject dynamicObject : dynamicObjects) {
                    Boolean isprimary = dynamicObject.getBoolean("isprimary");
                    String datastatus = dynamicObject.getString("datastatus");
                    // Within each category the later row in the array overwrites the earlier one.
                    // Two effective primary files therefore resolve to the last one returned by
                    // the query.
                    if("1".equals(datastatus)){//生效中
                        if(Boolean.TRUE.equals(isprimary)){
                            primaryAndEffectId = dynamicObject.getLong("id");
                        }else{
                            effectId = dynamicObject.getLong("id");
                        }
                    }else{//已失效
                        // The first expired row is taken even when its bsled is null. A later row
                        // replaces it only when that row's bsled is non-null and after the stored
                        // date.
                        if(bsledDate==null){
                            bsledDate = dynamicObject.getDate("bsled");
                            invalidId = dynamicObject.getLong("id");
                        }else{
                            if(dynamicObject.getDate("bsled") != null && bsledDate.before(dynamicObject.getDate("bsled"))){
                                bsledDate = dynamicObject.getDate("bsled");
                                invalidId = dynamicObject.getLong("id");
                            }
                        }
                    }
                }
                //优先“生效中”-》“主档案”，其次“生效中”，再次失效档案
                talentFileId = primaryAndEffectId != 0? primaryAndEffectId:
                        effectId != 0? effectId: invalidId;
            }
        }
        return talentFileId;
    }

    public Map<String, Object> querySearchScene(String name, String appNumber) {
        // When the response code is not "200", only the error fields, the "init" event key and the
        // random stamp are returned. The converted scene and the permission and configuration
        // flags are added only on success. The highlight delimiters match the ones passed to
        // ExtSearchService.search.
        HrApiResponse<SearchSceneBo> response = ExtSearchService.querySearchScene(name,appNumber);
        Map<String, Object> data = new HashMap<>();
        data.put("errorMessage",response.getErrorMessage());
        data.put("code",response.getCode());
        data.put("eventKey","init");
        data.put("random",System.currentTimeMillis());
        if(!response.getCode().equals("200")){
            return data;
        }
        data.put("data",setResultData(response.getData()));
        data.put("hasNewEntryPoolPerm",hasNewEntryPoolPerm()); //入才及人才库
        data.put("hasNewRecommendPerm",hasNewRecommendPerm()); //推荐到人才中心
        data.put("leftLabel","<span class='highLight' style='color: red'>");
        data.put("rightLabel","</span>");
        data.put("hasTalentpool", commCfgParamService.hasTalentpool());
        data.put("hasTalentrecommend", commCfgParamService.hasTalentrecommend());
        data.put("hasAttention",commCfgParamService.hasAttention());
        return data;
    }

    public Map<String, Object> querySearchSceneHome(HrApiResponse<SearchSceneBo> response,String eventKey) {
        Map<String, Object> data = new HashMap<>();
        // Unlike querySearchScene, a non-"200" response yields an empty map with no error message
        // or code for the client.
        if(response.getCode().equals("200")){
            data.put("data",setResultData(response.getData()));
            data.put("hasAttention",commCfgParamService.hasAttention());
            data.put("homeType", commCfgParamService.hasHome());
            data.put("errorMessage",response.getErrorMessage());
            data.put("code",response.getCode());
            data.put("eventKey",eventKey);
            data.put("random", System.currentTimeMillis());
        }
        return data;
    }

    private SearchSceneVo setResultData(SearchSceneBo searchSceneBo) {
        SearchSceneVo searchSceneVo = new SearchSceneVo();
        searchSceneVo.setDisplayname(searchSceneBo.getSceneName());
        // Ids and the version are sent to the client as strings. The default category and key
        // logic must be set on the scene, because their getValue is called without a null check.
        searchSceneVo.setSceneId(searchSceneBo.getSceneId().toString());
        searchSceneVo.setSceneName(searchSceneBo.getSceneName());
        searchSceneVo.setSearchObjId(searchSceneBo.getSearchObjId().toString());
        searchSceneVo.setSearchFieldList(searchSceneBo.getSearchFieldList());
        searchSceneVo.setDefSearchPrompt(searchSceneBo.getDefSearchPrompt());
        searchSceneVo.setSceneVersion(String.valueOf(searchSceneBo.getSceneVersion()));

        SearchCategoryEnum defCategory = searchSceneBo.getDefCategory();
        searchSceneVo.setDefCategory(defCategory.getValue());

        SearchKeyLogicEnum defSearchKeyLogic = searchSceneBo.getDefSearchKeyLogic();
        searchSceneVo.setDefSearchKeyLogic(defSearchKeyLogic.getValue());

        setFilterList(searchSceneBo, searchSceneVo);

        setRangeList(searchSceneBo, searchSceneVo);

        return searchSceneVo;
    }

    private void setRangeList(SearchSceneBo searchSceneBo, SearchSceneVo searchSceneVo) {
        // A synthetic full-text range with primary key "1" is always placed first, ahead of the
        // configured ranges. Each configured range copies its field list with search modes reduced
        // to their string values.
        List<SearchRangeBo> searchRangeList = searchSceneBo.getSearchRangeList();
        ArrayList<SearchRangeVo> searchRangeVos = Lists.newArrayListWithCapacity(16);
        SearchRangeVo searchRangeVoOne = new SearchRangeVo();
        searchRangeVoOne.setDisplayName(ResManager.loadKDString("全文检索", "TalentSearchApplicationService_5", "tdc-tdcs-business"));
        searchRangeVoOne.setPrimaryKey("1");
        searchRangeVos.add(searchRangeVoOne);
        for (SearchRangeBo searchRangeBo : searchRangeList) {
            SearchRangeVo searchRangeVo = new SearchRangeVo();
            searchRangeVo.setDisplayName(searchRangeBo.getDisplayName());
            searchRangeVo.setSearchTargetType(searchRangeBo.getSearchTargetType().getValue());
            searchRangeVo.setPrimaryKey(searchRangeBo.getPrimaryKey().toString());
            searchRangeVo.setDefSearchPrompt(searchRangeBo.getDefSearchPrompt());
            List<SearchRangeFiledVo> searchRangeFieldList = new ArrayList<>(searchRangeBo.getSearchRangFieldList().size());
            for (SearchRangFieldBo bo : searchRangeBo.getSearchRangFieldList()) {
                SearchRangeFiledVo vo = new SearchRangeFiledVo();
                vo.setRangeNumber(bo.getRangeNumber());
                vo.setSearchMode(bo.getSearchMode().getValue());
                searchRangeFieldList.add(vo);
            }
            searchRangeVo.setSearchRangFieldList(searchRangeFieldList);
            searchRangeVos.add(searchRangeVo);
        }
        searchSceneVo.setSearchRange(searchRangeVos);
    }

    private void setFilterList(SearchSceneBo searchSceneBo, SearchSceneVo searchSceneVo) {

        // Every filter starts with an unlimited option whose id is "0". Without custom intervals,
        // number, datetime and money filters get only the custom input option, and other types
        // list the non-null partial values from partFilterValMap. With custom intervals, those
        // intervals are appended, the condition is flagged as a custom filter, and numeric types
        // also get the custom input option.
        ArrayList<FilterConditionVo> filterConditions = Lists.newArrayListWithCapacity(16);

        List<SearchFilterBo> searchFilterList = searchSceneBo.getSearchFilterList();
        for (SearchFilterBo searchFilterBo : searchFilterList) {
            FilterConditionVo filterConditionVo = new FilterConditionVo();
            List<SearchCustomFilterBo> searchCustomFilterList = searchFilterBo.getSearchCustomFilterList();
            filterConditionVo.setDisplayName(searchFilterBo.getDisplayName());
            filterConditionVo.setFiledType(searchFilterBo.getFilterFieldType().getValue());
            filterConditionVo.setNumber(searchFilterBo.getFieldAlias());
            filterConditionVo.setRealEntityNumber(searchFilterBo.getRealEntityNumber());
            filterConditionVo.setCommonFilter(searchFilterBo.isCommonFilter());
            ArrayList<FilterOptionVo> filterOptionVos = Lists.newArrayListWithCapacity(16);
            FilterOptionVo filterOptionVoNoLimit = new FilterOptionVo();
            filterOptionVoNoLimit.setId("0");
            filterOptionVoNoLimit.setFilterName(ResManager.loadKDString("不限", "TalentSearchApplicationService_0", "tdc-tdcs-business"));
            filterOptionVos.add(filterOptionVoNoLimit);
            String fileType = filterConditionVo.getFiledType();
            Map<Object, Object> partFilterValMap = searchFilterBo.getPartFilterValMap();
            if (CollectionUtils.isEmpty(searchCustomFilterList)) {//搜索中心没做自定义区间 需要前端做自定义输入区间
                if (fileType.equals(FilterFieldTypeEnum.NUMBER.getValue()) || fileType.equals(FilterFieldTypeEnum.DATETIME.getValue()) || fileType.equals(FilterFieldTypeEnum.MONEY.getValue()))
                    setCustomInterval(filterOptionVos);
                else if(!kd.bos.orm.util.CollectionUtils.isEmpty(partFilterValMap)){
                    partFilterValMap.forEach((key,value)->{
                        if (Objects.nonNull(value)) {
                            FilterOptionVo filterOptionVo = new FilterOptionVo();
                            filterOptionVo.setId(key.toString());
                            filterOptionVo.setFilterName(value.toString());
                            filterOptionVos.add(filterOptionVo);
                        }
                    });
                }
            }else {
                for (SearchCustomFilterBo searchCustomFilterBo : searchCustomFilterList) {
                    FilterOptionVo filterOptionVo = new FilterOptionVo();
                    filterOptionVo.setId(searchCustomFilterBo.getKey());
                    filterOptionVo.setFilterName(searchCustomFilterBo.getName());
                    filterOptionVo.setFilterRule(searchCustomFilterBo.getFilterRule());
                    filterOptionVos.add(filterOptionVo);
                }
                filterConditionVo.setCustomFilter(true);

                if (fileType.equals(FilterFieldTypeEnum.NUMBER.getValue()) || fileType.equals(FilterFieldTypeEnum.DATETIME.getValue()) || fileType.equals(FilterFieldTypeEnum.MONEY.getValue()))
                    setCustomInterval(filterOptionVos);
            }
            filterConditionVo.setFilterOption(filterOptionVos);
            filterConditions.add(filterConditionVo);
        }
        searchSceneVo.setFilterCondition(filterConditions);

        //下拉按照字符串进行搜索
        trimFilterOptionByFiledTypeString(searchSceneVo);
    }

    // 设置自定义可输入区间
    private void setCustomInterval(ArrayList<FilterOptionVo> filterOptionVos) {
        FilterOptionVo customOptionVoNoLimit = new FilterOptionVo();
        // The custom input option is identified on the client by the id "-1", which is distinct
        // from the "0" used for the unlimited option.
        customOptionVoNoLimit.setId("-1");
        customOptionVoNoLimit.setFilterName(ResManager.loadKDString("自定义", "TalentSearchApplicationService_1", "tdc-tdcs-business"));
        filterOptionVos.add(customOptionVoNoLimit);
    }

    // 下拉按照字符串进行搜索
    private void trimFilterOptionByFiledTypeString(SearchSceneVo searchSceneVo) {
        if (searchSceneVo == null || searchSceneVo.getFilterCondition() == null) {
            return;
        }
        List <FilterConditionVo> filterConditionVos = searchSceneVo.getFilterCondition() ;
        for (FilterConditionVo filterConditionVo : filterConditionVos) {
            if (filterConditionVo.getFilterOption() == null) {
                continue;
            }
            String filedType = filterConditionVo.getFiledType();
            // The loop removes index 1 and steps i back so the same index is checked again. For
            // example, [unlimited, A, B] becomes [unlimited, B] and then [unlimited], and the loop
            // stops once only one option is left.
            if (FilterFieldTypeEnum.STRING.getValue().equals(filedType)) {
                //当是string类型的时候只保留第一个选项（不限）
                for (int i = 1; i < filterConditionVo.getFilterOption().size(); i ++) {
                     filterConditionVo.getFilterOption().remove(i);
                     i --;
                }
            }
        }
    }

    public HrApiResponse<QFilter> getPermQFilters(Long sceneId, String fieldAlias, String searchEntityNumber, String appNumber) {
        return SearchSceneService.getPermQFilters(sceneId, fieldAlias, searchEntityNumber, appNumber);
    }

    public SearchResultVO setPageData(SearchResultVO searchResultVO, HrApiResponse<SmartSearchResp> response, SearchSceneVo searchSceneVo, Map eventParam) {
        SmartSearchResp searchData = response.getData();
        // A null response body or zero total hits returns the VO unchanged, with no table head and
        // no rows. The head must be built before handleResponse, because handleResponse reads the
        // head codes.
        if (Objects.isNull(searchData) || searchData.getTotalHits() == 0) {
            return searchResultVO;
        }
        setTableHead(searchResultVO, searchSceneVo);
        handleResponse(searchResultVO, searchData, searchSceneVo,eventParam);
        return searchResultVO;
    }

    private void setTableHead(SearchResultVO searchResultVO, SearchSceneVo searchSceneVo) {
        ArrayList<SearchResultTableHead> tableHeadList = Lists.newArrayListWithCapacity(10);
        List<SearchFieldBo> searchFieldBoList = searchSceneVo.getSearchFieldList();
        // Label fields and fields not marked for display get no column. Fields known to
        // TableSizeEnum become locked columns with a fixed width. The hyperlink configuration is
        // fetched once per field, and only aliases listed in it become hyperlinks.
        for (SearchFieldBo searchFieldBo : searchFieldBoList) {
            if (searchFieldBo.isLabelField() ) {
                continue;
            }
            if (!searchFieldBo.isDisplayView()) {
                continue;
            }
            SearchResultTableHead searchResultTableHead = new SearchResultTableHead();
            searchResultTableHead.setCode(searchFieldBo.getFieldAlias());
            searchResultTableHead.setName(searchFieldBo.getDisplayName());
            //设置超链接
            List<String> hyperlinkParam = commCfgParamService.getHyperlinkPropertiesConfigParam();
            if(CollectionUtils.isNotEmpty(hyperlinkParam) && hyperlinkParam.contains(searchFieldBo.getFieldAlias())){
                searchResultTableHead.setHyperlink(true);
            }
            if (TableSizeEnum.getEnumByCode(searchFieldBo.getFieldAlias()) != null) {
                searchResultTableHead.setLock(true);
                searchResultTableHead.setWidth(TableSizeEnum.getEnumByCode(searchFieldBo.getFieldAlias()).getSize());
                tableHeadList.add(searchResultTableHead);
                //固定列后按需追加标签列与搜索匹配列
                setLockLabelAndSearch(searchFieldBo.getFieldAlias(), tableHeadList);
                continue;
            }
            tableHeadList.add(searchResultTableHead);
        }
        searchResultVO.setTableHead(tableHeadList);
    }

    private void setLockLabelAndSearch(String fieldAlias, ArrayList<SearchResultTableHead> tableHeadList) {
        if (fieldAlias.equals(TableSizeEnum.PERSON_NUMBER.getNumber())) {
            SearchResultTableHead labelHead = new SearchResultTableHead();
            labelHead.setCode(LABEL);
            labelHead.setName(ResManager.loadKDString("标签", "TalentSearchApplicationService_2", "tdc-tdcs-business"));
            tableHeadList.add(labelHead);
            SearchResultTableHead searchHead = new SearchResultTableHead();
            searchHead.setCode("search");
            searchHead.setName(ResManager.loadKDString("搜索匹配", "TalentSearchApplicationService_3", "tdc-tdcs-business"));
            tableHeadList.add(searchHead);
        }
    }

    private void handleResponse(SearchResultVO searchResultVO, SmartSearchResp searchData, SearchSceneVo searchSceneVo, Map eventParam) {
        // Each row is built in a fixed order: main values, highlight summary, nested entity
        // values, a copy of the field map, then the plugin hook, then null-filling of missing head
        // columns. After all rows are built, they are reordered to match the head, attention flags
        // are set, and the rows are projected into table and card forms. isAll must be present in
        // eventParam.
        if (CollectionUtils.isNotEmpty(searchData.getRowDataList())) {
            Boolean isAll = (Boolean) eventParam.get("isAll");
            List<Map<String, Object>> resultFieldList = Lists.newArrayListWithCapacity(10);
            List<SmartSearchRowData> sourceList = searchData.getRowDataList();
            logger.info("Search handleResponse one-{}", JSON.toJSONString(sourceList.get(0)));
            List<SearchResultTableHead> tableHeadList = searchResultVO.getTableHead();
            List<String> heads = tableHeadList.stream().map(SearchResultTableHead::getCode).collect(Collectors.toList());
            List<SearchFieldBo> searchFieldBoList = searchSceneVo.getSearchFieldList();
            //查询搜索对象的全部标签字段
            HrApiResponse<List<SearchFieldBo>> labelFields = null;
            String searchObjId = searchSceneVo.getSearchObjId();
            if (HRStringUtils.isNotEmpty(searchObjId)) {
                // The label field list is fetched only when the scene has a search object id. When
                // it is null, setHighLightDataSplit skips the label-field lookup.
                labelFields = SearchSceneService.queryAllLabelFields(Long.parseLong(searchObjId));
            }
            // When aliases repeat, the first field wins. A LinkedHashMap keeps the scene's field
            // order.
            Map<String, SearchFieldBo> searchFieldMap = searchFieldBoList.stream().collect(Collectors.toMap(SearchFieldBo::getFieldAlias, dy -> dy, (a, b) -> a, LinkedHashMap::new));
            for (SmartSearchRowData smartSearchRowData : sourceList) {
                Map<String, Object> resultFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
                Map<String, SmartSearchData> rowData = smartSearchRowData.getRowData();
                //主实体字段取值
                setValueList(resultFieldMap, rowData);
                //搜索匹配数据拆分逻辑
                Map<String, Object> highLightData = smartSearchRowData.getHighLightData();
                setHighLightDataSplit(highLightData,searchFieldMap,resultFieldMap,labelFields);
                //子实体-多种校验，过滤主实体下的关联子表数据
                Map<String, List<SmartSearchRowData>> nestEntityData = smartSearchRowData.getNestEntityData();
                setChildValue(resultFieldMap,nestEntityData);
                // Each row receives its own copy of the field metadata, so the rowRender plugin
                // can read it. getValueList drops this key. getCardListByValueList drops it only
                // when icons are configured.
                resultFieldMap.put("searchFieldMap", new LinkedHashMap<>(searchFieldMap));
                rowRender(smartSearchRowData,resultFieldMap);
                //补齐表头中缺失的字段
                alignValueMap(heads, resultFieldMap);
                resultFieldList.add(resultFieldMap);
            }
            //按表头顺序对结果列排序
            resultFieldList.forEach(o -> setListOrder(heads, o));
            // 列表单个搜索关注设置
            setIsAtentionByData(isAll, resultFieldList);
            //封装表格数据
            List<Map<String, Object>> valueList = getValueList(resultFieldList);
            //封装卡片模式数据
            List<Map<String, Object>> cardList = getCardListByValueList(heads, resultFieldList, searchFieldMap);
            searchResultVO.setValueList(valueList);
            searchResultVO.setCardList(cardList);
            searchResultVO.setSearchLineSeq(commCfgParamService.getSearchLineSeq());
            searchResultVO.setShowSearchLine(commCfgParamService.showSearchLine());
        }
    }

    /**
     * 子表数据处理
     * 1.任职经历只取主任职记录
     * 2.任职情况只取业务状态为1的记录
     * 3.人才档案按数据状态筛选
     *
     * @param resultFieldMap
     * @param nestEntityData
     */
    private void setChildValue(Map<String, Object> resultFieldMap, Map<String, List<SmartSearchRowData>> nestEntityData) {
        // Talent file rows are narrowed first. Work relation rows are merged only when they carry
        // both isprimary and businessstatus, job relation rows only when businessstatus is "1",
        // and rows of any other entity are merged unconditionally.
        for (Map.Entry<String, List<SmartSearchRowData>> entry : nestEntityData.entrySet()) {
            List<SmartSearchRowData> value = entry.getValue();
            String key = entry.getKey();
            //获取人才档案校验结果
            value = getTalentFileSearchRowData(value, key);
            for (SmartSearchRowData rowDataItem : value) {
                Map<String, SmartSearchData> rowData = rowDataItem.getRowData();
                if (key.equals("hrpi_empposorgrel")) {//工作信息
                    //只处理主任职记录
                    if (rowData.containsKey("isprimary") && rowData.containsKey("businessstatus")) {
                        setEmpposorgrelData(resultFieldMap, rowData);
                    }
                }else if (key.equals("hrpi_empjobrel")) {//任职情况
                    if (rowData.containsKey("businessstatus")) {
                        String businessStatus = rowData.get("businessstatus").getDbStoreValue();
                        if (HRStringUtils.isNotEmpty(businessStatus) && businessStatus.equals("1")) {
                            setValueList(resultFieldMap, rowData);
                        }
                    }
                } else {
                    setValueList(resultFieldMap, rowData);
                }
            }
        }
    }

    /**
     * 扩展插件处理行数据
     * @param smartSearchRowData
     * @param resultFieldMap
     */
    public void rowRender(SmartSearchRowData smartSearchRowData, Map<String, Object> resultFieldMap) {
        // A new plugin proxy is created for every row. The plugin can change the row after all
        // built-in values are set but before missing head columns are filled and the keys are
        // reordered.
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
            ITalentSearchExtendService.class, "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(plugin -> {
            if (plugin != null){
                plugin.rowRender(smartSearchRowData,resultFieldMap);
            }
            return null;
        });
    }

    /**
     * 扩展插件处理搜索结果（当前不调用扩展）
     * @param page
     */
    private void packSearchResult(SearchResultVO page) {
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
            ITalentSearchExtendService.class, "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(given -> null);
    }

    private void setEmpposorgrelData(Map<String, Object> resultFieldMap, Map<String, SmartSearchData> rowData) {
        //主任职记录：业务状态为1时取当前记录，否则取最新记录
        String isPrimary = rowData.get("isprimary").getDbStoreValue();
        String businessStatus = rowData.get("businessstatus").getDbStoreValue();
        if (HRStringUtils.isNotEmpty(isPrimary) && isPrimary.equals("1")) {//是主任职
            if(HRStringUtils.isNotEmpty(businessStatus) && businessStatus.equals("1")){
                setValueList(resultFieldMap, rowData);
            }else if( (Boolean) rowData.get("islatestrecord").getValue()){//如果主任职记录 ，最新记录
                setValueList(resultFieldMap, rowData);
            }
        }
    }

    /**
     * 补齐表头字段，缺失的置为null
     * @param heads
     * @param resultFieldMap
     */
    private void alignValueMap(List<String> heads, Map<String, Object> resultFieldMap) {
        // Adding each missing head code with a null value means every row has at least the head's
        // keys. Existing entries, including null ones, keep their values.
        heads.forEach(key -> {
            if (!resultFieldMap.containsKey(key)) {
                resultFieldMap.put(key, null);
            }
        });
    }

    /**
     * 获取"人才档案"结果集
     *
     * @param value
     * @param key
     * @return
     */
    private List<SmartSearchRowData> getTalentFileSearchRowData(List<SmartSearchRowData> value, String key) {
        // This applies only to the tlmg_talentfile entity. If any row has datastatus "1", all such
        // rows are kept. Otherwise a single row is kept: the one with the latest brled, or the
        // last row when none has brled. For example, three expired rows with brled values T1 < T3
        // < T2 keep the row holding T2.
        if (key.equals("tlmg_talentfile")) {
            boolean datastatus = value.stream().filter(o -> HRStringUtils.isNotEmpty(o.getRowData().get("datastatus").getDbStoreValue()))
                    .anyMatch(o -> o.getRowData().get("datastatus").getDbStoreValue().equals("1"));
            if (!datastatus) {
                Optional<SmartSearchRowData> maxJoinComDateOnbrd = value.stream().filter(perser -> perser.getRowData().containsKey("brled") && perser.getRowData().get("brled").getValue() != null).max(Comparator.comparing(dy -> KDDateUtils.parseDate(dy.getRowData().get("brled").getValue().toString())));
                if (maxJoinComDateOnbrd.isPresent()) {
                    value = Collections.singletonList(maxJoinComDateOnbrd.get());
                } else {
                    value = Collections.singletonList(value.get(value.size() - 1));
                }
            } else {
                value = value.stream().filter(o -> HRStringUtils.isNotEmpty(o.getRowData().get("datastatus").getDbStoreValue())
                        && o.getRowData().get("datastatus").getDbStoreValue().equals("1")).collect(Collectors.toList());
            }
        }
        return value;
    }

    /**
     * 单独关注
     *
     * @param isAll
     * @param resultFieldList
     */
    private void setIsAtentionByData(Boolean isAll, List<Map<String, Object>> resultFieldList) {
        // For a full search, the current user's attention records for the row employees are
        // fetched in one batch. Each row is then marked "1" if followed and "2" if not. In the
        // followed-employees list every row is "1" without a lookup. Employee ids come from the
        // "boid" entry that setValueList creates from the "id" field.
        if (isAll) {
            List<Long> empIds = resultFieldList.stream().map(o -> setBoid(((SmartSearchData) o.get("boid")).getValue()))
                    .collect(Collectors.toList());
            DynamicObject[] dys = getAttention(empIds);
            List<Long> selectEmpIds = Arrays.stream(dys).map(o -> o.getLong("employeeid.id")).collect(Collectors.toList());
            resultFieldList.forEach(map -> {
                Long empId = setBoid(((SmartSearchData) map.get("boid")).getValue());
                if (CollectionUtils.isEmpty(selectEmpIds)) {
                    map.put("isAttention", "2");
                } else {
                    map.put("isAttention", selectEmpIds.contains(empId) ? "1" : "2");
                }
            });
        } else {//我的关注
            resultFieldList.forEach(map -> map.put("isAttention", "1"));
        }
    }
    /**
     * Only Integer and Long ids are converted. Any other type, including a numeric string, becomes
     * 0L.
     */
    private Long setBoid(Object val) {
        if (val instanceof Integer) {
            return ((Integer) val).longValue();
        } else if (val instanceof Long) {
            return (Long) val;
        }
        return 0L;
    }

    /**
     * 设置匹配拆分数据
     *
     * @param highLightData
     * @param searchFieldMap
     * @param resultFieldMap
     * @param listHrApiResponse
     */
    private void setHighLightDataSplit(Map<String, Object> highLightData, Map<String, SearchFieldBo> searchFieldMap, Map<String, Object> resultFieldMap, HrApiResponse<List<SearchFieldBo>> listHrApiResponse) {
        // Highlighted fields found in the label field list are summarized by their display name
        // like base fields. all_label_val_txt and scene fields flagged as labels are pooled into
        // one talent-label entry. Keys unknown to the scene are dropped. The result placed under
        // "search" is the label entry first, then the base entries, for example ["<label
        // title>-a、b", "Dept-x"], and entries within each set have no fixed order.
        Set<String> labelSet = new HashSet<>(16);
        Set<String> baseSet = new HashSet<>(16);
        logger.info("setHighLightDataSplit###highLightData:{}", highLightData);
        for (Map.Entry<String, Object> entry : highLightData.entrySet()) {//获取高亮字段
            String key = entry.getKey();
            if (!Objects.isNull(listHrApiResponse)) {
                List<SearchFieldBo> labelData = listHrApiResponse.getData();
                SearchFieldBo searchFieldBo = labelData.stream().filter(item -> item.getFieldAlias().equals(key)).findAny().orElse(null);
                if (!Objects.isNull(searchFieldBo)) {//label字段名称查找
                    //人才标签匹配
                    String displayName = searchFieldBo.getDisplayName();
                    setBaseHighLight(baseSet, entry, displayName);
                    continue;
                }
            }
            if (key.equals("all_label_val_txt")) {//全部标签值文本
                //人才标签匹配
                setLabelHighLight(labelSet, entry);
            } else {
                SearchFieldBo field = searchFieldMap.get(key);
                if (Objects.isNull(field)) {
                    continue;
                }
                String name = field.getDisplayName();
                if (field.isLabelField()) {
                    //人才标签匹配
                    setLabelHighLight(labelSet, entry);
                } else {
                    setBaseHighLight(baseSet, entry, name);
                }
            }
        }
        List<String> highList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(labelSet)) {
            String highLabelName = ResManager.loadKDString("人才标签", "TalentSearchApplicationService_4", "tdc-tdcs-business");
            List<String> newList = new ArrayList<>(labelSet);
            String editHigh = newList.size() == 1?newList.get(0):String.join("、", newList);
            highList.add(highLabelName + "-" + editHigh);
        }
        highList.addAll(baseSet);
        resultFieldMap.put("search", highList);
    }

    /**
     * 设置标签高亮字段
     *
     * @param labelSet
     * @param entry
     */
    private void setLabelHighLight(Set<String> labelSet, Map.Entry<String, Object> entry) {
        // Values that are neither a String nor a List are ignored. The set removes labels that
        // repeat across fields.
        if (entry.getValue() instanceof String) {
            labelSet.add((String)entry.getValue());
        } else if (entry.getValue() instanceof List) {//去重
            List<String> list = (List<String>) entry.getValue();
            labelSet.addAll(list);
        }
    }

    /**
     * 设置基础字段高亮字段
     *
     * @param baseSet
     * @param entry
     * @param name
     */
    private void setBaseHighLight(Set<String> baseSet, Map.Entry<String, Object> entry, String name) {
        // A list value is de-duplicated and joined with "、" under the field name. For example,
        // "Dept" with ["A","A","B"] gives "Dept-A、B" or "Dept-B、A", since the HashSet does not fix
        // the order.
        if (entry.getValue() instanceof String) {
            baseSet.add(name + "-" + entry.getValue());
        } else if (entry.getValue() instanceof List) {//去重
            List<String> list = (List<String>) entry.getValue();
            Set<String> set = new HashSet<>(list);
            List<String> newList = new ArrayList<>(set);
            String editHigh = newList.size() == 1?newList.get(0):String.join("、", newList);
            baseSet.add(name + "-" + editHigh);
        }
    }

    /**
     * 排序保证结果与表头及查询字段合一
     *
     * @param heads   表头及查询字段
     * @param allData 结果数据
     */
    private void setListOrder(List<String> heads, Map<String, Object> allData) {
        //map转链表与排序，最后重新转回map
        List<Map.Entry<String, Object>> list = new ArrayList<>(allData.entrySet());
        // Keys present in the head sort by head position. Any key that is not in the head sorts
        // after the head keys, and such keys keep their relative order because the sort is stable.
        // For example, with heads [a,b], the keys x,b,a become a,b,x.
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                int io1 = heads.indexOf(o1.getKey());
                int io2 = heads.indexOf(o2.getKey());
                return (io1 != -1 && io2 != -1) ? io1 - io2 : io2 - io1;
            }
        });
        // Clearing and re-inserting reorders the map only because each row map is a LinkedHashMap,
        // which keeps insertion order.
        allData.clear();
        for (Map.Entry<String, Object> entry : list) {
            allData.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 数据替换程展示模式
     * 卡片模式封装需要借助表头字段
     *      detail 表头查询字段
     *      匹配结果，表头字段 search列表
     * @param heads
     * @param resultFieldList
     * @param searchFieldMap
     * @return
     */
    private List<Map<String, Object>> getCardListByValueList(List<String> heads, List<Map<String, Object>> resultFieldList, Map<String, SearchFieldBo> searchFieldMap) {
        // The icon configuration is read once for all rows. If it and the default icon are both
        // empty, every key is copied raw and no detail list is filled. Otherwise fixed fields stay
        // raw, fields without metadata or excluded from icons become plain strings, QUERY_LIST
        // fields absent from the head are hidden, and the rest become detail entries with code,
        // value, display name and icon.
        List<Map<String, Object>> valueList = new ArrayList<>(resultFieldList.size());
        Map<String, String> iconMap = commCfgParamService.getCardPropsConfigParam();
        String cardFieldDefaultIcon = commCfgParamService.getCardFieldDefaultIcon();
        for (Map<String, Object> map : resultFieldList) {
            Map<String, Object> resultFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
            List<Map<String, Object>> detailList = Lists.newArrayListWithExpectedSize(16);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                //固定加载字段，或未配置图标时直接放入原值
                if (TalentSearchConstants.SPECIFIC_FIELD_LIST.contains(key) || (kd.bos.orm.util.CollectionUtils.isEmpty(iconMap) && HRStringUtils.isEmpty(cardFieldDefaultIcon))) {
                    resultFieldMap.put(key, entry.getValue());
                    continue;
                }
                if ("searchFieldMap".equals(key)) {
                    continue;
                }
                SearchFieldBo field = searchFieldMap.get(key);
                String val = setValueObject(key, entry.getValue());
                // "-" stands in for an empty value only inside detail entries. Fields stored
                // directly keep the possibly null string.
                String value = HRStringUtils.isEmpty(val) ? "-" : val;
                //字段信息为空时则直接放入固定字段
                if (Objects.isNull(field) || TalentSearchConstants.NOT_ICON_FIELD_LIST.contains(key)) {
                    resultFieldMap.put(key, val);
                    continue;
                }
                if (TalentSearchConstants.QUERY_LIST.contains(key) && !heads.contains(key)) {//虚拟字段查询控制，不含有不查询
                    continue;
                }
                Map<String, Object> detailMap = Maps.newLinkedHashMapWithExpectedSize(16);
                detailMap.put("code", key);
                detailMap.put("val", value);
                detailMap.put("desc", field.getDisplayName());
                // A per-field icon takes precedence, with the default icon as the fallback. When
                // no icon map exists at all, the default is used.
                detailMap.put("icon", iconMap == null ? cardFieldDefaultIcon : iconMap.getOrDefault(key, cardFieldDefaultIcon));
                detailList.add(detailMap);
            }
            resultFieldMap.put("detailList", detailList);
            valueList.add(resultFieldMap);
        }
        return valueList;
    }

    private List<Map<String, Object>> getValueList(List<Map<String, Object>> resultFieldList) {
        List<Map<String, Object>> valueList = new ArrayList<>(resultFieldList.size());
        for (Map<String, Object> map : resultFieldList) {
            Map<String, Object> resultFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                // These keys keep their structured values, such as the highlight list, the label
                // set and the attention flag. The field metadata copy is removed, and every other
                // value is reduced to a display string.
                if (key.equals("search") || key.equals("isAttention") || key.equals(LABEL) || key.equals("customline")) {
                    resultFieldMap.put(key, entry.getValue());
                    continue;
                }
                if ("searchFieldMap".equals(key)) {
                    continue;
                }
                resultFieldMap.put(key, setValueObject(key, entry.getValue()));
            }
            valueList.add(resultFieldMap);
        }
        return valueList;
    }

    /**
     * 具体字段值处理
     *
     * @param key
     * @param value
     */
    private String setValueObject(String key, Object value) {
        // SmartSearchData is reduced to the JSON of its inner value with every double quote
        // stripped. For example, "abc" becomes abc and ["a","b"] becomes [a,b]. Plain lists for
        // MORE_LIST keys are de-duplicated and joined with "、". Quotes inside the text are
        // stripped as well.
        if (Objects.isNull(value)) {
            return null;
        }
        if (value instanceof SmartSearchData) {
            SmartSearchData o = (SmartSearchData) value;
            return SerializationUtils.toJsonString(o.getValue()).replaceAll("\"", "");
        } else if (value instanceof List && TalentSearchConstants.MORE_LIST.contains(key)) {
            List<String> list = (List<String>) value;
            Set<String> set = new HashSet<>(list);
            List<String> newList = new ArrayList<>(set);
            String editHigh = newList.size() == 1 ? newList.get(0) : String.join("、", newList);
            return editHigh;
        } else {
            return SerializationUtils.toJsonString(value).replaceAll("\"", "");
        }
    }

    /**
     * The head sculpture value is rewritten in place to a full image URL, and "id" is stored under
     * "boid". Label values are accumulated into one Set under "label" with empty strings removed.
     * For other fields the first value wins, except that a later string-typed value is joined
     * before the existing one. For example, existing "A" and incoming "B" become "B、A".
     */
    private void setValueList(Map<String, Object> resultFieldMap, Map<String, SmartSearchData> rowData) {
        rowData.values().forEach(o -> {
            if (o.getFieldAlias().equals("hrpi_pernontsprop.headsculpture")) {
                o.setValue(HRImageUrlUtil.getImageFullUrl((String) o.getValue()));
                resultFieldMap.put(o.getFieldAlias(), o);
            } else if (o.getFieldAlias().equals("id")) {
                resultFieldMap.put("boid", o);
            } else if(o.isLabel()){
                Set<String> set = (Set<String>)resultFieldMap.get(LABEL);
                if(CollectionUtils.isEmpty(set)){
                    set = new HashSet<>(16);
                }
                if(o.isArray()){
                    List<String> list = (List<String>) o.getValue();
                    set.addAll(list);
                }else{
                    set.add((String)o.getValue());
                }
                set = set.stream().filter(string->!string.isEmpty()).collect(Collectors.toSet());
                resultFieldMap.put(LABEL,set);
            } else {
                Object existField = resultFieldMap.get(o.getFieldAlias());
                if (Objects.isNull(existField)) {
                    resultFieldMap.put(o.getFieldAlias(), o);
                } else {
                    //对于字符串类型合并已有值
                    if (existField instanceof SmartSearchData && HRStringUtils.equals("string", o.getValueType())) {
                        o.setValue(String.join("、", (String)o.getValue(), (String)((SmartSearchData) existField).getValue()));
                        resultFieldMap.put(o.getFieldAlias(), o);
                    }
                }
            }
        });
    }


    public SearchPage<SearchResultVO> search(SearchPage<SearchResultVO> page, Map eventParam, IFormView view) {
        // 枚举过滤项中的idiszero转换为id为0的选项
        List<Map<String, Object>> qFilters = (List<Map<String, Object>>) eventParam.getOrDefault("qFilters", null);
        if(HRCollUtil.isNotEmpty(qFilters)){
            for (Map<String, Object> qFilter : qFilters) {
                Object filedType = qFilter.get("filedType");
                if(FilterFieldTypeEnum.ENUM.getValue().equals(filedType)){
                    List<Map<String, Object>> valueList = (List<Map<String, Object>>)qFilter.get("selected");
                    boolean idIsZero = valueList.stream().anyMatch(valueMap -> "idiszero".equals(valueMap.get("id")));
                    if(idIsZero) {
                        // 删除包含idiszero的元素
                        valueList.removeIf(valueMap -> "idiszero".equals(valueMap.get("id")));
                        Map<String, Object> valueMap = Maps.newHashMap();
                        valueMap.put("id","0");
                        valueList.add(valueMap);
                    }
                }
            }
        }


        Long time = System.currentTimeMillis();
        //获取page 值
        SearchSceneVo searchSceneVo = getSearchFieldListByView(view);
        // A cached default category overrides the scene's defaults. setPageParm later sets
        // category and key logic again from the event's searchParam, so those values are the ones
        // sent to the search.
        String defCategory = view.getPageCache().get("defCategory");
        if (HRStringUtils.isNotEmpty(defCategory)) {
            searchSceneVo.setDefCategory(defCategory);
            searchSceneVo.setDefSearchKeyLogic(view.getPageCache().get("defSearchKeyLogic"));
            SearchParam searchParam = page.getSearchParam();
            searchParam.setSearchKeyLogic(SearchKeyLogicEnum.of(view.getPageCache().get("defSearchKeyLogic")));
            searchParam.setCategory(SearchCategoryEnum.of(view.getPageCache().get("defCategory")));
        }
        page.getSearchParam().setPageId(view.getPageId());
        List<Map<String, Object>> filters = (List<Map<String, Object>>) eventParam.get("qFilters");
        // For type "1" filters, selected ids are resolved to display names. Base data ids are
        // looked up in the real entity named by the scene's filter condition, and label ids go
        // through ExtSearchService. Keys are id strings such as "101" mapped to names. The mapping
        // is set only when the event has filters.
        if (HRCollUtil.isNotEmpty(filters)) {
            List<FilterConditionVo> filterConditionList = searchSceneVo.getFilterCondition();
            Map<String, String> fieldEntityMapping = filterConditionList.stream()
                    .filter(item -> FilterFieldTypeEnum.BASE_DATA.getValue().equals(item.getFiledType()))
                    .collect(Collectors.toMap(FilterConditionVo::getNumber, FilterConditionVo::getRealEntityNumber, (v1, v2) -> v1));
            Map<String, String> idNameMapping = Maps.newHashMap();
            for (Map<String, Object> filter : filters) {
                String filedType = (String) filter.get("filedType");
                String type = (String) filter.get("type");
                if ("1".equals(type)) {
                    String property = (String) filter.get("number");
                    if (FilterFieldTypeEnum.BASE_DATA.getValue().equals(filedType)) {
                        String realEntityNumber = fieldEntityMapping.get(property);
                        if (HRStringUtils.isNotEmpty(realEntityNumber)) {
                            List<Map<String, String>> select = (List<Map<String, String>>) filter.get("selected");
                            if (HRCollUtil.isNotEmpty(select)) {
                                List<Long> ids = select.stream().map(item -> Long.parseLong(item.get("id"))).collect(Collectors.toList());
                                HRBaseServiceHelper helper = new HRBaseServiceHelper(realEntityNumber);
                                DynamicObject[] dys = helper.query("id,name", new QFilter[]{new QFilter("id", "in", ids)});
                                if (HRArrayUtils.isNotEmpty(dys)) {
                                    Arrays.stream(dys).forEach(dy -> idNameMapping.put(String.valueOf(dy.getLong("id")), dy.getString("name")));
                                }
                            }
                        }
                    } else if (FilterFieldTypeEnum.LABEL.getValue().equals(filedType)) {
                        List<Map<String, String>> select = (List<Map<String, String>>) filter.get("selected");
                        List<Long> ids = select.stream().map(item -> Long.parseLong(item.get("id"))).collect(Collectors.toList());
                        Map<String, String> labelValue = ExtSearchService.getLabelValue(ids);
                        idNameMapping.putAll(labelValue);
                    }
                }
            }
            page.setIdNameMapping(idNameMapping);
        }
        // This must run before the searches, because it fills the search parameter, the QFilter
        // array and the search field list that both searches copy.
        setPageParm(page, eventParam, searchSceneVo);
        String type = (String) eventParam.get("type");
        Boolean isAll = (Boolean) eventParam.get("isAll");
        SearchResultVO searchResultVO = new SearchResultVO();
        page.setEventKey("search_result");
        page.setRandom(System.currentTimeMillis());
        String primaryKey = view.getPageCache().get("primaryKey");
        if (HRStringUtils.isNotEmpty(primaryKey)) {
            page.setPrimaryKey(primaryKey);
        }
        // With the attention feature off, only the full search runs, on the calling thread. When
        // isAll is false in this path, only the total count is filled and no rows are built.
        if(!commCfgParamService.hasAttention()){
            searchAllPage(page,eventParam,searchSceneVo,searchResultVO,isAll);
            page.setSmartSearchResp(searchResultVO);
            // 查询埋点
            SearchBuryPointService.search(page, view);
            logger.info("talentSearch-{} cost = {} ms",time,System.currentTimeMillis()-time);
            return page;
        }
        // The parallel path needs a type other than "2" and at least one of isAll, search text or
        // filters. Any other case runs only the followed-employees search, synchronously.
        if (!type.equals("2") && (isAll || !HRStringUtils.isEmpty(page.getSearchParam().getSearchContent()) || !HRArrayUtils.isEmpty(page.getqFilters()))) {
            String traceId = RequestContext.get().getTraceId();
            logger.info("countDownLatch-traceId={} start", traceId);

            // 并行执行全部搜索与我的关注搜索
            CountDownLatch countDownLatch = new CountDownLatch(2);

            executor.submit(() -> {
                try {
                    logger.info("countDownLatch-traceId={} task-1 start", traceId);
                    searchAllPage(page,eventParam,searchSceneVo,searchResultVO,isAll); // 搜索
                    logger.info("countDownLatch-traceId={} task-1 end", traceId);
                } catch (Exception e1) {
                    logger.error("Search all error!", e1);
                    // A business exception's own message is shown to the user. Any other failure
                    // shows a generic refresh hint. Failures in the second task are only logged.
                    if(e1 instanceof KDBizException) {
                        view.showTipNotification(e1.getMessage());
                        return;
                    }
                    view.showTipNotification(ResManager.loadKDString("搜索异常，请刷新页面以获取新的搜索场景配置。", "TalentSearchApplicationService_7", "tdc-tdcs-business"));
                } finally {
                    countDownLatch.countDown(); // 任务完成，倒计数减一
                }

            });
            executor.submit( () -> {
                try {
                    logger.info("countDownLatch-traceId={} task-2 start", traceId);
                    Boolean isShowMyAttentionList = !isAll;
                    searchMyAttentionPage(page,eventParam,searchSceneVo,searchResultVO, isShowMyAttentionList);
                    logger.info("countDownLatch-traceId={} task-2 end", traceId);
                } catch (Exception e1) {
                    logger.error("Search my attention error!", e1);
                } finally {
                    countDownLatch.countDown(); // 任务完成，倒计数减一
                }
            });

            try {
                // 主线程阻塞等待两个提交任务完成
                countDownLatch.await();
                logger.info("countDownLatch-traceId={} end", traceId);
            } catch (InterruptedException e) {
                logger.error("Search await error!", e);
            }

            page.setSmartSearchResp(searchResultVO);
            // 查询埋点
            SearchBuryPointService.search(page, view);
            logger.info("talentSearch-traceId={} cost = {} ms", traceId, System.currentTimeMillis()-time);
            return page;
        }else {
            // This branch neither records a bury point nor logs the cost. When type is "2" and
            // isAll is true, the card list is replaced by an empty list, so only table rows are
            // returned.
            searchMyAttentionPage(page, eventParam, searchSceneVo, searchResultVO,true);
            page.setSmartSearchResp(searchResultVO);
            if("2".equals(type) && isAll){
                page.getSmartSearchResp().setCardList(new ArrayList<>());
                return page;
            }
            return page;
        }
    }

    /**
     * 全部搜索
     */
    private void searchAllPage(SearchPage<SearchResultVO> page, Map eventParam, SearchSceneVo searchSceneVo, SearchResultVO searchResultVO,Boolean isAll){
        // The copy lets the record-search-log flag differ from the followed-employees search that
        // runs at the same time. Only a full search with isAll set is logged. The total hit count
        // is stored on the page even when no rows are built.
        SearchPage<SearchResultVO> copyPage = new SearchPage<>();
        //拷贝一份独立对象，不影响原始的数据，避免多线程的数据错乱
        copySearchPageProperties(page,copyPage);
        copyPage.getSearchParam().setRecordSearchLog(isAll);
        logger.info("searchAllPage[isAll={}]",isAll);
        HrApiResponse<SmartSearchResp> response = ExtSearchService.search(copyPage.getSearchParam(), page.getSearchField(),
            copyPage.getqFilters(),"<span class='highLight' style='color: red'>","</span>",page.getStart().intValue(), page.getPagerows().intValue());
        page.setDatacount(response.getData().getTotalHits());
        if(isAll){
            setPageData(searchResultVO, response, searchSceneVo, eventParam);
        }
    }

    /**
     * 搜索所有关注页
     */
    private void searchMyAttentionPage(SearchPage<SearchResultVO> page, Map eventParam, SearchSceneVo searchSceneVo, SearchResultVO searchResultVO,boolean flag){
        // The copy never records a search log, and its filters gain an "id in" restriction to the
        // followed employees. The search is skipped, leaving myattiondatacount untouched, when
        // there are no filters at all or when no filter is on "id", which happens when the user
        // follows nobody.
        SearchPage<SearchResultVO> copyPage = new SearchPage<>();
        copySearchPageProperties(page,copyPage);
        copyPage.getSearchParam().setRecordSearchLog(false);
        //关注的人才才内过滤
        copyPage.setqFilters(setUserQfilter(page.getqFilters()));
        //无过滤条件直接终止查询
        if(HRArrayUtils.isEmpty(copyPage.getqFilters())){
            return;
        }
        //全部id过滤查询
        List<QFilter> qFilters = new ArrayList<>(Arrays.asList(copyPage.getqFilters()));
        List<String> selectfield = qFilters.stream().map(o -> o.getProperty()).collect(Collectors.toList());
        //没有id跳过过滤查询
        if(!selectfield.contains("id")){
            return;
        }
        HrApiResponse<SmartSearchResp> myAttionResponse = ExtSearchService.search(copyPage.getSearchParam(), page.getSearchField(), copyPage.getqFilters(),"<span class='highLight' style='color: red'>","</span>",
            page.getStart().intValue(), page.getPagerows().intValue());
        // The followed-employees count is set whether or not this search builds the rows.
        page.setMyattiondatacount(myAttionResponse.getData().getTotalHits());
        logger.info("searchMyAttentionPage 1 flag = {}", flag);
        if(flag){
            //有总数但当前页无数据时退回上一页重新查询
            if (myAttionResponse.getData().getTotalHits() > 0 && CollectionUtils.isEmpty(myAttionResponse.getData().getRowDataList())) {
                page.setPageindex(page.getPageindex() - 1);
                myAttionResponse = ExtSearchService.search(copyPage.getSearchParam(), page.getSearchField(),
                    copyPage.getqFilters(),"<span class='highLight' style='color: red'>","</span>", page.getStart().intValue(),
                    page.getPagerows().intValue());
                logger.info("searchMyAttentionPage 2 flag = true");
            }
            setPageData(searchResultVO, myAttionResponse, searchSceneVo, eventParam);
        }
    }

    private SearchSceneVo getSearchFieldListByView(IFormView view) {
        // The cached JSON is deserialized on each search, so each call works on its own
        // SearchSceneVo instance.
        String searchSceneBoStr = view.getPageCache().get("searchSceneBo");
        return SerializationUtils.fromJsonString(searchSceneBoStr, SearchSceneVo.class);
    }

    /**
     * 获取当前用户人员过滤条件
     *
     * @return
     */
    public QFilter[] setUserQfilter(QFilter[] getqFilters) {
        // The incoming filters are copied and an "id in" filter over the employee ids of the
        // current user's attention records is appended. When the user follows nobody, no id filter
        // is added and the result may be empty.
        List<QFilter> qFilters = new ArrayList<>();
        if (HRArrayUtils.isNotEmpty(getqFilters)) {
            qFilters = new ArrayList<>(Arrays.asList(getqFilters));
        }
        DynamicObject[] dys = getAttentionByUserId(RequestContext.get().getCurrUserId());
        List<Long> selectEmpIds = Arrays.stream(dys).map(o -> o.getLong("employeeid.id")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(selectEmpIds)) {
            qFilters.add(new QFilter("id", "in", selectEmpIds));
        }
        return qFilters.toArray(new QFilter[0]);
    }

    public String getAppNumber() {
        String formNum = "tdcs_talentsearch";
        List<String> numbers = new ArrayList<>();
        // The apps that publish the entity behind the tdcs_talentsearch form are read from
        // metadata caches. The first one with a non-empty number is returned, or null when none
        // has a number. setPageParm calls this on every search.
        String entityNum = FormMetadataCache.getFormConfig(formNum).getEntityTypeId();
        PermissionControlType permissionControlType = EntityMetadataCache.getPermissionControlType(entityNum);
        List<String> publishApps = permissionControlType.getPublishApps();
        for (String appId : publishApps) {
            String appNumber = AppMetadataCache.getAppNumberById(appId);
            if (HRStringUtils.isNotEmpty(appNumber)) {
                numbers.add(appNumber);
            }
        }
        return CollectionUtils.isEmpty(numbers) ? null : numbers.get(0);
    }


    private void setPageParm(SearchPage<SearchResultVO> page, Map eventParam, SearchSceneVo searchSceneVo) {
        // eventParam must contain a "searchParam" map. Its strings are mapped to enums, a
        // non-empty sceneVersion is parsed as a long, and a non-empty associationId becomes a
        // single label value selection. Permission control is fixed to tdcs_talentsearch and the
        // app number from getAppNumber.
        Map searchPar = (Map) eventParam.get("searchParam");
        SearchParam par = page.getSearchParam();
        par.setSearchContent((String) searchPar.get("searchContent"));
        par.setCategory(SearchCategoryEnum.of((String)searchPar.get("category")));
        par.setSearchKeyLogic(SearchKeyLogicEnum.of((String)searchPar.get("searchKeyLogic")));
        par.setSearchTargetType(SearchTargetTypeEnum.of((String) searchPar.get("searchTargetType")));
        //设置场景版本
        String sceneVersion = (String)searchPar.get("sceneVersion");
        if(HRStringUtils.isNotEmpty(sceneVersion)){
            par.setSceneVersion(Long.parseLong(sceneVersion));
        }
        String associationId =(String)searchPar.get("associationId");
        if(HRStringUtils.isNotEmpty(associationId)){
            LabelValCompResp labelValCompResp =new LabelValCompResp();
            labelValCompResp.setDisplayName((String)searchPar.get("associationText"));
            labelValCompResp.setLabelValKey(Long.parseLong(associationId));
            labelValCompResp.setFieldAlias((String)searchPar.get("fieldAlias"));
            labelValCompResp.setLabelFilterProp((String)searchPar.get("labelFilterProp"));
            List<LabelValCompResp> labelValCompRespList = Lists.newArrayList(labelValCompResp);
            par.setLabelValCompSelList(labelValCompRespList);
        }
        par.setPermCtlDymNum("tdcs_talentsearch");
        par.setPermCtlAppNum(getAppNumber());
        List<Map<String, Object>> list = (List<Map<String, Object>>) searchPar.get("searchRangFieldList");
        if (CollectionUtils.isNotEmpty(list)) {
            List<SearchRangFieldBo> fieldLists = new ArrayList<>(list.size());
            for (Map<String, Object> stringObjectMap : list) {
                SearchRangFieldBo bo = new SearchRangFieldBo();
                bo.setRangeNumber(stringObjectMap.get("rangeNumber").toString());
                bo.setSearchMode(SearchModeEnum.of(stringObjectMap.get("searchMode").toString()));
                fieldLists.add(bo);
            }
            par.setSearchRangFieldList(fieldLists);
        }
        // handleQfilter has to run before setOpenQfilter, because the plugin filters are appended
        // to whatever QFilter array is on the page at that moment.
        List<Map<String, Object>> qfilter = (List<Map<String, Object>>) eventParam.get("qFilters");
        handleQfilter(page, qfilter);
        page.getSearchField().clear();
        List<SearchFieldBo> searchFieldBoList = searchSceneVo.getSearchFieldList();
        // The fields requested are the displayed scene fields plus the fixed QUERY_LIST, and the
        // plugin may then edit the list. getCardListByValueList later hides QUERY_LIST fields that
        // are not in the head.
        List<String> searchField = searchFieldBoList.stream().filter(o -> o.isDisplayView()).map(o -> o.getFieldAlias()).collect(Collectors.toList());
        searchField.addAll(TalentSearchConstants.QUERY_LIST);
        // 扩展包字段处理
        setSearchField(searchField);

        page.setSearchField(searchField);
        //扩展包追加过滤条件
        setOpenQfilter(page);
    }

    private void handleQfilter(SearchPage<SearchResultVO> page, List<Map<String, Object>> qfilter) {
        // An empty or missing filter list leaves the page's QFilter array as it was. Otherwise the
        // array is rebuilt from scratch: type "1" is an in-list, type "2" ORs custom intervals,
        // type "3" is a range from the first selection, and type "4" is a like match.
        if (CollectionUtils.isNotEmpty(qfilter)) {
            List<QFilter> qFilters = new ArrayList<>();
            logger.info("TalentSearchApplicationService###handleQfilter:{}", qfilter);
            for (Map<String, Object> p : qfilter) {
                String filedType = p.get("filedType").toString();
                List<Map<String, Object>> selectedList = (List<Map<String, Object>>) p.get("selected");
                if (p.get("type").equals("1")) {
                    String key = p.get("number").toString();
                    if (filedType.equals(FilterFieldTypeEnum.BASE_DATA.getValue())) {
                        //基础资料字段需要.id查询
                        key = key.substring(0, key.lastIndexOf("."))+".id";
                        List<Long> ids = selectedList.stream().map(o -> Long.parseLong(o.get("id").toString())).collect(Collectors.toList());
                        qFilters.add(new QFilter(key, "in", ids));
                    } else if (filedType.equals(FilterFieldTypeEnum.LABEL.getValue())) {
                        List<Long> ids = selectedList.stream().map(o -> Long.parseLong(o.get("id").toString())).collect(Collectors.toList());
                        qFilters.add(new QFilter(key, "in", ids));
                    } else {
                        List<Object> ids = selectedList.stream().map(o -> o.get("id")).collect(Collectors.toList());
                        qFilters.add(new QFilter(key, "in", ids));
                    }
                } else if (p.get("type").equals("2")) {
                    QFilter filter = null;
                    for (int i = 0; i < selectedList.size(); i++) {
                        Map<String, Object> b = selectedList.get(i);
                        if (!HRMapUtils.isEmpty(b)) {
                            // Each selected interval becomes "number$id" = filterRule, and the
                            // intervals are OR-combined into one filter. For example, number "age"
                            // with ids a and b gives (age$a = ruleA) or (age$b = ruleB).
                            String key = p.get("number").toString() + "$" + b.get("id");
                            if (i != 0 && filter != null) {
                                filter.or(key, "=", b.get("filterRule"));
                            } else {
                                filter = new QFilter(key, "=", b.get("filterRule"));
                            }
                        }
                    }
                    qFilters.add(filter);
                } else if (p.get("type").equals("3")) {
                    Map<String, Object> map = selectedList.get(0);
                    String small = String.valueOf(map.get("small"));
                    String large = String.valueOf(map.get("large"));
                    // Date ranges are widened to whole days, from 00:00:00 on the small date to
                    // 23:59:59 on the large date. Number and money bounds are compared as
                    // BigDecimal, so "3" and "5" give >= 3 and <= 5. Other types compare the raw
                    // strings.
                    if (filedType.equals("datetime")) {
                        Date smallDate = KDDateUtils.parseDate(small+" 00:00:00");
                        Date largeDate = KDDateUtils.parseDate(large+" 23:59:59");
                        qFilters.add(new QFilter(p.get("number").toString(), ">=", smallDate));
                        qFilters.add(new QFilter(p.get("number").toString(), "<=", largeDate));
                    }else if(filedType.equals(FilterFieldTypeEnum.NUMBER.getValue()) || filedType.equals(FilterFieldTypeEnum.MONEY.getValue())){
                        BigDecimal smallnum = new BigDecimal(small);
                        BigDecimal largenum = new BigDecimal(large);
                        qFilters.add(new QFilter(p.get("number").toString(), ">=", smallnum));
                        qFilters.add(new QFilter(p.get("number").toString(), "<=", largenum));
                    } else{
                        qFilters.add(new QFilter(p.get("number").toString(), ">=", small));
                        qFilters.add(new QFilter(p.get("number").toString(), "<=", large));
                    }
                } else if (p.get("type").equals("4") && selectedList != null && selectedList.size() > 0) {
                    // Type "4" is a contains match: the first selected value is wrapped in % on
                    // both sides. A missing or blank value adds no filter.
                    String selectedValue = Objects.toString(selectedList.get(0).get("value"), null);
                    if (selectedValue != null && selectedValue.trim().length() > 0) {
                        selectedValue = "%" + selectedValue + "%";
                        qFilters.add(new QFilter(p.get("number").toString(), "like", selectedValue));
                    }
                }
            }
            page.setqFilters(qFilters.toArray(new QFilter[0]));
            logger.info("TalentSearchApplicationService###handleQfilter:{}", qfilter);
        }
    }

    //自行增加自定义权限控制
    private void setOpenQfilter(SearchPage<SearchResultVO> page) {
        // The page's filters are copied into a mutable list, handed to the plugin, and then
        // written back as a new array.
        List<QFilter> qFilters = new ArrayList<>();
        if (HRArrayUtils.isNotEmpty(page.getqFilters())) {
            qFilters = new ArrayList<>(Arrays.asList(page.getqFilters()));
        }
        setSearchQFilter(qFilters);
        page.setqFilters(qFilters.toArray(new QFilter[0]));
    }

    /**
     * 扩展包过滤条件处理
     *
     * @param qFilters
     */
    public void setSearchQFilter(List<QFilter> qFilters) {
        // A plugin proxy is created per call. An implementation may add to or change the given
        // list in place, and no implementation means the list stays unchanged.
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
            ITalentSearchExtendService.class, "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(plugin -> {
            if (plugin != null){
                plugin.setSearchQFilter(qFilters);
            }
           return null;
        });
    }

    /**
     * 扩展包字段处理
     *
     * @param searchField
     */
    public void setSearchField(List<String> searchField) {
        // As with filters, any plugin edits the field list in place before the list is stored on
        // the page.
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
            ITalentSearchExtendService.class, "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(plugin -> {
            if (plugin != null){
                plugin.setSearchField(searchField);
            }
           return null;
        });
    }

    /**
     * 打开人才档案
     *
     * @param talentFileId 人才档案id
     * @return
     */
    public HRMServiceResult getTalentForm(Long talentFileId) {
        Map<String, Object> customParamMap = Maps.newHashMap();
        customParamMap.put("talentfile", talentFileId);
        // The "source" value "search" is passed along with the talent file id to the remote form
        // builder.
        customParamMap.put("source", "search");
        return (HRMServiceResult) HRMServiceHelper.invokeBizService("tdc", "tlmg", "ITLMGPortraitService",
                "showTalentForm", customParamMap);
    }

    /**
     * The copy keeps parallel searches from sharing mutable request state. SearchParam is copied
     * property by property into a new object, and the field list and QFilter array are new
     * containers, although the QFilter objects inside are shared. The response VO is deliberately
     * shared. datacount is copied only when it is non-null.
     */
    private void copySearchPageProperties(SearchPage<SearchResultVO> source, SearchPage<SearchResultVO> target) {
        // 复制公共属性
        target.setRandom(source.getRandom());
        target.setEventKey(source.getEventKey());
        target.setErrorMessage(source.getErrorMessage());
        target.setPagerows(source.getPagerows());
        target.setPageindex(source.getPageindex());
        if(source.getDatacount() != null){
            target.setDatacount(source.getDatacount());
        }
        target.setMyattiondatacount(source.getMyattiondatacount());
        target.setPageCount(source.getPageCount());
        target.setCustomParam(source.getCustomParam());
        target.setObjSortValues(source.getObjSortValues());
        //解决source、target对象共享问题，独立对象映射保持各自独立
        try{
            SearchParam searchParam = new SearchParam();
            // commons-beanutils takes the destination first. A copy failure is only logged,
            // leaving the target without the remaining copied properties.
            BeanUtils.copyProperties(searchParam, source.getSearchParam());
            target.setSearchParam(searchParam);

            if (source.getSearchField() != null) {
                List<String> searchField = new ArrayList<>(source.getSearchField().size());
                searchField.addAll(source.getSearchField());
                target.setSearchField(searchField);
            }
            if (source.getqFilters() != null) {
                target.setqFilters(Arrays.copyOf(source.getqFilters(), source.getqFilters().length));
            }
            //把 searchResultVO当共享对象没影响
            target.setSmartSearchResp(source.getSmartSearchResp());
        }catch (Exception e){
            logger.error("copySearchPageProperties error!",e);
        }
    }


}
