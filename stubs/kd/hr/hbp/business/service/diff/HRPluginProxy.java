/* Stand-in for the host platform (kd.hr.hbp): calls a function with the default plugin and the extension plugins. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final List<T> extensions;

    public HRPluginProxy(T defaultPlugin, List<T> extensions) {
        this.defaultPlugin = defaultPlugin;
        this.extensions = extensions;
    }

    /** The default plugin (if any) first, then every extension. */
    public <R> List<R> callAfter(Function<T, R> function) {
        List<R> results = new ArrayList<>();
        if (defaultPlugin != null) {
            results.add(function.apply(defaultPlugin));
        }
        for (T plugin : extensions) {
            results.add(function.apply(plugin));
        }
        return results;
    }

    /** The extensions replace the default plugin when there are any. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        if (extensions.isEmpty()) {
            List<R> results = new ArrayList<>();
            if (defaultPlugin != null) {
                results.add(function.apply(defaultPlugin));
            }
            return results;
        }
        List<R> results = new ArrayList<>();
        for (T plugin : extensions) {
            results.add(function.apply(plugin));
        }
        return results;
    }
}
