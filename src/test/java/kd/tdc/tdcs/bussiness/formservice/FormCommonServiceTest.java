/*
 * Checks three form-service helpers against a recording form view and data model backed by an
 * in-memory store. The helpers open the operation result form, fix list columns up to a named key,
 * and clear the business-change flags of named fields. Each check reads back the state the helper
 * left on the view, the columns or the row's change state.
 */
package kd.tdc.tdcs.bussiness.formservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StubDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StubFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.StubListColumn;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormCommonServiceTest {
    private final FormCommonService service = new FormCommonService();

    @Before
    public void setUp() {
        // Clearing the store gives the test an empty entity store.
        MemoryStore.clear();
    }

    @Test
    public void resultFormColumnsAndChangeFlags() {
        StubFormView view = new StubFormView(new FormShowParameter());
        List<String> messages = Arrays.asList("row 1 failed");
        // The result form should open modally as bos_operationresult, with the title and messages
        // passed as custom params and its own title bar hidden.
        service.showBosDefaultOperationResult("Result", messages, view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("bos_operationresult", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("Result", shown.getCustomParam("title"));
        assertEquals(messages, shown.getCustomParam("errorMsg"));
        assertFalse(shown.isShowTitle());

        StubListColumn a = new StubListColumn("a");
        StubListColumn b = new StubListColumn("b");
        StubListColumn c = new StubListColumn("c");
        // Columns are fixed from the first one through key "b", so a and b become fixed and c,
        // which comes after it, does not.
        service.beforeCreateListColumns(new BeforeCreateListColumnsArgs(Arrays.<IListColumn>asList(a, b, c)), "b");
        assertTrue(a.isFixed() && b.isFixed());
        assertFalse(c.isFixed());

        DynamicObject user = new HRBaseServiceHelper("tdcs_commorguser").generateEmptyDynamicObject();
        user.set("name", "Li");
        user.set("number", "001");
        user.set("person", 7L);
        DynamicObject role = user.getDynamicObjectCollection("roleentry").addNew();
        role.set("roleeffectdate", new java.util.Date());
        // person is checked through its person_id property, and roleeffectdate lives in a
        // roleentry row, so the named fields reach into entry rows; number is not named and stays
        // changed.
        service.setPropertyNotDataChanged(new StubDataModel(user), "name", "person", "roleeffectdate");
        DataEntityState state = user.getDataEntityState();
        assertFalse(state.isBizChanged(ordinal(user, "name")));
        assertFalse(state.isBizChanged(ordinal(user, "person_id")));
        assertTrue(state.isBizChanged(ordinal(user, "number")));
        assertFalse(role.getDataEntityState().isBizChanged(ordinal(role, "roleeffectdate")));
    }

    private static int ordinal(DynamicObject row, String name) {
        // The change flags are kept by property ordinal, so the name is turned into its index in
        // the row's type.
        return row.getDataEntityType().getProperty(name).getOrdinal();
    }
}
