/*
 * Wraps the HR smart-search services: search scene lookups, paged search, search-after paging,
 * keyword history and label value completion. Each method logs its inputs, times only the
 * delegated call, and then returns the response or raises it as an error. Successful scene lookups
 * are rewritten so that enum filter values stored under key "0" move to key "idiszero". The two
 * search methods turn any response code other than "200" into a KDBizException. History reads and
 * deletes are scoped to the current user from RequestContext, and getLabelValue maps label entry
 * ids to their values through a query on hrcs_label.
 */
package kd.tdc.tdcs.bussiness.application.external;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.smartsearch.HRSmartSearchService;
import kd.hr.hbp.business.service.smartsearch.LabelValCompletionService;
import kd.hr.hbp.business.service.smartsearch.SearchLogQueryService;
import kd.hr.hbp.business.service.smartsearch.SearchSceneService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.util.HRStringUtils;

public class ExtSearchService {

    /**
     * Single static logger shared by every method; the class keeps no other state between calls.
     */
    private static final Log log = LogFactory.getLog(ExtSearchService.class);


    /**
     * 获取基础实体搜索方案
     * @param searchEntityNumber
     * @param appNumber
     */
    public static HrApiResponse<SearchSceneBo> querySearchScene(String searchEntityNumber,String appNumber) {
        log.info("ExtSearchService.querySearchScene start searchEntityNumber={},appNumber={}", searchEntityNumber,appNumber);
        // Elapsed time covers only the delegated call, not the logging or the later rewrite; e.g.
        // start 1000 and end 1250 logs "cost = 250 ms".
        Long startTime = System.currentTimeMillis();
        HrApiResponse<SearchSceneBo> data = SearchSceneService.querySearchScene(searchEntityNumber,appNumber);
        Long endTime = System.currentTimeMillis();
        log.info("ExtSearchService.querySearchScene cost = {} ms",endTime - startTime);
        // Only successful responses are rewritten; a failed response is returned untouched, so
        // callers must check isSuccess themselves.
        if (data.isSuccess()) {
            moveZeroEnumValuesToIdIsZero(data);
        }
        return data;
    }

    /**
     * 获取搜索方案
     * @param sceneId
     */
    public static HrApiResponse<SearchSceneBo> querySearchScene(long sceneId) {
        log.info("ExtSearchService.querySearchScene start sceneId={}", sceneId);
        Long startTime = System.currentTimeMillis();
        // Same flow as the overload above, but the scene is found by its id instead of by entity
        // and app number.
        HrApiResponse<SearchSceneBo> data = SearchSceneService.querySearchScene(sceneId);
        Long endTime = System.currentTimeMillis();
        log.info("ExtSearchService.querySearchScene cost = {} ms",endTime - startTime);
        // The "0" to "idiszero" rewrite also applies here, so both lookup paths hand callers the
        // same key layout.
        if (data.isSuccess()) {
            moveZeroEnumValuesToIdIsZero(data);
        }
        return data;
    }

