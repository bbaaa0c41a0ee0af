package kd.tdc.tdcs.bussiness.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.StubFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;

/** Shared talent-search data: a scene over hrpi_employee with nested rows, a few talents, the page as the plugin keeps it. */
public final class SearchFixture {
    public static final String SCENE = "tdcs_talentsearch_scene";
    public static final String APP = "tdcs";
    public static final long USER = 7L;
    public static final String[] NESTED = {"hrpi_empjobrel", "hrpi_empposorgrel", "hrpi_pereduexp", "hrpi_pernontsprop",
            "tdcs_reviewresult", "tdcs_reservetalent", "tdcs_performanceint", "tlmg_talentfile"};

    private SearchFixture() {
    }

    /** Empty store, user USER, following switched on. */
    public static void reset() {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(USER);
        cfg("talentsearchenableattention", "1");
    }

    /** Sets a tdcs_cfgparam value. */
    public static void cfg(String number, String value) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tdcs_cfgparam");
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("number", "=", number)});
        DynamicObject row = rows.length > 0 ? rows[0] : helper.generateEmptyDynamicObject();
        row.set("number", number);
        row.set("value", value);
        helper.saveOne(row);
    }

    /** Saves a row of entity from name/value pairs; a value made by rows(..) fills an entry. Returns the id. */
    public static long row(String entity, Object... kv) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        fill(row, kv);
        return helper.saveOne(row).getLong("id");
    }

    /** Entry rows for row(..): each array is the name/value pairs of one entry row. */
    public static List<Object[]> rows(Object[]... rows) {
        return new ArrayList<>(Arrays.asList(rows));
    }

    public static Object[] e(Object... kv) {
        return kv;
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject row, Object[] kv) {
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof List) {
                for (Object[] entry : (List<Object[]>) kv[i + 1]) {
                    fill(row.getDynamicObjectCollection((String) kv[i]).addNew(), entry);
                }
            } else {
                row.set((String) kv[i], kv[i + 1]);
            }
        }
    }

    /** A nested row linked to the employee (every nested entity links by "employee"). */
    public static long nested(String entity, long employeeId, Object... kv) {
        Object[] all = Arrays.copyOf(new Object[]{"employee", employeeId}, kv.length + 2);
        System.arraycopy(kv, 0, all, 2, kv.length);
        return row(entity, all);
    }

    /** The id of a value of the label seeded by seedScene ("领导力", "专家"). */
    public static long labelValue(String text) {
        for (DynamicObject label : new HRBaseServiceHelper("hrcs_label").query("", new QFilter[0])) {
            for (DynamicObject value : label.getDynamicObjectCollection("entryentitylabelvalue")) {
                if (text.equals(value.getString("labelvalue"))) {
                    return value.getLong("id");
                }
            }
        }
        throw new IllegalArgumentException(text);
    }

    /** The scene SCENE of app APP with its search object and label; returns the scene id. */
    public static long seedScene() {
        long label = row("hrcs_label", "number", "ability", "name", "能力",
                "entryentitylabelvalue", rows(e("labelvalue", "领导力"), e("labelvalue", "专家")));
        List<Object[]> nests = new ArrayList<>();
        for (String entity : NESTED) {
            nests.add(e("nestentity", entity, "linkfield", "employee"));
        }
        long obj = row("hbss_searchobj", "number", "tdcs_talent", "name", "人才", "mainentity", "hrpi_employee",
                "nestentry", nests, "labelentry", rows(e("fieldalias", "talentlabel", "displayname", "能力标签", "label", label)));
        return row("hbss_searchscene", "number", SCENE, "name", "人才搜索", "app", APP, "searchobj", obj,
                "sceneversion", 3L, "defsearchprompt", "姓名、工号、职位", "defcategory", "all", "defsearchkeylogic", "or",
                "fieldentry", rows(field("name", "姓名", true, true), field("number", "工号", true, true),
                        field("talentlabel", "能力标签", true, true), field("hrpi_empjobrel.job.name", "职位", true, true),
                        field("hrpi_empposorgrel.adminorg.name", "部门", true, true),
                        field("hrpi_pereduexp.education.name", "学历", true, false),
                        field("hrpi_pernontsprop.age", "年龄", true, false),
                        field("hrpi_pernontsprop.entservicelen", "司龄", false, false)),
                "filterentry", rows(
                        e("fieldalias", "hrpi_empjobrel.job.name", "displayname", "职位", "filterfieldtype", "basedata",
                                "realentitynumber", "hbjm_jobhr", "commonfilter", true),
                        e("fieldalias", "talentlabel", "displayname", "能力标签", "filterfieldtype", "label"),
                        e("fieldalias", "businessstatus", "displayname", "状态", "filterfieldtype", "enum",
                                "valentry", rows(e("value", "0", "name", "离职"), e("value", "1", "name", "在职"))),
                        e("fieldalias", "hrpi_pernontsprop.age", "displayname", "年龄", "filterfieldtype", "number",
                                "customentry", rows(e("key", "y", "name", "35岁以下", "filterrule", ",35"),
                                        e("key", "m", "name", "35-50岁", "filterrule", "35,50"))),
                        e("fieldalias", "tdcs_reviewresult.actfinishdate", "displayname", "盘点日期", "filterfieldtype", "datetime"),
                        e("fieldalias", "name", "displayname", "姓名", "filterfieldtype", "string",
                                "valentry", rows(e("value", "a", "name", "张三")))),
                "rangeentry", rows(
                        e("displayname", "姓名", "searchtargettype", "field", "rangefieldentry", rows(e("rangenumber", "name", "searchmode", "exact"))),
                        e("displayname", "标签", "searchtargettype", "label", "rangefieldentry", rows(e("rangenumber", "talentlabel", "searchmode", "fuzzy")))));
    }

    private static Object[] field(String alias, String name, boolean view, boolean searchable) {
        return e("fieldalias", alias, "displayname", name, "displayview", view, "searchable", searchable);
    }

    /** An employee with a job relation, a primary org relation, education and age; label text may be null. */
    public static long talent(String number, String name, String status, String label, String job, int age) {
        long emp = row("hrpi_employee", "number", number, "name", name, "businessstatus", status,
                "talentlabel", label == null ? 0L : labelValue(label));
        nested("hrpi_empjobrel", emp, "job", row("hbjm_jobhr", "name", job), "businessstatus", "1");
        nested("hrpi_empposorgrel", emp, "adminorg", row("haos_adminorghr", "name", "研发部"), "isprimary", "1",
                "businessstatus", "1", "islatestrecord", true);
        nested("hrpi_pereduexp", emp, "education", row("hbss_diploma", "name", "本科", "status", "C"),
                "ishighestdegree", "1", "iscurrentversion", true);
        nested("hrpi_pernontsprop", emp, "age", age);
        return emp;
    }

    /**
     * Scene plus three talents: [0] E001 张三 (领导力, 架构师, 30, review 核心人才, pool 后备池, grade A, file),
     * [1] E002 李四 (专家, 工程师, 42), [2] E003 王五 (left: status "0", 工程师, 55).
     */
    public static long[] seedTalents() {
        seedScene();
        long a = talent("E001", "张三", "1", "领导力", "架构师", 30);
        nested("tdcs_reviewresult", a, "reviewposition", "核心人才", "actfinishdate", java.sql.Date.valueOf("2024-03-15"));
        nested("tdcs_reservetalent", a, "talentpool", row("tdcs_talentpool", "name", "后备池"));
        nested("tdcs_performanceint", a, "entryentity1", rows(e("grade", "A")));
        nested("tlmg_talentfile", a, "datastatus", "1");
        return new long[]{a, talent("E002", "李四", "1", "专家", "工程师", 42), talent("E003", "王五", "0", null, "工程师", 55)};
    }

    /** A page view holding querySearchScene's data under searchSceneBo, as the page plugin leaves it. */
    public static StubFormView openPage() {
        Map<String, Object> scene = new TalentSearchApplicationService().querySearchScene(SCENE, APP);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tdcs_talentsearch");
        StubFormView view = new StubFormView(parameter);
        view.getPageCache().put("searchSceneBo", JSON.toJSONString(scene.get("data")));
        return view;
    }

    /** The JSON the front end sends for a search: the page (index from 1) and the event parameters in one object. */
    @SafeVarargs
    public static JSONObject request(IFormView view, String content, boolean isAll, String type, long pageindex, long pagerows,
            Map<String, Object>... qFilters) {
        JSONObject scene = JSON.parseObject(view.getPageCache().get("searchSceneBo"));
        Map<String, Object> searchParam = m("sceneId", scene.getLong("sceneId"), "searchObjId", scene.getLong("searchObjId"),
                "sceneVersion", scene.getString("sceneVersion"), "searchContent", content, "category", "all", "searchKeyLogic", "or");
        return new JSONObject(m("pageindex", pageindex, "pagerows", pagerows, "searchParam", new JSONObject(searchParam),
                "isAll", isAll, "type", type, "qFilters", new ArrayList<>(Arrays.asList(qFilters))));
    }

    /** A filter entry of the request: type "1".."4", the field type, the field alias and the selected values. */
    @SafeVarargs
    public static Map<String, Object> filter(String type, String filedType, String number, Map<String, Object>... selected) {
        return m("type", type, "filedType", filedType, "number", number, "selected", new ArrayList<>(Arrays.asList(selected)));
    }

    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Runs search as the page plugin does: the page and the event parameters parsed from the request JSON. */
    public static SearchPage<SearchResultVO> search(IFormView view, JSONObject request) {
        String json = request.toJSONString();
        SearchPage<SearchResultVO> page = JSON.parseObject(json, new TypeReference<SearchPage<SearchResultVO>>() {});
        return new TalentSearchApplicationService().search(page, JSON.parseObject(json, Map.class), view);
    }
}
