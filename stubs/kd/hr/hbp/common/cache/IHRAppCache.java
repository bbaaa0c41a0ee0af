/* Stand-in for the host platform (kd.hr.hbp): a key-value cache of one app. */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
