package kd.tdc.tdcs.bussiness.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentSearchAttentionTest {
    private final TalentSearchApplicationService service = new TalentSearchApplicationService();
    private long first;
    private long second;

    @Before
    public void setUp() {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(7L);
        first = employee("E1");
        second = employee("E2");
    }

    static long employee(String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("number", number);
        return helper.saveOne(row).getLong("id");
    }

    @Test
    public void followListAndUnfollow() {
        assertTrue(service.attention(Arrays.asList(first, second), null).isSuccess());
        assertEquals(2, service.getAttentionByUserId(7L).length);
        assertEquals("E2", service.getAttention(second).getString("employeeid.number"));
        // Another user's follows are not the current user's.
        assertEquals(0, service.getAttentionByUserId(8L).length);

        service.cancelAttentionOpera(Collections.singletonList(first));
        DynamicObject[] left = service.getAttentionByUserId(7L);
        assertEquals(1, left.length);
        assertEquals(second, left[0].getLong("employeeid.id"));
        assertNull(service.getAttention(first));
    }

    @Test
    public void followingTwiceUpdatesTheExistingRow() {
        service.attention(Collections.singletonList(first), null);
        long id = service.getAttention(first).getLong("id");
        service.attention(Collections.singletonList(first), null);
        DynamicObject[] rows = service.getAttentionByUserId(7L);
        assertEquals(1, rows.length);
        assertEquals(id, rows[0].getLong("id"));
        assertEquals(7L, service.getAttention(first).getLong("modifier.id"));
    }

    @Test(expected = RuntimeException.class)
    public void unfollowingNobodyFails() {
        service.cancelAttentionOpera(Collections.emptyList());
    }
}
