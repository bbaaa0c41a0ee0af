/* Stand-in for the host platform (kd.bos): the channel of client actions and pushed values of a view. */
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);

    void setEntryProperty(String key, String property, Object value);
}
