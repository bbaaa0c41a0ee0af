/*
 * Checks the follow operations of TalentSearchApplicationService against the in-memory store. It
 * covers following a list of employees, listing and looking up the current user's follow rows,
 * updating on a repeat follow and unfollowing. It also covers the form flow that may open a reason
 * bill instead, and the result-table flow that pushes refreshed follow flags to the client
 * control. Each test starts from an empty store, with user 7 and two fresh employees E1 and E2;
 * user 8 stands for another user whose list must stay empty.
 */
package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StubFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;

public class TalentSearchAttentionTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own service; shared
     * state lives in MemoryStore and the request context.
     */
    private final TalentSearchApplicationService service = new TalentSearchApplicationService();
    /**
     * Ids of E1 and E2, reassigned by setUp after the store is cleared.
     */
    private long first;
    private long second;

    @Before
    public void setUp() {
        // Clearing comes first so rows and ids saved by an earlier test cannot show up in the
        // counts asserted here.
        MemoryStore.clear();
        // User 7 owns the follow rows that the tests count with getAttentionByUserId(7L).
        RequestContext.get().setCurrUserId(7L);
        first = employee("E1");
        second = employee("E2");
    }

    /**
     * Saves an hrpi_employee row holding only its number and returns the id assigned on save;
     * static so it needs no test instance.
     */
    static long employee(String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("number", number);
        return helper.saveOne(row).getLong("id");
    }

    @Test
    public void followListAndUnfollow() {
        // A null second argument means no reason form: both employees are followed in one call and
        // the result reports success.
        assertTrue(service.attention(Arrays.asList(first, second), null).isSuccess());
        assertEquals(2, service.getAttentionByUserId(7L).length);
        // The follow row references the employee, so its number is read through the dotted path
        // employeeid.number.
        assertEquals("E2", service.getAttention(second).getString("employeeid.number"));
        // Another user's follows are not the current user's.
        assertEquals(0, service.getAttentionByUserId(8L).length);

        // Unfollowing goes by employee id, not by follow row id.
        service.cancelAttentionOpera(Collections.singletonList(first));
        DynamicObject[] left = service.getAttentionByUserId(7L);
        assertEquals(1, left.length);
        assertEquals(second, left[0].getLong("employeeid.id"));
        // Looking up an unfollowed employee gives null rather than an empty row.
        assertNull(service.getAttention(first));
    }

    @Test
    public void followingWithTheReasonFormKeepsOneRowPerEmployee() {
        // The filled-in reason form carries its own id, as an added bill does.
        DynamicObject source = new HRBaseServiceHelper("tdcs_myattention").generateEmptyDynamicObject();
        // With id 99 on the source, two rows afterwards show that each employee got a row of its
        // own rather than both landing on id 99.
        source.set("id", 99L);
        service.attention(Arrays.asList(first, second), source);
        assertEquals(2, service.getAttentionByUserId(7L).length);
    }

    @Test
    public void followingTwiceUpdatesTheExistingRow() {
        service.attention(Collections.singletonList(first), null);
        // Keep the row id of the first follow to compare after the repeat.
        long id = service.getAttention(first).getLong("id");
        service.attention(Collections.singletonList(first), null);
        DynamicObject[] rows = service.getAttentionByUserId(7L);
        assertEquals(1, rows.length);
        // Same id and a count of one mean the repeat follow updated the row in place; the next
        // assertion checks it stamped the current user as modifier.
        assertEquals(id, rows[0].getLong("id"));
        assertEquals(7L, service.getAttention(first).getLong("modifier.id"));
    }

    /**
     * Any RuntimeException satisfies this, subclasses included; an empty id list must be rejected
     * rather than ignored.
     */
    @Test(expected = RuntimeException.class)
    public void unfollowingNobodyFails() {
        service.cancelAttentionOpera(Collections.emptyList());
    }

    @Test
    public void followFromTheFormAsksForAReasonWhenConfigured() {
        StubFormView view = new StubFormView(new FormShowParameter());
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(view);
        // With the reason setting unset, the employee is followed at once and one success
        // notification is raised.
        service.attentionByEmpIds(plugin, Collections.singletonList(first), "follow");
        assertEquals(1, service.getAttentionByUserId(7L).length);
        assertEquals(1, view.getSuccessNotifications().size());

        // Once needattentionreason is 1, following the second employee adds no row: the count
        // stays at 1 and a modal tdcs_myattention bill opens instead, carrying the ids in
        // customEmployeeIds and a close callback to this plugin under the action id passed in.
        SearchFixture.cfg("needattentionreason", "1");
        service.attentionByEmpIds(plugin, Collections.singletonList(second), "follow");
        assertEquals(1, service.getAttentionByUserId(7L).length);
        // Index 0 holds this bill, which shows that the direct follow above opened no form.
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("tdcs_myattention", bill.getFormId());
        assertEquals(ShowType.Modal, bill.getOpenStyle().getShowType());
        assertEquals(Collections.singletonList(second), bill.getCustomParam("customEmployeeIds"));
        assertSame(plugin, bill.getCloseCallBack().getPlugin());
        assertEquals("follow", bill.getCloseCallBack().getActionId());
        try {
            // An empty id list fails with KDBizException and exactly the message 缺失参数.
            service.attentionByEmpIds(plugin, Collections.emptyList(), "follow");
            fail();
        } catch (KDBizException e) {
            assertEquals("缺失参数", e.getMessage());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void followAndUnfollowFromTheResultTable() {
        SearchFixture.reset();
        long[] talents = SearchFixture.seedTalents();
        StubFormView view = SearchFixture.openPage();
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(view);
        // Builds the search request JSON for the opened page; employeeids then names the talents
        // to act on, as id strings.
        JSONObject args = SearchFixture.request(view, "", true, "1", 1, 10);
        args.put("employeeids", Arrays.asList(String.valueOf(talents[0]), String.valueOf(talents[1])));
        service.tableAttentionByEmpIds(plugin, args.toJSONString(), "tableFollow");
        // The service reports the result by pushing a map into the data property of the
        // tdcstalentsearchresult control, holding the event key, the acted-on ids and the
        // refreshed search page.
        Map<String, Object> pushed = (Map<String, Object>) view.getClientViewProxy().getEntryProperty("tdcstalentsearchresult", "data");
        assertEquals("tableFollow", pushed.get("eventKey"));
        assertEquals(Arrays.asList(String.valueOf(talents[0]), String.valueOf(talents[1])), pushed.get("employeeList"));
        // Flag 1 marks a followed talent and 2 one not followed: E001 and E002 were just followed
        // and E003 was left alone.
        assertEquals("{E001=1, E002=1, E003=2}", followFlags(pushed).toString());

        args.put("employeeids", Collections.singletonList(String.valueOf(talents[0])));
        service.tableCancelAttention(view, args.toJSONString(), "tableCancel");
        pushed = (Map<String, Object>) view.getClientViewProxy().getEntryProperty("tdcstalentsearchresult", "data");
        assertEquals("tableCancel", pushed.get("eventKey"));
        assertEquals("{E001=2, E002=1, E003=2}", followFlags(pushed).toString());
        // After unfollowing E001 only E002 is followed, so the page's follow count is 1.
        assertEquals(1L, (long) ((SearchPage<SearchResultVO>) pushed.get("data")).getMyattiondatacount());
        // One success notification per table action.
        assertEquals(2, view.getSuccessNotifications().size());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> followFlags(Map<String, Object> pushed) {
        // Maps each result row's number to its isAttention flag; duplicates keep the first value,
        // and the TreeMap sorts by number so the toString comparisons above are stable.
        return ((SearchPage<SearchResultVO>) pushed.get("data")).getSmartSearchResp().getValueList().stream()
                .collect(Collectors.toMap(row -> String.valueOf(row.get("number")), row -> row.get("isAttention"),
                        (a, b) -> a, java.util.TreeMap::new));
    }
}
