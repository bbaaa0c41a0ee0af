/*
 * Checks how search result rows are rendered, using a shared search fixture that seeds talents,
 * opens a page and runs a search. The test reads each row's customline text and the first card's
 * searchFieldMap. The expected text includes the exact highlight markup, escaping and placeholder
 * strings.
 */
package kd.tdc.tdcs.bussiness.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.StubFormView;
import kd.tdc.tdcs.bussiness.application.SearchFixture;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;

public class SearchBuryPointPresetImplServiceTest {

    @Before
    public void setUp() {
        // Resetting the fixture before each test keeps seeded rows from one test out of another
        // test's search.
        SearchFixture.reset();
    }

    @Test
    public void rendersReviewPoolAndPerformanceAndKeepsShownFields() {
        long[] talents = SearchFixture.seedTalents();
        // The second talent gets a nested row whose pool name "<研发>" has angle brackets, to check
        // escaping.
        SearchFixture.nested("tdcs_reservetalent", talents[1], "talentpool", SearchFixture.row("tdcs_talentpool", "name", "<研发>"));
        StubFormView view = SearchFixture.openPage();
        SearchPage<SearchResultVO> page = SearchFixture.search(view, SearchFixture.request(view, "", true, "1", 1, 10));
        List<Map<String, Object>> rows = page.getSmartSearchResp().getValueList();

        // Review result, pool and performance of the first nested row each, in that order.
        String first = (String) rows.get(0).get("customline");
        int review = first.indexOf("人才盘点结果：, value=<span class='highLight' style='color: red'>核心人才&nbsp");
        int pool = first.indexOf("人才池：, value=<span class='highLight' style='color: red'>后备池&nbsp");
        int grade = first.indexOf("绩效等级：, value=<span class='highLight' style='color: red'>A&nbsp");
        // Each indexOf must be above 0, so every label is present and not at the start, and the
        // chain requires review result, then pool, then performance grade.
        assertTrue(review > 0 && pool > review && grade > pool);
        // Values are escaped; missing rows show the placeholders.
        String second = (String) rows.get(1).get("customline");
        // The second row shows the escaped pool name next to placeholder text for the values it
        // has no row for.
        assertTrue(second.contains("&lt;研发&gt;&nbsp") && second.contains("------RCPDJG------")
                && second.contains("this is default value"));

        // Fields hidden from view leave the row's field map.
        Map<?, ?> fields = (Map<?, ?>) page.getSmartSearchResp().getCardList().get(0).get("searchFieldMap");
        // name stays in the map, while the hidden hrpi_pernontsprop.entservicelen field is
        // expected to be removed.
        assertEquals(Arrays.asList(true, false),
                Arrays.asList(fields.containsKey("name"), fields.containsKey("hrpi_pernontsprop.entservicelen")));
    }
}
