/*
 * Tests the filter schemes a user saves per search scene: creating, renaming, listing newest first
 * and deleting them. It also covers the name-clash check in SearchFilterSchemeQueryHelper and how
 * saved filters are pruned against the scene's filter entries when listed. Each test starts from
 * an empty store as user 7.
 */
package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.queryhelper.SearchFilterSchemeQueryHelper;

public class TalentSearchFilterSchemeTest {
    private final TalentSearchApplicationService service = new TalentSearchApplicationService();

    @Before
    public void setUp() {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(7L);
    }

    @Test
    public void saveRenameListAndDeleteSchemes() throws InterruptedException {
        // A null id creates a scheme and returns its new id.
        long first = service.saveScheme(null, 5L, "A", "[]");
        // The pause gives the second scheme a later creation time, which decides the list order
        // asserted below.
        Thread.sleep(5);
        long second = service.saveScheme(null, 5L, "B", "[]");
        service.saveScheme(null, 6L, "other scene", "[]");
        RequestContext.get().setCurrUserId(8L);
        // Schemes in another scene or of another user must stay out of user 7's list for scene 5.
        service.saveScheme(null, 5L, "other user", "[]");
        RequestContext.get().setCurrUserId(7L);

        // Saving under an existing id renames that scheme and returns the same id.
        assertEquals(first, (long) service.saveScheme(first, 5L, "A2", "[]"));
        DynamicObject row = new HRBaseServiceHelper("tdcs_searchfilterscheme").queryOne(first);
        assertEquals(7L, row.getLong("creator.id"));
        assertNotNull(row.getDate("createtime"));
        List<Map<String, Object>> schemes = service.getMyFilterSchemes(5L);
        assertEquals(2, schemes.size());
        // The list is newest first by creation: B stays ahead even after A was renamed later.
        assertEquals(String.valueOf(second), schemes.get(0).get("schemeNameId"));
        assertEquals("A2", schemes.get(1).get("schemeName"));

        // The scheme's own name is no clash; another scheme of the user and scene with it is.
        assertFalse(SearchFilterSchemeQueryHelper.isExists(first, 5L, 7L, "A2"));
        assertTrue(SearchFilterSchemeQueryHelper.isExists(second, 5L, 7L, "A2"));
        // A null id checks for any scheme of the user and scene with that name.
        assertTrue(SearchFilterSchemeQueryHelper.isExists(null, 5L, 7L, "A2"));
        // The same name in scene 6 is no clash.
        assertFalse(SearchFilterSchemeQueryHelper.isExists(null, 6L, 7L, "A2"));

        service.deleteFilterScheme(first);
        assertFalse(SearchFilterSchemeQueryHelper.isExists(first));
        // Saving under an id that no longer exists makes a new scheme, listed as the newest.
        Thread.sleep(5);
        // first was deleted above, so this save creates a scheme with a new id.
        long third = service.saveScheme(first, 5L, "C", "[]");
        assertNotEquals(first, third);
        assertTrue(SearchFilterSchemeQueryHelper.isExists(third));
        assertEquals(String.valueOf(third), service.getMyFilterSchemes(5L).get(0).get("schemeNameId"));
    }

    @Test
    public void savedFiltersArePrunedAgainstTheScene() {
        HRBaseServiceHelper scenes = new HRBaseServiceHelper("hbss_searchscene");
        DynamicObject scene = scenes.generateEmptyDynamicObject();
        // The scene offers age with one custom option k1, and org with no custom options.
        DynamicObject ranged = scene.getDynamicObjectCollection("filterentry").addNew();
        ranged.set("fieldalias", "age");
        ranged.getDynamicObjectCollection("customentry").addNew().set("key", "k1");
        scene.getDynamicObjectCollection("filterentry").addNew().set("fieldalias", "org");
        long sceneId = scenes.saveOne(scene).getLong("id");
        // Dropped on listing: the unknown field gone, option k9 of age's first type 2 entry, age's
        // second type 2 entry left with no options, age's type 1 entry and org's type 2 entry.
        String saved = "[{\"number\":\"gone\",\"type\":\"1\"},"
                + "{\"number\":\"age\",\"type\":\"2\",\"selected\":[{\"id\":\"k1\"},{\"id\":\"k9\"}]},"
                + "{\"number\":\"age\",\"type\":\"2\",\"selected\":[{\"id\":\"k9\"}]},"
                + "{\"number\":\"age\",\"type\":\"1\",\"selected\":[{\"id\":\"1\"}]},"
                + "{\"number\":\"org\",\"type\":\"2\",\"selected\":[{\"id\":\"k1\"}]},"
                + "{\"number\":\"org\",\"type\":\"1\",\"selected\":[{\"id\":\"3\"}]},"
                + "{\"number\":\"org\",\"type\":\"4\",\"selected\":[{\"value\":\"x\"}]}]";
        // Pruning happens when listing, not when saving, since deleting the scene later brings
        // every saved filter back.
        service.saveScheme(null, sceneId, "S", saved);

        // Kept: age's still offered option k1, and org's type "1" and type "4" entries.
        assertEquals("[{\"number\":\"age\",\"type\":\"2\",\"selected\":[{\"id\":\"k1\"}]},"
                + "{\"number\":\"org\",\"type\":\"1\",\"selected\":[{\"id\":\"3\"}]},"
                + "{\"number\":\"org\",\"type\":\"4\",\"selected\":[{\"value\":\"x\"}]}]",
                JSON.toJSONString(service.getMyFilterSchemes(sceneId).get(0).get("schemeSelectedFilter")));
        // Without the scene the saved filters come back as saved.
        scenes.deleteOne(sceneId);
        // Without the scene to check against, the listing returns the saved array unchanged.
        assertEquals(JSON.parseArray(saved),
                service.getMyFilterSchemes(sceneId).get(0).get("schemeSelectedFilter"));
    }
}
