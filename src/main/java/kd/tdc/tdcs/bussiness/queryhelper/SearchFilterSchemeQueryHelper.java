/*
 * Reads and checks a user's saved search filter schemes in tdcs_searchfilterscheme.
 * getMyFilterSchemes loads the schemes for one scene and user. When the scene lookup through
 * ExtSearchService succeeds, it prunes each scheme's saved filter tags against the fields and
 * custom options the scene has now; if the lookup fails, the tags are returned as stored. The two
 * isExists overloads check for a duplicate name within a scene and user, and for a scheme id.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.smartsearch.scene.SearchCustomFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;

/**
 * 查询我的查询方案帮助类
 */
public class SearchFilterSchemeQueryHelper {

    private static final HRBaseServiceHelper FILTER_SCHEME_HELPER = new HRBaseServiceHelper("tdcs_searchfilterscheme");


    /**
     * 获取我的查询方案
     *
     * @param sceneId 查询场景 ID。
     * @param userId 用户 ID。
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getMyFilterSchemes(long sceneId, long userId) {

        // Sorted by createtime descending, so the returned list runs newest scheme first.
        DynamicObject[] result = FILTER_SCHEME_HELPER.query("id,name,filter,filter_tag",
                new QFilter[] { new QFilter("sceneid", "=", sceneId), new QFilter("user", "=", userId) },
                "createtime desc");

        List<Map<String, Object>> resultList = Lists.newArrayList();

        // With no schemes the scene service is not called and an empty list is returned.
        if (HRArrayUtils.isNotEmpty(result)) {

            HrApiResponse<SearchSceneBo> searchScene = ExtSearchService.querySearchScene(sceneId);

            if (searchScene.isSuccess()) {

                // 当前场景查询数据
                List<SearchFilterBo> searchFilterList = searchScene.getData().getSearchFilterList();
                // Maps each field alias to its custom filter options, skipping fields without any;
                // if an alias repeats, the first entry is kept.
                Map<String, List<SearchCustomFilterBo>> fieldFilterMapping = searchFilterList.stream()
                        .filter(item -> !Objects.isNull(item.getSearchCustomFilterList()))
                        .collect(Collectors.toMap(SearchFilterBo::getFieldAlias, SearchFilterBo::getSearchCustomFilterList,
                                (v1, v2) -> v1));

                for (DynamicObject dy : result) {
                    Map<String, Object> dataMap = Maps.newLinkedHashMap();
                    dataMap.put("schemeNameId", String.valueOf(dy.getLong("id")));
                    dataMap.put("schemeName", dy.getString("name"));
                    List<Map<String, Object>> filterList =
                            (List<Map<String, Object>>) SerializationUtils.fromJsonString(dy.getString("filter_tag"), List.class);

                    // 过滤掉方案字段在当前场景查询不存在的数据
                    List<String> currFields = searchFilterList.stream().map(SearchFilterBo::getFieldAlias).collect(Collectors.toList());
                    // Drops tags whose number is not a field of the scene; for example, tags on
                    // fields a and b against a scene holding only a keep just the a tag.
                    filterList.removeIf(item -> !currFields.contains((String) item.get("number")));

                    // An explicit iterator lets tags be removed while walking the list.
                    Iterator<Map<String, Object>> iterator = filterList.iterator();
                    while (iterator.hasNext()) {
                        Map<String, Object> next = iterator.next();
                        String fieldKey = (String) next.get("number");
                        String type = (String) next.get("type");
                        List<Map<String, Object>> selectedIds = (List<Map<String, Object>>) next.get("selected");
                        if (!Objects.isNull(fieldKey)) {
                            // For type 2, only selected entries whose id is still an option key
                            // survive, and the tag is dropped when the field has no options or
                            // nothing stays selected; selected ids x and y against keys y and z
                            // leave only y.
                            if (type.equals("2")) {
                                List<SearchCustomFilterBo> searchCustomFilterBos = fieldFilterMapping.get(fieldKey);
                                if (CollectionUtils.isEmpty(searchCustomFilterBos)) {
                                    iterator.remove();
                                    continue;
                                }
                                List<String> valueList = searchCustomFilterBos.stream()
                                        .map(SearchCustomFilterBo::getKey).collect(Collectors.toList());
                                selectedIds.removeIf(item -> !valueList.contains((String) item.get("id")));
                                if (HRCollUtil.isEmpty(selectedIds)) {
                                    iterator.remove();
                                }
                            } else if (type.equals("1")) {
                                List<SearchCustomFilterBo> searchCustomFilterBos = fieldFilterMapping.get(fieldKey);
                                if (!CollectionUtils.isEmpty(searchCustomFilterBos)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    dataMap.put("schemeSelectedFilter", filterList);
                    resultList.add(dataMap);
                }

            } else {
                // The scene could not be read, so tags are returned unpruned.
                for (DynamicObject dy : result) {
                    Map<String, Object> dataMap = Maps.newLinkedHashMap();
                    dataMap.put("schemeNameId", String.valueOf(dy.getLong("id")));
                    dataMap.put("schemeName", dy.getString("name"));
                    List<Map<String, Object>> filterList =
                            (List<Map<String, Object>>) SerializationUtils.fromJsonString(dy.getString("filter_tag"), List.class);
                    dataMap.put("schemeSelectedFilter", filterList);
                    resultList.add(dataMap);
                }
            }
        }
        return resultList;
    }


    /**
     * 判断同名方案是否已存在
     *
     * @param schemeId 方案id
     * @param sceneId 查询场景 ID
     * @param userId BOS 用户 ID
     * @param name 方案名称
     */
    public static boolean isExists(Long schemeId, long sceneId, long userId, String name) {
        List<QFilter> qFilters = Lists.newArrayList();
        // A given schemeId excludes that scheme, so saving a scheme under its own name is not a
        // duplicate; with null, every scheme of the scene and user counts.
        if (!Objects.isNull(schemeId)) {
            qFilters.add(new QFilter("id", "!=", schemeId));
        }
        qFilters.add(new QFilter("sceneid", "=", sceneId));
        qFilters.add(new QFilter("user", "=", userId));
        qFilters.add(new QFilter("name", "=", name));
        return FILTER_SCHEME_HELPER.isExists(qFilters.toArray(new QFilter[0]));
    }

    /**
     * 判断方案是否存在
     *
     * @param id 方案ID
     */
    public static boolean isExists(long id) {
        // Checks by primary key only, ignoring scene and user.
        return FILTER_SCHEME_HELPER.isExists(id);
    }

}
