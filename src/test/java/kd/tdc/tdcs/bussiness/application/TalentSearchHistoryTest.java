/*
 * Tests the per-user search history kept by scene and entity, its deletion and clearing through
 * ExtSearchService, and label suggestions by keyword. The searches run on the fixture page as
 * users 7 and 8.
 */
package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.form.StubFormView;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;

public class TalentSearchHistoryTest {
    @Before
    public void setUp() {
        SearchFixture.reset();
    }

    @Test
    public void searchHistoryAndLabelSuggestions() {
        SearchFixture.seedTalents();
        StubFormView view = SearchFixture.openPage();
        // The page caches its scene as JSON under searchSceneBo.
        long scene = JSON.parseObject(view.getPageCache().get("searchSceneBo")).getLongValue("sceneId");
        // 李四 is searched twice to show the history keeps one entry per keyword.
        for (String content : new String[]{"张三", "李四", "李四"}) {
            SearchFixture.search(view, SearchFixture.request(view, content, true, "1", 1, 10));
        }
        // The follow tab's search records nothing; another user's keywords are that user's.
        SearchFixture.search(view, SearchFixture.request(view, "王五", false, "1", 1, 10));
        RequestContext.get().setCurrUserId(8L);
        SearchFixture.search(view, SearchFixture.request(view, "赵六", true, "1", 1, 10));
        RequestContext.get().setCurrUserId(7L);

        // Newest first, with the repeated 李四 listed once and the follow-tab keyword 王五 absent.
        assertEquals(Arrays.asList("李四", "张三"), ExtSearchService.getHisRecords(scene, "hrpi_employee").getData());
        ExtSearchService.deleteHisRecord(scene, "hrpi_employee", "李四");
        assertEquals(Collections.singletonList("张三"), ExtSearchService.getHisRecords(scene, "hrpi_employee").getData());
        // Clearing removes only user 7's keywords; user 8's stay.
        ExtSearchService.clearHisRecords(scene, "hrpi_employee");
        assertEquals(Collections.emptyList(), ExtSearchService.getHisRecords(scene, "hrpi_employee").getData());
        RequestContext.get().setCurrUserId(8L);
        assertEquals(Collections.singletonList("赵六"), ExtSearchService.getHisRecords(scene, "hrpi_employee").getData());

        LabelValCompParam param = new LabelValCompParam();
        param.setSceneId(scene);
        param.setKeyword("领导");
        // The partial keyword 领导 matches only the label 领导力.
        List<LabelValCompResp> found = ExtSearchService.searchAnnotation(param).getData();
        assertEquals(1, found.size());
        assertEquals("领导力", found.get(0).getDisplayName());
        assertEquals("talentlabel", found.get(0).getFieldAlias());
        assertEquals(found.get(0).getLabelValKey(), (Long) SearchFixture.labelValue("领导力"));
        long expert = SearchFixture.labelValue("专家");
        // Label values map from their id, as a string, to the label name.
        assertEquals(Collections.singletonMap(String.valueOf(expert), "专家"),
                ExtSearchService.getLabelValue(Collections.singletonList(expert)));
    }
}
