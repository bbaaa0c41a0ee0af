/*
 * Stand-in for the host platform: calls to other apps' services. "<app>.<service>" is mapped to a class by the
 * stub-services.properties files on the class path; the method is found by name and argument count.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Resolves a call by reading every properties file once, later files overriding equal keys, then
 * invoking the first same-name, same-count public method on a new no-argument instance; its
 * runtime exceptions pass through unchanged, others become IllegalStateException.
 */
public final class ServiceRegistry {
    private static Properties services;

    private ServiceRegistry() {
    }

    private static synchronized Properties services() {
        if (services == null) {
            services = new Properties();
            try {
                Enumeration<URL> files = ServiceRegistry.class.getClassLoader().getResources("stub-services.properties");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        services.load(in);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return services;
    }

    public static Object invoke(String appId, String serviceName, String methodName, Object[] args) {
        String className = services().getProperty(appId + "." + serviceName);
        if (className == null) {
            throw new IllegalStateException("No service " + appId + "." + serviceName);
        }
        int count = args == null ? 0 : args.length;
        try {
            Class<?> type = Class.forName(className);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == count) {
                    return method.invoke(type.getDeclaredConstructor().newInstance(), args);
                }
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No method " + methodName + " in " + appId + "." + serviceName);
    }
}
