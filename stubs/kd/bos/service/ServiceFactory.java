/* Stand-in for the host platform (kd.bos): hands out host services by their interface. */
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Returns services from a fixed map holding only ScheduleManager; others throw.
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ScheduleManager.class, ScheduleServiceHelper.MANAGER);
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("No host service " + clazz.getName());
        }
        return clazz.cast(service);
    }
}
