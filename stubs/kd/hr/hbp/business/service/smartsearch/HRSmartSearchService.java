/* Stand-in for the host platform (kd.hr.hbp): smart search as a plain scan of the store; the scene's search object
 * names a main entity and nested entities linked to it by a field, and "entity.path" aliases reach the nested rows. */
package kd.hr.hbp.business.service.smartsearch;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;

public class HRSmartSearchService {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /** Page start..start+limit of the hits, in main-row id order. */
    public static HrApiResponse<SmartSearchResp> search(SearchParam param, List<String> searchField, QFilter[] qFilters,
            String highLightPreTag, String highLightPostTag, int start, int limit) {
        return run(param, searchField, qFilters, highLightPreTag, highLightPostTag, start, limit, null);
    }

    /** The limit hits after the row whose sort values (its id) are given; from the first hit when none are. */
    public static HrApiResponse<SmartSearchResp> searchAfter(SearchParam param, List<String> searchField,
            QFilter[] qFilters, String highLightPreTag, String highLightPostTag, Object[] objSortValues, int limit) {
        return run(param, searchField, qFilters, highLightPreTag, highLightPostTag, 0, limit,
                objSortValues == null ? new Object[0] : objSortValues);
    }

    private static HrApiResponse<SmartSearchResp> run(SearchParam param, List<String> searchField, QFilter[] qFilters,
            String pre, String post, int start, int limit, Object[] after) {
        try {
            DynamicObject scene = param.getSceneId() == null ? null : SearchSceneService.loadScene(param.getSceneId());
            DynamicObject obj = scene == null ? null : scene.getDynamicObject("searchobj");
            if (obj == null) {
                return HrApiResponse.fail("No search scene " + param.getSceneId());
            }
            Scope scope = new Scope(scene, obj);
            List<String> keywords = keywords(param.getSearchContent());
            Map<String, SearchModeEnum> searched = searchedFields(scene, param);
            boolean allKeywords = param.getSearchKeyLogic() == SearchKeyLogicEnum.AND;

            List<Doc> hits = new ArrayList<>();
            for (DynamicObject main : new HRBaseServiceHelper(scope.mainEntity).query("", new QFilter[0], "id")) {
                Doc doc = new Doc(scope, main);
                if (!passes(doc, qFilters, param.getLabelValCompSelList())) {
                    continue;
                }
                boolean[] found = new boolean[keywords.size()];
                doc.highlight = highlight(doc, keywords, searched, pre == null ? "" : pre, post == null ? "" : post, found);
                boolean any = false;
                boolean all = true;
                for (boolean f : found) {
                    any |= f;
                    all &= f;
                }
                if (keywords.isEmpty() || (allKeywords ? all : any)) {
                    hits.add(doc);
                }
            }

            int from = Math.max(start, 0);
            if (after != null) {
                from = 0;
                if (after.length > 0 && after[0] != null) {
                    long last = Long.parseLong(after[0].toString());
                    while (from < hits.size() && hits.get(from).id() <= last) {
                        from++;
                    }
                }
            }
            int to = Math.min(hits.size(), from + Math.max(limit, 0));
            List<SmartSearchRowData> rows = new ArrayList<>();
            for (int i = from; i < to; i++) {
                rows.add(toRow(hits.get(i), searchField == null ? Collections.emptyList() : searchField));
            }
            SmartSearchResp resp = new SmartSearchResp();
            resp.setTotalHits(hits.size());
            resp.setRowDataList(rows);
            resp.setObjSortValues(from < to ? new Object[]{hits.get(to - 1).id()} : after);
            if (param.isRecordSearchLog() && !keywords.isEmpty()) {
                SearchLogQueryService.record(param.getSceneId(), scope.mainEntity, RequestContext.get().getCurrUserId(),
                        param.getSearchContent().trim());
            }
            return HrApiResponse.success(resp);
        } catch (RuntimeException e) {
            return HrApiResponse.fail(e.getMessage());
        }
    }

