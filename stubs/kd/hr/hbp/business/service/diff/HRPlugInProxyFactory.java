/* Stand-in for the host platform (kd.hr.hbp): builds a proxy over the extension plugins registered for an interface. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class HRPlugInProxyFactory {

    /** Extensions are the implementations of type registered in META-INF/services on the class path. */
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
        List<T> extensions = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type, type.getClassLoader())) {
            extensions.add(plugin);
        }
        return new HRPluginProxy<>(defaultPlugin, extensions);
    }
}