    /**
     * 搜索接口
     * 使用说明：
     * 在合适的操作中调用此接口，入参定义如下，解析高亮结果
     * 1、在合适的操作中调用此接口，searchParam可以通过在前台界面操作进行构建，筛选方案，筛选值等
     * 2、searchField是用户输入的关键词。
     * 此值存在时：搜索动作来自于用户输入关键词；
     * 此值不存在（null）时：按照方案搜索；
     * 3、其他参数正常传入；
     * 3、调用正常时，返回值：HrApiResponse<SmartSearchResp>
     * response返回码code为200时，返回值：response.getData()，为智能搜索结果
     * 见：kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp
     * 4、其他返回码时：通过errorMessage提示异常（抛异常）
     * @param searchParam 搜索参数
     * @param searchField 搜索关键词
     * @param qFilters    不支持搜索的过滤条件
     * @param highLightPreTag 高亮标签前置
     * @param highLightPostTag 高亮标签后置
     * @param start 查询的当前页
     * @param limit 查询每页的条数
     */
    public static HrApiResponse<SmartSearchResp> search(SearchParam searchParam,
                                                        List<String> searchField,
                                                        QFilter[] qFilters,
                                                        String highLightPreTag,
                                                        String highLightPostTag,
                                                        int start, int limit) {
        log.info("ExtSearchService.search -> start");
        log.info("ExtSearchService.search -> searchParam={}", JSON.toJSONString(searchParam));
        log.info("ExtSearchService.search -> searchField={}", JSON.toJSONString(searchField));
        // qFilters may be null; logging then skips them, and the null is still passed to the
        // delegate unchanged.
        if (qFilters != null){
            log.info("ExtSearchService.search -> qFilters={}", JSON.toJSONString(qFilters));
        }
        Long startTime = System.currentTimeMillis();
        HrApiResponse<SmartSearchResp> data = HRSmartSearchService.search(searchParam,searchField,qFilters,highLightPreTag,highLightPostTag,start,limit);
        Long endTime = System.currentTimeMillis();
        log.info("ExtSearchService.search code = {} cost = {} ms",data.getCode(),endTime - startTime);
        // The code is compared as a string with "200".equals, so a null code also counts as a
        // failure and throws instead of causing a NullPointerException.
        if (!"200".equals(data.getCode())) {
            log.info("ExtSearchService.search error!");
            String errorMessage = data.getErrorMessage();
            // The isNotEmpty guard keeps contains from running on a null message. A message
            // containing "custom filter error" is replaced by a localized prompt saying the saved
            // filter conditions have changed and must be saved again.
            if (HRStringUtils.isNotEmpty(errorMessage) && errorMessage.contains("custom filter error")) {
                throw new KDBizException(ResManager.loadKDString("当前过滤方案的条件已发生变更，请确认当前已选条件无误，并重新保存后再执行查询。",
                        "ExtSearchService_0", "tdc-tdcs-business"));
            }
            // Every other failure is rethrown with the raw service message, which may itself be
            // empty.
            throw new KDBizException(errorMessage);
        }
        return data;
    }


    /**
     * 搜索下一页接口
     * @param searchParam 搜索参数
     * @param searchField 搜索关键词
     * @param qFilters    不支持搜索的过滤条件
     * @param highLightPreTag 高亮标签前置
     * @param highLightPostTag 高亮标签后置
     * @param objSortValues 上一页返回的追溯值
     * @param limit 查询每页的条数
     * @return 搜索结果
     */
    public static HrApiResponse<SmartSearchResp> searchAfter(SearchParam searchParam,
                                                             List<String> searchField,
                                                             QFilter[] qFilters,
                                                             String highLightPreTag,
                                                             String highLightPostTag,
                                                             Object[] objSortValues, int limit) {
        log.info("ExtSearchService.searchAfter -> start");
        log.info("ExtSearchService.searchAfter -> searchParam={}", JSON.toJSONString(searchParam));
        Long startTime = System.currentTimeMillis();
        // Paging here continues from objSortValues, the sort values returned with the previous
        // page, instead of a start offset; only limit bounds the page size.
        HrApiResponse<SmartSearchResp> data = HRSmartSearchService.searchAfter(searchParam,searchField,qFilters,highLightPreTag,highLightPostTag,objSortValues,limit);
        Long endTime = System.currentTimeMillis();
        log.info("ExtSearchService.searchAfter code = {} cost = {} ms",data.getCode(),endTime - startTime);
        // Unlike search, there is no special message for filter errors; any code other than "200"
        // throws the raw message.
        if(!"200".equals(data.getCode())) {
            log.info("ExtSearchService.searchAfter error!");
            throw new KDBizException(data.getErrorMessage());
        }
        return data;
    }


    /**
     * 获取用户历史搜索记录
     * @param sceneId
     * @param searchEntityNumber
     */
    public static HrApiResponse<List<String>> getHisRecords(long sceneId, String searchEntityNumber) {
        log.info("ExtSearchService-getHisRecords-start-sceneId:{},searchEntityNumber:{}",sceneId,searchEntityNumber);
        Long startTime = System.currentTimeMillis();
        // History is looked up for the user bound to the current request, so two users on the same
        // scene see different keywords.
        HrApiResponse<List<String>> data = SearchLogQueryService.queryUserTopKeywords(sceneId, searchEntityNumber, RequestContext.get().getCurrUserId());
        Long endTime = System.currentTimeMillis();
        // The whole response is logged through its toString, whether or not the call succeeded.
        log.info("ExtSearchService-getHisRecords-cost:{} ms,data:{}",endTime - startTime,data);
        return data;
    }


