/*
 * Checks that ServiceFactory builds services by class or by registered name and reports lookup
 * failures by name.
 */
package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.tdc.tdcs.bussiness.application.CommCfgParamApplicationService;
import kd.tdc.tdcs.bussiness.domain.talentsearch.MyFilterSchemeDomainService;

public class ServiceFactoryTest {

    @Test
    public void registeredServiceIsBuiltEachTime() {
        CommCfgParamApplicationService first = ServiceFactory.getService(CommCfgParamApplicationService.class);
        assertNotNull(first);
        // By class and by simple name both resolve, but each call returns a new instance, so
        // callers must not rely on shared state in a service.
        assertNotSame(first, ServiceFactory.getService("CommCfgParamApplicationService"));
        // Covers the lookup path that needs no registration entry.
        assertNotNull(ServiceFactory.getServiceNoNeedRegister(MyFilterSchemeDomainService.class));
    }

    @Test
    public void unknownOrMissingServiceFailsWithItsName() {
        try {
            ServiceFactory.getService("NoSuchService");
            fail();
        } catch (RuntimeException e) {
            assertEquals("未找到NoSuchService对应的服务实现。", e.getMessage());
        }
        // Registered, but the class is not in this part of the program: same message, cause kept.
        try {
            ServiceFactory.getService("BizObjDomainService");
            fail();
        } catch (RuntimeException e) {
            assertEquals("未找到BizObjDomainService对应的服务实现。", e.getMessage());
            // The underlying ClassNotFoundException stays as the cause, so the error text alone
            // doesn't show which failure occurred.
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }
}
