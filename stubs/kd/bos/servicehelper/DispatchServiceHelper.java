/* Stand-in for the host platform (kd.bos): calls a service of another app through the stand-in's registry. */
package kd.bos.servicehelper;

import kd.bos.stub.ServiceRegistry;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        return ServiceRegistry.invoke(appId, serviceName, methodName, params);
    }
}
