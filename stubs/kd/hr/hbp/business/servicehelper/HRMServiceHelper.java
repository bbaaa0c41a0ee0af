/* Stand-in for the host platform (kd.hr.hbp): calls to other apps' micro services, dispatched through ServiceRegistry. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.stub.ServiceRegistry;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        return ServiceRegistry.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object... args) {
        return ServiceRegistry.invoke(appId, serviceName, methodName, args);
    }

    /** The cloud id only names where the app lives; the app id picks the service. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        return ServiceRegistry.invoke(appId, serviceName, methodName, args);
    }
}