    /**
     * 删除历史搜索记录,注意事项(删除成功不提示任何信息)
     * @param sceneId
     * @param searchEntityNumber
     */
    public static void deleteHisRecord(long sceneId, String searchEntityNumber, String hisRecord) {
        log.info("ExtSearchService-deleteHisRecord-start-sceneId:{},searchEntityNumber:{},hisRecord:{}",sceneId,searchEntityNumber,hisRecord);
        Long startTime = System.currentTimeMillis();
        // Removes only the single keyword hisRecord; nothing is returned or checked, which is why
        // a successful delete shows no message.
        SearchLogQueryService.removeUserKeywords(sceneId, searchEntityNumber, RequestContext.get().getCurrUserId(), hisRecord);
        Long endTime = System.currentTimeMillis();
        log.info("ExtSearchService-deleteHisRecord-cost:{} ms",endTime - startTime);
    }


    /**
     * 清空历史搜索记录
     * @param sceneId
     * @param searchEntityNumber
     */
    public static void clearHisRecords(long sceneId, String searchEntityNumber) {
        log.info("ExtSearchService-clearHisRecords-start-sceneId:{},searchEntityNumber:{}",sceneId,searchEntityNumber);
        Long startTime = System.currentTimeMillis();
        // Same service call as deleteHisRecord but with no keyword argument, still scoped to the
        // current user.
        SearchLogQueryService.removeUserKeywords(sceneId, searchEntityNumber, RequestContext.get().getCurrUserId());
        Long endTime = System.currentTimeMillis();
        log.info("ExtSearchService-clearHisRecords-cost:{} ms",endTime - startTime);
    }


    /**
     * search annotation
     * @param labelValCompParam
     */
    public static HrApiResponse<List<LabelValCompResp>> searchAnnotation(LabelValCompParam labelValCompParam) {
        // labelValCompParam must be non-null, because toString is called on it before the delegate
        // runs.
        log.info("ExtSearchService-searchAnnotation-start-labelValCompParam:{}",labelValCompParam.toString());
        Long startTime = System.currentTimeMillis();
        HrApiResponse<List<LabelValCompResp>> completion = LabelValCompletionService.completion(labelValCompParam);
        Long endTime = System.currentTimeMillis();
        log.info("ExtSearchService-searchAnnotation-cost:{} ms,completion:{}",endTime - startTime,completion);
        return completion;
    }

    /**
     * 修正方案值：枚举型筛选项中键为'0'的值改存到键'idiszero'下
     * @param data
     */
    private static void moveZeroEnumValuesToIdIsZero(HrApiResponse<SearchSceneBo> data) {
        // Runs only after isSuccess is true, and reads the scene data and its filter list
        // directly.
        List<SearchFilterBo> searchFilterList = data.getData().getSearchFilterList();
        searchFilterList.forEach(searchFilterBo -> {
            // Only ENUM filters are touched; filters of other types keep their value maps as
            // returned.
            if (FilterFieldTypeEnum.ENUM.equals(searchFilterBo.getFilterFieldType())){
                // 枚举类型
                Map<Object, Object> valMap = searchFilterBo.getPartFilterValMap();
                // Example: {"0": a, "1": b} becomes {"1": b, "idiszero": a}. If "0" is absent or
                // maps to null, the map is left as it is.
                Object idIsZero =  valMap.get("0");
                if (!Objects.isNull(idIsZero)){
                    // The value is held in a local variable, so writing the new key before
                    // removing "0" loses nothing.
                    valMap.put("idiszero",idIsZero);
                    valMap.remove("0");
                }
            }
        });
    }
    
    /**
     * 通过勾选的id查询出名称
     * 
     * @param entryIds
     */
    public static Map<String, String> getLabelValue(Object entryIds) {
        HRBaseServiceHelper helper  = new HRBaseServiceHelper("hrcs_label");
        // Selects only the label value and id of each entry row, keeping labels that have an entry
        // whose id is in entryIds; entryIds is handed straight to the "in" filter.
        DynamicObject[] dys = helper.query("entryentitylabelvalue.labelvalue,entryentitylabelvalue.id", new QFilter[] {
                new QFilter("entryentitylabelvalue.id", "in", entryIds)
        });
        Map<String, String> idNameMapping = Maps.newHashMap();
        // Each returned label's entry collection is walked. Keys are String.valueOf of the long
        // id, e.g. 1001L becomes "1001", and a repeated id keeps the last value written.
        for (DynamicObject dy: dys) {
            DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentitylabelvalue");
            for (DynamicObject entryDy: entryEntity) {
                idNameMapping.put(String.valueOf(entryDy.getLong("id")), entryDy.getString("labelvalue"));
            }
        }
        
        // Returns an empty map when no label matches.
        return idNameMapping;
        
        
    }

    
    
}
