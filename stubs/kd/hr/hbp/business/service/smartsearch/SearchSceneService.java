/* Stand-in for the host platform (kd.hr.hbp): search scenes read from the store (hbss_searchscene, hbss_searchobj). */
package kd.hr.hbp.business.service.smartsearch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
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

public class SearchSceneService {
    static final String SCENE_ENTITY = "hbss_searchscene";
    static final String OBJ_ENTITY = "hbss_searchobj";
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /** The scene of that number in that app. */
    public static HrApiResponse<SearchSceneBo> querySearchScene(String number, String appNumber) {
        DynamicObject[] scenes = new HRBaseServiceHelper(SCENE_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("number", "=", number), new QFilter("app", "=", appNumber)});
        if (scenes.length == 0) {
            return HrApiResponse.fail("No search scene " + number + " in app " + appNumber);
        }
        return HrApiResponse.success(toBo(scenes[0]));
    }

    public static HrApiResponse<SearchSceneBo> querySearchScene(long sceneId) {
        DynamicObject scene = loadScene(sceneId);
        return scene == null ? HrApiResponse.fail("No search scene " + sceneId) : HrApiResponse.success(toBo(scene));
    }

    /**
     * The current user's data rule on the base data behind a filter of the scene (from the hrcs permission
     * service); no filter (null data) for a super user.
     */
    public static HrApiResponse<QFilter> getPermQFilters(Long sceneId, String fieldAlias, String searchEntityNumber,
            String appNumber) {
        DynamicObject scene = sceneId == null ? null : loadScene(sceneId);
        if (scene == null || scene.getDynamicObjectCollection("filterentry").stream()
                .noneMatch(f -> fieldAlias != null && fieldAlias.equals(f.getString("fieldalias")))) {
            return HrApiResponse.fail("No filter " + fieldAlias + " in search scene " + sceneId);
        }
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return HrApiResponse.success(null);
        }
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        if (app == null) {
            return HrApiResponse.fail("No app " + appNumber);
        }
        QFilter rule = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", new Object[]{userId, app.getId(), searchEntityNumber, VIEW_PERM_ITEM, null});
        return HrApiResponse.success(rule);
    }

    /** The label fields of the search object. */
    public static HrApiResponse<List<SearchFieldBo>> queryAllLabelFields(long searchObjId) {
        DynamicObject obj = new HRBaseServiceHelper(OBJ_ENTITY).queryOne(searchObjId);
        if (obj == null) {
            return HrApiResponse.fail("No search object " + searchObjId);
        }
        List<SearchFieldBo> fields = new ArrayList<>();
        for (DynamicObject label : obj.getDynamicObjectCollection("labelentry")) {
            SearchFieldBo field = new SearchFieldBo();
            field.setFieldAlias(label.getString("fieldalias"));
            field.setDisplayName(label.getString("displayname"));
            field.setLabelField(true);
            fields.add(field);
        }
        return HrApiResponse.success(fields);
    }

    static DynamicObject loadScene(long sceneId) {
        return new HRBaseServiceHelper(SCENE_ENTITY).queryOne(sceneId);
    }

    /** Field alias -> its label row (labelentry) of the scene's search object. */
    static Map<String, DynamicObject> labelFields(DynamicObject obj) {
        Map<String, DynamicObject> labels = new LinkedHashMap<>();
        for (DynamicObject label : obj.getDynamicObjectCollection("labelentry")) {
            labels.put(label.getString("fieldalias"), label);
        }
        return labels;
    }

    private static FilterFieldTypeEnum filterFieldType(String value) {
        for (FilterFieldTypeEnum type : FilterFieldTypeEnum.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    private static SearchSceneBo toBo(DynamicObject scene) {
        SearchSceneBo bo = new SearchSceneBo();
        bo.setSceneId(scene.getLong("id"));
        bo.setSceneName(scene.getString("name"));
        bo.setSearchObjId(scene.getLong("searchobj_id"));
        bo.setSceneVersion(scene.getLong("sceneversion"));
        bo.setDefSearchPrompt(scene.getString("defsearchprompt"));
        bo.setDefCategory(SearchCategoryEnum.of(scene.getString("defcategory")));
        bo.setDefSearchKeyLogic(SearchKeyLogicEnum.of(scene.getString("defsearchkeylogic")));
        DynamicObject obj = scene.getDynamicObject("searchobj");
        Map<String, DynamicObject> labels = obj == null ? new LinkedHashMap<>() : labelFields(obj);

        List<SearchFieldBo> fields = new ArrayList<>();
        for (DynamicObject row : scene.getDynamicObjectCollection("fieldentry")) {
            SearchFieldBo field = new SearchFieldBo();
            field.setFieldAlias(row.getString("fieldalias"));
            field.setDisplayName(row.getString("displayname"));
            field.setDisplayView(row.getBoolean("displayview"));
            field.setLabelField(labels.containsKey(field.getFieldAlias()));
            fields.add(field);
        }
        bo.setSearchFieldList(fields);

        List<SearchFilterBo> filters = new ArrayList<>();
        for (DynamicObject row : scene.getDynamicObjectCollection("filterentry")) {
            SearchFilterBo filter = new SearchFilterBo();
            filter.setFieldAlias(row.getString("fieldalias"));
            filter.setDisplayName(row.getString("displayname"));
            filter.setFilterFieldType(filterFieldType(row.getString("filterfieldtype")));
            filter.setRealEntityNumber(row.getString("realentitynumber"));
            filter.setCommonFilter(row.getBoolean("commonfilter"));
            List<SearchCustomFilterBo> customs = new ArrayList<>();
            for (DynamicObject c : row.getDynamicObjectCollection("customentry")) {
                SearchCustomFilterBo custom = new SearchCustomFilterBo();
                custom.setKey(c.getString("key"));
                custom.setName(c.getString("name"));
                custom.setFilterRule(c.getString("filterrule"));
                customs.add(custom);
            }
            filter.setSearchCustomFilterList(customs);
            Map<Object, Object> values = new LinkedHashMap<>();
            for (DynamicObject v : row.getDynamicObjectCollection("valentry")) {
                values.put(v.getString("value"), v.getString("name"));
            }
            filter.setPartFilterValMap(values);
            filters.add(filter);
        }
        bo.setSearchFilterList(filters);

        List<SearchRangeBo> ranges = new ArrayList<>();
        for (DynamicObject row : scene.getDynamicObjectCollection("rangeentry")) {
            SearchRangeBo range = new SearchRangeBo();
            range.setPrimaryKey(row.getLong("id"));
            range.setDisplayName(row.getString("displayname"));
            range.setSearchTargetType(SearchTargetTypeEnum.of(row.getString("searchtargettype")));
            range.setDefSearchPrompt(row.getString("defsearchprompt"));
            List<SearchRangFieldBo> rangeFields = new ArrayList<>();
            for (DynamicObject f : row.getDynamicObjectCollection("rangefieldentry")) {
                SearchRangFieldBo rangeField = new SearchRangFieldBo();
                rangeField.setRangeNumber(f.getString("rangenumber"));
                rangeField.setSearchMode(SearchModeEnum.of(f.getString("searchmode")));
                rangeFields.add(rangeField);
            }
            range.setSearchRangFieldList(rangeFields);
            ranges.add(range);
        }
        bo.setSearchRangeList(ranges);
        return bo;
    }
}
