/*
 * Supplies the talent-search extension hooks: the two pre-query hooks and the search and
 * view-detail callbacks only log what they receive, while rowRender does the real work. For each
 * result row, rowRender first trims the row's search-field map to displayable fields. It then asks
 * three builders for a label/value pair from the review-result, talent-pool and performance nested
 * entities and writes the three pairs as one string into the target row. Each builder takes the
 * first nested row if there is one and wraps its escaped value in a highlighted span; otherwise it
 * emits a fixed placeholder span.
 */
package kd.tdc.tdcs.bussiness.search;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.html.HtmlEscapers;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.sdk.tdc.tdcs.search.ITalentSearchExtendService;

/**
 * @Description: 人才大搜扩展服务接口，支持用户自定义列表展示结果,同时提供了行渲染,查询前前置等功能
 */
public class SearchBuryPointPresetImplService implements ITalentSearchExtendService {

    private static final Log logger = LogFactory.getLog(SearchBuryPointPresetImplService.class);

    /**
     *@Description: “人才大搜”查询前，用于设置定义的全局的查询条件，默认无
     */
    @Override
    public void setSearchQFilter(List<QFilter> qFilters) {
        // The list is serialised to JSON so it appears in one log line; it is not changed, so no
        // global condition is added here.
        logger.info("SearchExtentImpl->setSearchQFilter, qFilters：{}", JSON.toJSONString(qFilters));
    }

    /**
     *@Description: “人才大搜”查询前，用于设置需要展示的实体+字段，默认无
     */
    @Override
    public void setSearchField(List<String> fields) {
        logger.info("SearchExtentImpl->setSearchField, fields：{}", JSON.toJSONString(fields));
    }

    /**
     *@Description: “人才大搜”行渲染钩子回调，开发者可基于查询的数据（行数据）自定义按行渲染功能
     */
    @Override
    public void rowRender(SmartSearchRowData sourceRowData, Map<String, Object> targetRowData) {
        logger.info("SearchExtentImpl->rowRender, begin");

        // The field map travels inside the target row under "searchFieldMap"; the cast is
        // unchecked, so a value of another type under that key fails here with a
        // ClassCastException.
        Map<String, SearchFieldBo> searchFieldMap = (Map<String, SearchFieldBo>) targetRowData.get("searchFieldMap");
        if (!CollectionUtils.isEmpty(searchFieldMap)) {
            // Keys are copied into a new set so entries can be removed from searchFieldMap inside
            // the loop without a ConcurrentModificationException.
            Set<String> fieldAliasSet = Sets.newHashSet(searchFieldMap.keySet());
            for (String fieldAlias : fieldAliasSet) {
                SearchFieldBo searchFieldBo = searchFieldMap.get(fieldAlias);
                // Null entries and fields marked for display stay; every other field is removed,
                // so later rendering sees only displayable columns.
                if (Objects.isNull(searchFieldBo) || searchFieldBo.isDisplayView()) {
                    continue;
                }
                searchFieldMap.remove(fieldAlias);
            }
        }

        // 人才盘点结果
        Map<String, Object> reviewStrMap = buildReviewStr(sourceRowData);

        // 人才池
        Map<String, Object> poolStrMap = buildTalentPoolStr(sourceRowData);

        // 绩效
        Map<String, Object> performanceStrMap = buildPerformanceStr(sourceRowData);

        // The order here fixes the display order: review result, then talent pool, then
        // performance.
        List<Map<String, Object>> strMapList = Lists.newArrayList(reviewStrMap, poolStrMap, performanceStrMap);

        // Stored as the list's toString, e.g. "[{name=..., value=...}, {...}, {...}]", with key
        // order inside each pair left to HashMap.
        targetRowData.put("customline", strMapList.toString());

    }
    /**
     * 绩效
     * @param sourceRowData 当前行数据
     * @return strMap strMap
     */
    private Map<String, Object> buildPerformanceStr(SmartSearchRowData sourceRowData) {
        Map<String, Object> strMap = Maps.newHashMap();
        String grade = ResManager.loadKDString("绩效等级：", "SearchBuryPointPresetImplService_2", "tdc-tdcs-business");
        StringBuilder performanceStrBuilder = new StringBuilder();
        final String key = "tdcs_performanceint";
        List<SmartSearchRowData> tdcsPerformanceint = sourceRowData.getNestEntityData().get(key);
        if (HRCollUtil.isNotEmpty(tdcsPerformanceint)) {
            performanceStrBuilder.append("<span class='highLight' style='color: red'>");
            // Only the first nested row is read, so with several performance records just one
            // grade is shown.
            Object valueObj = tdcsPerformanceint.get(0).getRowData().get("entryentity1.grade").getValue();
            // The value is HTML-escaped so characters such as < or & render as text inside the
            // span; a null value gives an empty span.
            performanceStrBuilder.append(valueObj == null ? "" : HtmlEscapers.htmlEscaper().escape(valueObj.toString()));
            performanceStrBuilder.append("&nbsp &nbsp &nbsp &nbsp</span>");
        }else {
            // With no performance rows, a fixed placeholder span with a different CSS class is
            // shown instead of the grade.
            performanceStrBuilder.append("<span class='tdcsTalentSearchResultCustom'>this is default value,this is default value,this is default value,this is default value,this is default value,this is default value,this is default value,this is default value</span>");
        }

        // "name" carries the localized label and "value" the HTML fragment; the other two builders
        // return the same two keys.
        strMap.put("name", grade);
        strMap.put("value", performanceStrBuilder.toString());
        return strMap;
    }

