/*
 * Checks that SucpTypeApplicationService.query returns only the rows that match all the filters it
 * is given.
 */
package kd.tdc.tdcs.bussiness.application;

import static kd.tdc.tdcs.bussiness.application.TalentSearchTalentFileTest.save;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

public class SucpTypeApplicationServiceTest {

    @Test
    public void queryReturnsTheRowsTheFiltersSelect() {
        MemoryStore.clear();
        save("tdcs_sucptype", "number", "S1", "name", "Key posts", "enable", "1");
        save("tdcs_sucptype", "number", "S2", "name", "Key jobs", "enable", "0");
        save("tdcs_sucptype", "number", "S3", "name", "Others", "enable", "1");
        // Only S1 is enabled and has a name starting with "Key": S2 is disabled and S3's name does
        // not match, so the filters combine as AND.
        DynamicObject[] rows = new SucpTypeApplicationService().query("id,number,name",
                new QFilter[]{new QFilter("enable", "=", "1"), new QFilter("name", "like", "Key%")});
        assertEquals(1, rows.length);
        assertEquals("S1", rows[0].getString("number"));
    }
}
