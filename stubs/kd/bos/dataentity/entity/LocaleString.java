/* Stand-in for the host platform (kd.bos): a text per language. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString {
    private final Map<String, String> values = new HashMap<>();

    public LocaleString(String zhCN) {
        values.put("zh_CN", zhCN);
    }

    public String getLocaleValue_zh_CN() {
        return values.get("zh_CN");
    }
}