    /**
     * 人才池
     *
     *@param: sourceRowData 当前行数据
     *@return: strMap
     */
    private Map<String, Object> buildTalentPoolStr(SmartSearchRowData sourceRowData) {
        Map<String, Object> strMap = Maps.newHashMap();
        String poolName = ResManager.loadKDString("人才池：", "SearchBuryPointPresetImplService_1", "tdc-tdcs-business");
        StringBuilder poolStrBuilder = new StringBuilder();
        final String key = "tdcs_reservetalent";
        List<SmartSearchRowData> tdcsReservetalent = sourceRowData.getNestEntityData().get(key);
        if (HRCollUtil.isNotEmpty(tdcsReservetalent)) {
            poolStrBuilder.append("<span class='highLight' style='color: red'>");
            // Same first-row rule as the other builders: the name of the first talent pool is
            // shown.
            Object valueObj = tdcsReservetalent.get(0).getRowData().get("talentpool.name").getValue();
            poolStrBuilder.append(valueObj == null ? "" : HtmlEscapers.htmlEscaper().escape(valueObj.toString()));
            poolStrBuilder.append("&nbsp &nbsp &nbsp &nbsp</span>");
        }else {
            poolStrBuilder.append("<span class='tdcsTalentSearchResultCustom'>----RCCBQCS----&nbsp &nbsp &nbsp &nbsp---RCCBQCS---</span>");
        }
        strMap.put("name", poolName);
        strMap.put("value", poolStrBuilder.toString());
        return strMap;
    }

    /**
     * 人才盘点结果
     *
     *@param: sourceRowData 当前行数据
     *@return: strMap
     */
    private Map<String, Object> buildReviewStr(SmartSearchRowData sourceRowData) {
        Map<String, Object> strMap = Maps.newHashMap();
        String result = ResManager.loadKDString("人才盘点结果：", "SearchBuryPointPresetImplService_0", "tdc-tdcs-business");
        StringBuilder reviewStrBuilder = new StringBuilder();
        final String key = "tdcs_reviewresult";
        List<SmartSearchRowData> tdcsReviewresult = sourceRowData.getNestEntityData().get(key);
        if (HRCollUtil.isNotEmpty(tdcsReviewresult)) {
            reviewStrBuilder.append("<span class='highLight' style='color: red'>");
            // Uses the reviewposition field of the first review-result row.
            Object valueObj = tdcsReviewresult.get(0).getRowData().get("reviewposition").getValue();
            reviewStrBuilder.append(valueObj == null ? "" : HtmlEscapers.htmlEscaper().escape(valueObj.toString()));
            reviewStrBuilder.append("&nbsp &nbsp &nbsp &nbsp</span>");
        }else {
            reviewStrBuilder.append("<span class='tdcsTalentSearchResultCustom'>------RCPDJG------&nbsp &nbsp &nbsp &nbsp</span>");
        }

        strMap.put("name", result);
        strMap.put("value", reviewStrBuilder.toString());
        return strMap;
    }

    /**
     *@Description: “人才大搜”点击查询之后触发。（map包括，用户id,用户名称，关键字查询内容，页码，搜索时间，客户端，查询结果总数量）
     * @param: map
     */
    @Override
    public void search(Map<String, Object> map) {
        // Only logs the map built by SearchBuryPointService.search; nothing is stored.
        logger.info("SearchExtentImpl->search,map:{}", map);
    }

    /**
     *@Description: “人才大搜”当看详情时，触发该回调事件(记录本次搜索查看的哪个人员)
     * @param: searchId
     * @param: empId
     */
    @Override
    public void viewDetail(String searchId, Long empId) {
        // searchId is the value SearchBuryPointService read from the page cache, so it may be
        // null.
        logger.info("SearchExtentImpl->viewDetail,searchId:{},empId:{}", searchId, empId);
    }
}