    private static List<String> keywords(String content) {
        List<String> keywords = new ArrayList<>();
        if (content != null) {
            for (String word : content.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    keywords.add(word);
                }
            }
        }
        return keywords;
    }

    /** The fields of the chosen range for a RANGE search, otherwise every searchable field of the scene (fuzzy). */
    private static Map<String, SearchModeEnum> searchedFields(DynamicObject scene, SearchParam param) {
        Map<String, SearchModeEnum> fields = new LinkedHashMap<>();
        List<SearchRangFieldBo> rangeFields = param.getSearchRangFieldList();
        if (param.getCategory() == SearchCategoryEnum.RANGE && rangeFields != null && !rangeFields.isEmpty()) {
            for (SearchRangFieldBo field : rangeFields) {
                fields.put(field.getRangeNumber(), field.getSearchMode());
            }
        } else {
            for (DynamicObject field : scene.getDynamicObjectCollection("fieldentry")) {
                if (field.getBoolean("searchable")) {
                    fields.put(field.getString("fieldalias"), SearchModeEnum.FUZZY);
                }
            }
        }
        return fields;
    }

    private static boolean passes(Doc doc, QFilter[] filters, List<LabelValCompResp> labelSelections) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(doc::values)) {
                    return false;
                }
            }
        }
        if (labelSelections != null) {
            for (LabelValCompResp label : labelSelections) {
                String prop = label.getLabelFilterProp() != null ? label.getLabelFilterProp() : label.getFieldAlias();
                if (!new QFilter(prop, "=", label.getLabelValKey()).test(doc::values)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Searched field alias -> its matching values with the keywords wrapped in the tags (a list when several). */
    private static Map<String, Object> highlight(Doc doc, List<String> keywords, Map<String, SearchModeEnum> fields,
            String pre, String post, boolean[] found) {
        Map<String, Object> highlight = new LinkedHashMap<>();
        if (keywords.isEmpty()) {
            return highlight;
        }
        Pattern pattern = Pattern.compile(keywords.stream().map(Pattern::quote).collect(Collectors.joining("|")),
                Pattern.CASE_INSENSITIVE);
        for (Map.Entry<String, SearchModeEnum> field : fields.entrySet()) {
            boolean exact = field.getValue() == SearchModeEnum.EXACT;
            List<String> marked = new ArrayList<>();
            for (Object value : doc.scope.display(field.getKey(), doc.values(field.getKey()))) {
                if (value == null) {
                    continue;
                }
                String text = String.valueOf(convert(value));
                boolean hit = false;
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i);
                    if (exact ? text.equalsIgnoreCase(keyword) : text.toLowerCase().contains(keyword.toLowerCase())) {
                        found[i] = true;
                        hit = true;
                    }
                }
                if (hit) {
                    marked.add(exact ? pre + text + post : pattern.matcher(text)
                            .replaceAll(Matcher.quoteReplacement(pre) + "$0" + Matcher.quoteReplacement(post)));
                }
            }
            if (!marked.isEmpty()) {
                highlight.put(field.getKey(), marked.size() == 1 ? marked.get(0) : marked);
            }
        }
        return highlight;
    }

    /**
     * rowData: main fields by alias, the main label fields always among them; nestEntityData: per nested entity, its
     * rows with fields by path after it.
     */
    private static SmartSearchRowData toRow(Doc doc, List<String> fields) {
        Map<String, SmartSearchData> rowData = new LinkedHashMap<>();
        Map<String, List<String>> nestFields = new LinkedHashMap<>();
        LinkedHashSet<String> aliases = new LinkedHashSet<>(fields);
        aliases.addAll(doc.scope.labelTexts.keySet());
        for (String alias : aliases) {
            int dot = alias.indexOf('.');
            if (dot > 0 && doc.scope.links.containsKey(alias.substring(0, dot))) {
                nestFields.computeIfAbsent(alias.substring(0, dot), k -> new ArrayList<>()).add(alias);
            } else {
                rowData.put(alias, data(doc.scope, alias, MemoryStore.values(doc.main, alias)));
            }
        }
        Map<String, List<SmartSearchRowData>> nest = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entity : nestFields.entrySet()) {
            List<SmartSearchRowData> nestRows = new ArrayList<>();
            for (DynamicObject nested : doc.nestedRows(entity.getKey())) {
                Map<String, SmartSearchData> nestData = new LinkedHashMap<>();
                for (String alias : entity.getValue()) {
                    String path = alias.substring(entity.getKey().length() + 1);
                    nestData.put(path, data(doc.scope, alias, MemoryStore.values(nested, path)));
                }
                SmartSearchRowData nestRow = new SmartSearchRowData();
                nestRow.setRowData(nestData);
                nestRow.setNestEntityData(new LinkedHashMap<>());
                nestRow.setHighLightData(new LinkedHashMap<>());
                nestRows.add(nestRow);
            }
            if (!nestRows.isEmpty()) {
                nest.put(entity.getKey(), nestRows);
            }
        }
        SmartSearchRowData row = new SmartSearchRowData();
        row.setRowData(rowData);
        row.setNestEntityData(nest);
        row.setHighLightData(doc.highlight);
        return row;
    }

    /** A label field gives the list of its label texts; other fields one value, or a list when they reach several. */
    private static SmartSearchData data(Scope scope, String alias, List<Object> raw) {
        SmartSearchData data = new SmartSearchData();
        data.setFieldAlias(alias);
        boolean label = scope.labelTexts.containsKey(alias);
        data.setLabel(label);
        List<Object> values = scope.display(alias, raw);
        if (label || values.size() > 1) {
            List<Object> converted = values.stream().filter(v -> !label || v != null)
                    .map(HRSmartSearchService::convert).collect(Collectors.toList());
            data.setArray(true);
            data.setValue(converted);
            data.setValueType("array");
            data.setDbStoreValue(values.stream().filter(Objects::nonNull).map(HRSmartSearchService::dbValue)
                    .collect(Collectors.joining(",")));
        } else {
            Object value = values.isEmpty() ? null : values.get(0);
            data.setValue(convert(value));
            data.setValueType(typeOf(value));
            data.setDbStoreValue(dbValue(value));
        }
        return data;
    }

    /** Decimals as Double, dates as "yyyy-MM-dd" text; other values as stored. */
    private static Object convert(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).doubleValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format((Date) value);
        }
        return value;
    }

    private static String typeOf(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return "string";
        }
        if (value instanceof BigDecimal || value instanceof Double) {
            return "double";
        }
        if (value instanceof Date) {
            return "date";
        }
        return value instanceof Integer ? "int" : value instanceof Long ? "long" : "boolean";
    }

    private static String dbValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(convert(value));
    }

    /** "low,high": low inclusive, high exclusive, an empty side open; compared as numbers, dates or text. */
    private static boolean inRange(Object value, String rule) {
        String[] bounds = rule.split(",", -1);
        if (bounds.length != 2) {
            throw new IllegalArgumentException("custom filter error: rule " + rule);
        }
        String low = bounds[0].trim();
        String high = bounds[1].trim();
        return value != null && (low.isEmpty() || compare(value, low) >= 0) && (high.isEmpty() || compare(value, high) < 0);
    }

    private static int compare(Object value, String bound) {
        if (value instanceof Number || NUMBER.matcher(value.toString()).matches() && NUMBER.matcher(bound).matches()) {
            return new BigDecimal(value.toString()).compareTo(new BigDecimal(bound));
        }
        if (value instanceof Date) {
            return ((Date) value).compareTo(KDDateUtils.parseDate(bound));
        }
        return value.toString().compareTo(bound);
    }

    /** What one search reads from the scene: main and nested entities, label texts, custom range rules. */
    private static final class Scope {
        final String mainEntity;
        final Map<String, String> links = new LinkedHashMap<>();
        final Map<String, Map<Long, List<DynamicObject>>> nested = new HashMap<>();
        final Map<String, Map<Long, String>> labelTexts = new HashMap<>();
        final Map<String, String> customRules = new HashMap<>();

        Scope(DynamicObject scene, DynamicObject obj) {
            mainEntity = obj.getString("mainentity");
            for (DynamicObject nest : obj.getDynamicObjectCollection("nestentry")) {
                links.put(nest.getString("nestentity"), nest.getString("linkfield"));
            }
            for (Map.Entry<String, DynamicObject> field : SearchSceneService.labelFields(obj).entrySet()) {
                Map<Long, String> texts = new HashMap<>();
                DynamicObject label = field.getValue().getDynamicObject("label");
                if (label != null) {
                    for (DynamicObject value : label.getDynamicObjectCollection("entryentitylabelvalue")) {
                        texts.put(value.getLong("id"), value.getString("labelvalue"));
                    }
                }
                labelTexts.put(field.getKey(), texts);
            }
            for (DynamicObject filter : scene.getDynamicObjectCollection("filterentry")) {
                for (DynamicObject custom : filter.getDynamicObjectCollection("customentry")) {
                    customRules.put(filter.getString("fieldalias") + "$" + custom.getString("key"),
                            custom.getString("filterrule"));
                }
            }
        }

        List<DynamicObject> nestedRows(String entity, long mainId) {
            Map<Long, List<DynamicObject>> byMain = nested.get(entity);
            if (byMain == null) {
                byMain = new HashMap<>();
                for (DynamicObject row : new HRBaseServiceHelper(entity).query("", new QFilter[0], "id")) {
                    byMain.computeIfAbsent(row.getLong(links.get(entity)), k -> new ArrayList<>()).add(row);
                }
                nested.put(entity, byMain);
            }
            return byMain.getOrDefault(mainId, Collections.emptyList());
        }

        /** Label field values are ids of hrcs_label values: they become the value texts. */
        List<Object> display(String alias, List<Object> raw) {
            Map<Long, String> texts = labelTexts.get(alias);
            if (texts == null) {
                return raw;
            }
            List<Object> out = new ArrayList<>();
            for (Object id : raw) {
                Object key = MemoryStore.normalizeId(id);
                if (key instanceof Long && texts.containsKey(key)) {
                    out.add(texts.get(key));
                }
            }
            return out;
        }
    }

    /** A main row with the nested rows linked to it. */
    private static final class Doc {
        final Scope scope;
        final DynamicObject main;
        Map<String, Object> highlight;

        Doc(Scope scope, DynamicObject main) {
            this.scope = scope;
            this.main = main;
        }

        long id() {
            return main.getLong("id");
        }

        List<DynamicObject> nestedRows(String entity) {
            return scope.nestedRows(entity, id());
        }

        /** Values of a filter path: "alias$key" custom ranges, "entity.path" into nested rows, else the main row. */
        List<Object> values(String path) {
            int dollar = path.indexOf('$');
            if (dollar >= 0) {
                String rule = scope.customRules.get(path);
                if (rule == null) {
                    throw new IllegalArgumentException("custom filter error: no custom range " + path);
                }
                for (Object value : values(path.substring(0, dollar))) {
                    if (inRange(value, rule)) {
                        return Collections.singletonList(rule);
                    }
                }
                return Collections.emptyList();
            }
            int dot = path.indexOf('.');
            String head = dot < 0 ? path : path.substring(0, dot);
            if (!scope.links.containsKey(head)) {
                return MemoryStore.values(main, path);
            }
            List<Object> out = new ArrayList<>();
            for (DynamicObject row : nestedRows(head)) {
                if (dot < 0) {
                    out.add(row.getPkValue());
                } else {
                    out.addAll(MemoryStore.values(row, path.substring(dot + 1)));
                }
            }
            return out;
        }
    }
}
