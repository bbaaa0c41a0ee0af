/*
 * Checks a slide form service built from the abstract base with nothing overridden. Showing and
 * then closing a slide form should queue client actions on the view in a fixed order. Custom
 * params stored under a form id should be visible only within the global session that set them.
 * The session id lives on RequestContext, which is reset after the test.
 */
package kd.tdc.tdcs.bussiness.formservice.slideform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StubFormView;

public class SlideFormServiceTest {

    /** The caller's own slide form service. */
    private final ISlideFormService service = new AbstractSlideFormService() { };

    @After
    public void tearDown() {
        // The test changes the global session id, so the context is cleared to keep that id from
        // later tests.
        RequestContext.set(null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showCloseAndCustomParamsPerSession() {
        StubFormView view = new StubFormView(new FormShowParameter());
        service.showSlideForm("tdcs_slide", view);
        service.closeSlideFormCustomParam("tdcs_slide", view);
        List<Map.Entry<String, Object>> actions = view.getClientViewProxy().getActions();
        // Showing queues four actions and closing queues one, five in all in the listed order, and
        // both show and close use showSlideBill.
        assertEquals(5, actions.size());
        String[] names = {"setSlideBillFormId", "setFormTitle", "setInnerTitle", "showSlideBill", "showSlideBill"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], actions.get(i).getKey());
        }
        // The fourth action holds the show settings: form id, opening from the right, 450px wide.
        Map<String, Object> show = (Map<String, Object>) actions.get(3).getValue();
        assertEquals("tdcs_slide", show.get("formId"));
        assertEquals("right", show.get("direction"));
        assertEquals("450px", ((Map<String, Object>) show.get("style")).get("width"));
        Map<String, Object> close = (Map<String, Object>) actions.get(4).getValue();
        // Closing is a showSlideBill action whose show value is false.
        assertEquals(Boolean.FALSE, close.get("show"));

        RequestContext.get().setGlobalSessionId("session-a");
        // Params stored under session-a are not found from session-b, and cleaning under session-a
        // removes them.
        service.setSlideFormCustomParam("tdcs_slide", Collections.<String, Object>singletonMap("empId", "42"));
        assertEquals("42", service.getSlideFormCustomParam("tdcs_slide").get("empId"));
        RequestContext.get().setGlobalSessionId("session-b");
        assertNull(service.getSlideFormCustomParam("tdcs_slide"));
        RequestContext.get().setGlobalSessionId("session-a");
        service.cleanSlideFormCustomParam("tdcs_slide");
        assertNull(service.getSlideFormCustomParam("tdcs_slide"));
    }
}
