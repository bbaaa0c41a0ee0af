/* Stand-in for the host platform (kd.bos): records the client actions and entry values a view sends. */
package kd.bos.form;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubClientViewProxy implements IClientViewProxy {
    private final List<Map.Entry<String, Object>> actions = new CopyOnWriteArrayList<>();
    private final Map<String, Object> entryProperties = new ConcurrentHashMap<>();

    @Override
    public void addAction(String actionName, Object param) {
        actions.add(new AbstractMap.SimpleImmutableEntry<>(actionName, param));
    }

    @Override
    public void setEntryProperty(String key, String property, Object value) {
        entryProperties.put(key + "." + property, value);
    }

    /** The actions in the order sent: action name -> param. */
    public List<Map.Entry<String, Object>> getActions() {
        return actions;
    }

    /** The last value pushed to key's property. */
    public Object getEntryProperty(String key, String property) {
        return entryProperties.get(key + "." + property);
    }
}
