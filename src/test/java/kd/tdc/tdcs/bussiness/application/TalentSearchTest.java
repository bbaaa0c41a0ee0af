/*
 * Tests TalentSearchApplicationService end to end against fixture-seeded data: loading a search
 * scene, keyword search with follow counts, each filter type, the talent-file row of each hit, and
 * paging on the follow tab. Each test starts from the fixture reset in setUp and seeds its own
 * rows. It then opens a stub page view, runs searches through the fixture's search and request
 * helpers, and reads columns and table heads of the returned SearchPage. Switches set with cfg
 * change every later call in the same test, so the order of steps inside a test matters. Messages
 * logged by the preset bury-point service are captured through a java.util.logging handler, so the
 * test can check what that service received.
 */
package kd.tdc.tdcs.bussiness.application;

import static kd.tdc.tdcs.bussiness.application.SearchFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.StubFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;
import kd.tdc.tdcs.bussiness.search.SearchBuryPointPresetImplService;
import kd.tdc.tdcs.bussiness.search.SearchBuryPointService;
import kd.tdc.tdcs.common.bo.talentsearch.FilterConditionVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultTableHead;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;
import kd.tdc.tdcs.common.bo.talentsearch.SearchSceneVo;

public class TalentSearchTest {
    /**
     * Logger named after the preset bury-point service class; presetLog attaches a capturing
     * handler to it, so any message logged under that name reaches the assertions.
     */
    private static final Logger PRESET_LOG = Logger.getLogger(SearchBuryPointPresetImplService.class.getName());
    private final TalentSearchApplicationService service = new TalentSearchApplicationService();

    @Before
    public void setUp() {
        // Runs before every test, so rows seeded and cfg switches set by one test cannot change
        // the results of the next.
        reset();
    }

    /**
     * Returns the column codes of the table head in display order; tests use it to compare whole
     * head layouts and to see the search column disappear.
     */
    private static List<String> heads(SearchPage<SearchResultVO> page) {
        return page.getSmartSearchResp().getTableHead().stream().map(SearchResultTableHead::getCode).collect(Collectors.toList());
    }

    /**
     * Returns one value per result row for the key, in row order; a row lacking the key yields
     * null, which the talent-file test relies on.
     */
    private static List<Object> column(SearchPage<SearchResultVO> page, String key) {
        return page.getSmartSearchResp().getValueList().stream().map(row -> row.get(key)).collect(Collectors.toList());
    }

    /**
     * The boid column holds ids as strings, so expected ids are turned into strings too; for
     * example ids(3, 5) gives ["3", "5"].
     */
    private static List<Object> ids(long... ids) {
        return Arrays.stream(ids).mapToObj(String::valueOf).collect(Collectors.toList());
    }

    /**
     * Finds the first condition with this number; get() throws NoSuchElementException when the
     * scene lacks it, which fails the test.
     */
    private static List<String> options(SearchSceneVo scene, String number) {
        FilterConditionVo condition = scene.getFilterCondition().stream().filter(c -> c.getNumber().equals(number)).findFirst().get();
        // Joins each option as "id:name", so a single list comparison checks both the ids and the
        // display names.
        return condition.getFilterOption().stream().map(o -> o.getId() + ":" + o.getFilterName()).collect(Collectors.toList());
    }

