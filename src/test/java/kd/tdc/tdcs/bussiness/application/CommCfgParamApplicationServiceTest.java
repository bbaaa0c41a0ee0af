/*
 * Checks how CommCfgParamApplicationService turns tdcs_cfgparam rows into typed settings, with a
 * fresh in-memory store per test so rows from one test never leak into the next.
 */
package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.cfgparam.CommCfgParamEnum;

public class CommCfgParamApplicationServiceTest {
    private final CommCfgParamApplicationService service = new CommCfgParamApplicationService();

    @Before
    public void setUp() {
        MemoryStore.clear();
    }

    /**
     * Saves one parameter row whose number is the enum's number and whose value is the raw text
     * under test.
     */
    static void param(CommCfgParamEnum param, String value) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tdcs_cfgparam");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("number", param.getNumber());
        row.set("value", value);
        helper.saveOne(row);
    }

    @Test
    public void readsParametersFromTheirRows() {
        param(CommCfgParamEnum.NEEDATTENTIONREASON, "1");
        param(CommCfgParamEnum.TALENTSEARCH_ENABLE_TALENTPOOL, "true");
        param(CommCfgParamEnum.TALENTDETAILVIEW, "a, b");
        param(CommCfgParamEnum.TALENTSEARCH_CARDPROPS, "name=icon1,age=icon2");
        param(CommCfgParamEnum.SEARCH_HIS_RECORD_SIZE, "8");

        assertTrue(service.getNeedReason());
        // Only the exact text "1" turns a flag on.
        assertFalse(service.hasTalentpool());
        // Splits on commas without trimming, so "a, b" keeps the leading space of " b".
        assertEquals(Arrays.asList("a", " b"), service.getTalentDetailViewConfigParam());
        Map<String, String> icons = new HashMap<>();
        icons.put("name", "icon1");
        icons.put("age", "icon2");
        // Comma-separated pairs are split at "=" into a map from field to icon.
        assertEquals(icons, service.getCardPropsConfigParam());
        // The size comes back as the stored text, not as a number.
        assertEquals("8", service.getHisRecordDefaultSize());
    }

    @Test
    public void missingOrBlankRowsGiveNullOrFalse() {
        param(CommCfgParamEnum.TALENTSEARCH_HYPERLINKPROPERTIES, "  ");
        // A value of only spaces counts as absent, just like a missing row.
        assertNull(service.getHyperlinkPropertiesConfigParam());
        // These rows were never saved, so each getter returns null.
        assertNull(service.getTalentDetailViewConfigParam());
        assertNull(service.getCardPropsConfigParam());
        assertNull(service.getCardFieldDefaultIcon());
        // Flags with no row read as false.
        assertFalse(service.hasAttention());
        assertFalse(service.getNeedReason());
    }
}