    @Test
    public void sceneOfTheSearchPage() {
        long sceneId = seedScene();
        Map<String, Object> answer = service.querySearchScene(SCENE, APP);
        SearchSceneVo scene = (SearchSceneVo) answer.get("data");
        assertEquals(String.valueOf(sceneId), scene.getSceneId());
        assertEquals(Arrays.asList("0:不限", "1:在职", "idiszero:离职"), options(scene, "businessstatus"));
        assertEquals(Arrays.asList("0:不限", "y:35岁以下", "m:35-50岁", "-1:自定义"), options(scene, "hrpi_pernontsprop.age"));
        assertEquals(Arrays.asList("0:不限", "-1:自定义"), options(scene, "tdcs_reviewresult.actfinishdate"));
        // A string field keeps only "不限", whatever values it has.
        assertEquals(Collections.singletonList("0:不限"), options(scene, "name"));
        assertEquals(Arrays.asList("全文检索", "姓名", "标签"),
                scene.getSearchRange().stream().map(r -> r.getDisplayName()).collect(Collectors.toList()));
        assertEquals("1", scene.getSearchRange().get(0).getPrimaryKey());
        assertEquals(Boolean.TRUE, answer.get("hasAttention"));

        // An unknown scene number comes back as an error map with code "500" rather than an
        // exception.
        Map<String, Object> missing = service.querySearchScene("nosuchscene", APP);
        assertEquals("500", missing.get("code"));
        // Keys are sorted first so that the assertion checks the exact key set without depending
        // on the map's iteration order.
        assertEquals(Arrays.asList("code", "errorMessage", "eventKey", "random"), missing.keySet().stream().sorted().collect(Collectors.toList()));

        // With the home-type switch at "1", the scene read under APP is flagged as home and echoes
        // the event key; read under "hr", the result is an empty map.
        cfg("talentsearchhometype", "1");
        Map<String, Object> home = service.querySearchSceneHome(ExtSearchService.querySearchScene(SCENE, APP), "home");
        assertEquals(Boolean.TRUE, home.get("homeType"));
        assertEquals("home", home.get("eventKey"));
        assertTrue(service.querySearchSceneHome(ExtSearchService.querySearchScene(SCENE, "hr"), "home").isEmpty());

        // The data rule of a filter's base data: none for a super user, the user's rule otherwise.
        row("hrcs_datarule", "user", USER, "app", "1001", "entity", "hbjm_jobhr", "permitem", "47150e89000000ac",
                "field", "name", "cp", "=", "value", "架构师");
        // The rule is fetched before any job rows exist and applied later as a query filter, so it
        // is a filter and not a fixed result set.
        HrApiResponse<QFilter> rule = service.getPermQFilters(sceneId, "hrpi_empjobrel.job.name", "hbjm_jobhr", APP);
        row("hbjm_jobhr", "name", "架构师");
        row("hbjm_jobhr", "name", "工程师");
        // Of the two seeded jobs only the one whose name equals the rule's value passes, giving
        // exactly one row.
        assertEquals(1, new HRBaseServiceHelper("hbjm_jobhr").query("id", new QFilter[]{rule.getData()}).length);
        // Once the user is registered as a super user, the same call returns no filter at all.
        row("perm_superuser", "user", USER);
        assertNull(service.getPermQFilters(sceneId, "hrpi_empjobrel.job.name", "hbjm_jobhr", APP).getData());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchGivesTableCardsFollowsAndBuryPoint() {
        // Capture has to start before the search so that the bury-point message from this search
        // is recorded.
        List<String> presetLog = presetLog();
        long[] talents = seedTalents();
        // Follows the first talent, so the follow count and the isAttention flag have a followed
        // row to report.
        service.attention(Collections.singletonList(talents[0]), null);
        StubFormView view = openPage();
        SearchPage<SearchResultVO> page = search(view, request(view, "张三 专家", true, "1", 1, 10));

        // Two hits in all, one for each keyword, and one of the two is followed.
        assertEquals(Long.valueOf(2), page.getDatacount());
        assertEquals(Long.valueOf(1), page.getMyattiondatacount());
        List<String> heads = heads(page);
        assertEquals(Arrays.asList("name", "number", "label", "search", "hrpi_empjobrel.job.name",
                "hrpi_empposorgrel.adminorg.name", "hrpi_pereduexp.education.name", "hrpi_pernontsprop.age"), heads);
        // Index 1 is the "number" column in the head list checked above.
        SearchResultTableHead number = page.getSmartSearchResp().getTableHead().get(1);
        assertTrue(number.isLock());
        assertEquals(140, number.getWidth());
        assertEquals(ids(talents[0], talents[1]), column(page, "boid"));
        // "1" marks the followed talent and "2" the other one.
        assertEquals(Arrays.asList("1", "2"), column(page, "isAttention"));
        assertEquals(Arrays.asList(Collections.singleton("领导力"), Collections.singleton("专家")), column(page, "label"));
        assertEquals(Arrays.asList(Collections.singletonList("姓名-<span class='highLight' style='color: red'>张三</span>"),
                Collections.singletonList("能力标签-<span class='highLight' style='color: red'>专家</span>")), column(page, "search"));
        assertTrue(((String) column(page, "customline").get(0)).contains("核心人才"));
        assertEquals(2, page.getSmartSearchResp().getCardList().size());
        // Rows list the head's columns first, in its order.
        assertEquals(heads, new ArrayList<>(page.getSmartSearchResp().getValueList().get(1).keySet()).subList(0, heads.size()));

        // The preset got the bury-point map; the search id is in the page cache and goes on with a detail view.
        String searchId = view.getPageCache().get("searchid");
        // The captured message must carry the keyword, resultcount=2 and id=7 together in one
        // line.
        assertTrue(presetLog.stream().anyMatch(l -> l.contains("keyword=张三 专家") && l.contains("resultcount=2") && l.contains("id=7")));
        // viewDetail takes the search id from the same view's page cache, which is why the same
        // view is passed.
        SearchBuryPointService.viewDetail(talents[1], view);
        assertTrue(presetLog.contains("SearchExtentImpl->viewDetail,searchId:" + searchId + ",empId:" + talents[1]));



        // Switching the match display off and re-running dealShowTable on the already returned
        // page removes the search column from it in place.
        cfg("isshowsearchmatch", "0");
        service.dealShowTable(page);
        assertFalse(heads(page).contains("search"));

        // With following switched off only the all search runs.
        cfg("talentsearchenableattention", "0");
        // With following off only the all search runs, so the follow count stays null.
        SearchPage<SearchResultVO> all = search(view, request(view, "", true, "1", 1, 10));
        assertEquals(Long.valueOf(3), all.getDatacount());
        assertNull(all.getMyattiondatacount());
        // The talent followed earlier still shows "1"; the other two show "2".
        assertEquals(Arrays.asList("1", "2", "2"), column(all, "isAttention"));

        // Without per-field icons every card detail takes the default icon; a match in a hidden
        // searchable field shows on every row.
        cfg("searchdefaultfieldicon", "icon-default");
        // Hides the department field's display on the stored scene and saves it, so that the next
        // opened page reads the changed scene.
        HRBaseServiceHelper scenes = new HRBaseServiceHelper("hbss_searchscene");
        DynamicObject scene = scenes.loadDynamicObjectArray(new QFilter[]{new QFilter("number", "=", SCENE)})[0];
        scene.getDynamicObjectCollection("fieldentry").stream().filter(f -> "部门".equals(f.getString("displayname")))
                .forEach(f -> f.set("displayview", false));
        scenes.saveOne(scene);
        StubFormView hidden = openPage();
        SearchPage<SearchResultVO> dept = search(hidden, request(hidden, "研发部", true, "1", 1, 10));
        // All three rows match "研发部" through the hidden department field.
        assertEquals(Collections.nCopies(3, Collections.singletonList("部门-<span class='highLight' style='color: red'>研发部</span>")),
                column(dept, "search"));
        // Collecting the icons into a set shows that every detail of every card uses the
        // configured default icon.
        assertEquals(Collections.singleton("icon-default"), dept.getSmartSearchResp().getCardList().stream()
                .flatMap(card -> ((List<Map<String, Object>>) card.get("detailList")).stream())
                .map(detail -> detail.get("icon")).collect(Collectors.toSet()));
    }

    /**
     * Runs an empty-keyword search with a single filter on page 1 of size 10.
     */
    private SearchPage<SearchResultVO> filtered(StubFormView view, Map<String, Object> filter) {
        return search(view, request(view, "", true, "1", 1, 10, filter));
    }

    @Test
    public void filtersOfEachType() {
        long[] talents = seedTalents();
        StubFormView view = openPage();
        // Looks up the id of the seeded job named "架构师", used as the base-data filter value.
        long architect = new HRBaseServiceHelper("hbjm_jobhr").query("id", new QFilter[]{new QFilter("name", "=", "架构师")})[0].getLong("id");
        SearchPage<SearchResultVO> page = filtered(view, filter("1", "basedata", "hrpi_empjobrel.job.name", m("id", String.valueOf(architect))));
        assertEquals(ids(talents[0]), column(page, "boid"));
        // The page maps each filter id it used to that filter's display name.
        assertEquals("架构师", page.getIdNameMapping().get(String.valueOf(architect)));

        long expert = labelValue("专家");
        page = filtered(view, filter("1", "label", "talentlabel", m("id", String.valueOf(expert))));
        assertEquals(ids(talents[1]), column(page, "boid"));
        assertEquals("专家", page.getIdNameMapping().get(String.valueOf(expert)));

        // The enum value stored under "0" comes back as "idiszero" and is searched as "0".
        assertEquals(ids(talents[2]),
                column(filtered(view, filter("1", "enum", "businessstatus", m("id", "idiszero"))), "boid"));
        // Two predefined ranges whose rules are "lower,upper" strings; the empty side of ",35"
        // leaves that bound open. Talents 0 and 1 match them.
        assertEquals(ids(talents[0], talents[1]), column(filtered(view,
                filter("2", "number", "hrpi_pernontsprop.age", m("id", "y", "filterRule", ",35"), m("id", "m", "filterRule", "35,50"))), "boid"));
        // A custom range (type "3") from 42 to 60 selects talents 1 and 2.
        assertEquals(ids(talents[1], talents[2]), column(filtered(view,
                filter("3", "number", "hrpi_pernontsprop.age", m("small", "42", "large", "60"))), "boid"));
        // Date bounds cover the whole end day.
        assertEquals(ids(talents[0]), column(filtered(view,
                filter("3", "datetime", "tdcs_reviewresult.actfinishdate", m("small", "2024-03-01", "large", "2024-03-15"))), "boid"));
        // The string filter (type "4") with value "李" selects only talent 1.
        assertEquals(ids(talents[1]),
                column(filtered(view, filter("4", "string", "name", m("value", "李"))), "boid"));

        // A custom range the scene no longer has: the user is asked to check the scheme.
        filtered(view, filter("2", "number", "hrpi_pernontsprop.age", m("id", "old", "filterRule", "0,20")));
        // The warning goes to the view as a tip notification, not as an exception.
        assertTrue(view.getTipNotifications().get(0).startsWith("当前过滤方案的条件已发生变更"));
    }

    @Test
    public void talentFileRowOfEachHit() {
        long[] talents = seedTalents();
        // Talent 0 still resolves to a file with datastatus "1" rather than the "0" file added
        // here; talent 1 has no such file and takes the "0" file, dated 2024-06-30, over the "2"
        // file dated 2023-01-01.
        nested("tlmg_talentfile", talents[0], "datastatus", "0", "brled", java.sql.Date.valueOf("2025-01-01"));
        nested("tlmg_talentfile", talents[1], "datastatus", "0", "brled", java.sql.Date.valueOf("2024-06-30"));
        nested("tlmg_talentfile", talents[1], "datastatus", "2", "brled", java.sql.Date.valueOf("2023-01-01"));
        StubFormView view = openPage();
        SearchPage<SearchResultVO> page = search(view, request(view, "", true, "1", 1, 10));
        // Files in force win; without one, the file that expired last.
        assertEquals(Arrays.asList("1", "0", null), column(page, "tlmg_talentfile.datastatus"));
        // Talent 0 gives the string "null" for brled, while talent 2, which has no file, gives a
        // real null.
        assertEquals(Arrays.asList("null", "2024-06-30", null), column(page, "tlmg_talentfile.brled"));
    }

    @Test
    public void followTabStepsBackFromAnEmptyPage() {
        long[] talents = seedTalents();
        // Only talent 1 is followed, so the follow tab has one row.
        service.attention(Collections.singletonList(talents[1]), null);
        StubFormView view = openPage();
        // Asks for page 2 with one row per page on the follow tab; that page is empty, so the
        // service steps back and returns page 1.
        SearchPage<SearchResultVO> page = search(view, request(view, "", false, "1", 2, 1));
        assertEquals(Long.valueOf(1), page.getPageindex());
        assertEquals(Long.valueOf(1), page.getMyattiondatacount());
        assertEquals(ids(talents[1]), column(page, "boid"));
        assertEquals(Collections.singletonList("1"), column(page, "isAttention"));
    }

    /** The lines the preset extension logs from now on. */
    static List<String> presetLog() {
        // A copy-on-write list, so the handler can append while a test iterates over the lines.
        List<String> lines = new CopyOnWriteArrayList<>();
        PRESET_LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Keeps only the raw message text; LogRecord.getMessage returns the message before
                // any parameters are formatted in.
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return lines;
    }
}
